/*
 * A stateless serializable singleton whose type alone identifies the meetings route.
 */
package ir.torvoro.nevisa.ui

import kotlinx.serialization.Serializable

@Serializable
object MeetingsRoute
