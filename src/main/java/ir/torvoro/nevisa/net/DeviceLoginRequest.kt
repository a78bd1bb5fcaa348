package ir.torvoro.nevisa.net

import kotlinx.serialization.Serializable

/** Body of the device sign-in. */
@Serializable
data class DeviceLoginRequest(val account: String, val password: String, val device: String)
