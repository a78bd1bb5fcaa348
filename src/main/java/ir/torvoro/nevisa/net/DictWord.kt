package ir.torvoro.nevisa.net

import kotlinx.serialization.Serializable

/** A dictionary entry sent with a dictation; a null replacement is left out of the JSON. */
@Serializable
data class DictWord(val term: String, val replacement: String? = null)
