/*
 * Deletes a meeting by id and then calls onBack; if the delete throws, onBack is never called.
 */
package ir.torvoro.nevisa.ui

import ir.torvoro.nevisa.Graph
import ir.torvoro.nevisa.data.MeetingEntity

suspend fun deleteMeeting(graph: Graph, entity: MeetingEntity, onBack: () -> Unit) {
        graph.meetings.delete(entity.id)
        onBack()
    }
