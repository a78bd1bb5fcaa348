/*
 * Pairs a recording's id with the Long moment it started.
 */
package ir.torvoro.nevisa.meetings

data class RecordingState(val id: String, val startedAt: Long)
