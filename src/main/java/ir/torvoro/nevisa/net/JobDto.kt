/*
 * Serializable job record: only id is required; kind and status default to empty, and result and
 * error default to null.
 */
package ir.torvoro.nevisa.net

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class JobDto(
    val id: String,
    val kind: String = "",
    val status: String = "",
    val result: JsonElement? = null,
    val error: ApiError? = null
)
