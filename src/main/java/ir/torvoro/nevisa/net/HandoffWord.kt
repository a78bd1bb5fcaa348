package ir.torvoro.nevisa.net

import kotlinx.serialization.Serializable

/** One handed-off dictionary word. */
@Serializable
data class HandoffWord(val term: String, val replacement: String = "", val createdAt: Long = 0)
