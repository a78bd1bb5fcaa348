/*
 * Saves the title state's current value as the meeting's new name, looked up by id; the value is
 * read once, when the call runs.
 */
package ir.torvoro.nevisa.ui

import androidx.compose.runtime.MutableState

import ir.torvoro.nevisa.Graph
import ir.torvoro.nevisa.data.MeetingEntity

suspend fun renameMeeting(graph: Graph, entity: MeetingEntity, title: MutableState<String>) {
        graph.meetings.rename(entity.id, title.value)
    }
