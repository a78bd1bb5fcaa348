/*
 * A serializable route that carries a single string id.
 */
package ir.torvoro.nevisa.ui

import kotlinx.serialization.Serializable

@Serializable data class MeetingRoute(val id: String)
