package ir.torvoro.nevisa.net

import kotlinx.serialization.Serializable

/** The dictated [text], the [raw] transcript before editing, and the time it took in [ms]. */
@Serializable
data class DictateResponse(val text: String = "", val raw: String = "", val ms: Long = 0)
