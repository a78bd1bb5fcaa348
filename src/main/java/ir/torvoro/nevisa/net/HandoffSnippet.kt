package ir.torvoro.nevisa.net

import kotlinx.serialization.Serializable

/** One handed-off cue line with its text. */
@Serializable
data class HandoffSnippet(
    val cue: String,
    val text: String,
    val createdAt: Long = 0,
)
