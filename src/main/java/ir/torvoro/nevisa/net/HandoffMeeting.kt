package ir.torvoro.nevisa.net

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** One handed-off meeting with its transcript. [digest] and [audioKey] are
 *  optional and null when absent. */
@Serializable
data class HandoffMeeting(
    val id: String,
    val title: String = "",
    val lang: String = "",
    val startedAt: Long,
    val durationMs: Long = 0,
    val transcript: String = "",
    val digest: JsonObject? = null,
    val audioKey: String? = null,
)
