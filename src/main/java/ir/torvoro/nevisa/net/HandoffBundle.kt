/*
 * Declares a kotlinx-serializable bundle that groups words, snippets, apps, tones and meetings
 * under an app name and version.
 */
package ir.torvoro.nevisa.net

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input that omits any key.
 */
@Serializable
public data class HandoffBundle(
	val app: String = "nevisa",
	val version: String = "",
	val words: List<HandoffWord> = listOf(),
	val snippets: List<HandoffSnippet> = listOf(),
	val apps: List<HandoffApp> = listOf(),
	val tones: Map<String, String> = mapOf(),
	val meetings: List<HandoffMeeting> = listOf(),
)
