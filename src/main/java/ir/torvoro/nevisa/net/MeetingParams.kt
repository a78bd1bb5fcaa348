/*
 * Serializable pair of language and title, both required with no defaults.
 */
package ir.torvoro.nevisa.net

import kotlinx.serialization.Serializable

@Serializable
data class MeetingParams(val lang: String, val title: String)
