/*
 * Serializable error payload; every field has a default, so absent JSON keys still decode.
 */
package ir.torvoro.nevisa.net

import kotlinx.serialization.Serializable

@Serializable
data class ApiError(
    val code: String = "",
    val message: String = "",
    val retryable: Boolean = false,
)
