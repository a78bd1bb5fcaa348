/*
 * Serializable record that requires a token; account, device and label default to empty strings.
 */
package ir.torvoro.nevisa.net

import kotlinx.serialization.Serializable

@Serializable
data class DeviceLogin(
    val token: String,
    val account: String = "",
    val device: String = "",
    val label: String = "",
)
