/*
 * Holds one meeting digest as a single serializable value.
 */
package ir.torvoro.nevisa.meetings

import kotlinx.serialization.Serializable

/**
 * Every property defaults to empty or zero, so decoding accepts input missing any field.
 */
@Serializable
data class Digest(
    val title: String = "",
    val summary: String = "",
    val key_points: List<String> = emptyList(),
    val decisions: List<String> = emptyList(),
    val action_items: List<ActionItem> = emptyList(),
    val open_questions: List<String> = emptyList(),
    val topics: List<String> = emptyList(),
    val transcript: String = "",
    val segments: Int = 0
)
