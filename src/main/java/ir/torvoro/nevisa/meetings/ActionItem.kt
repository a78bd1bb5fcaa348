package ir.torvoro.nevisa.meetings

import kotlinx.serialization.Serializable

/** One action item of a meeting. */
@Serializable
data class ActionItem(
    val what: String = "",
    val who: String = "",
    val `when`: String = "",
)
