/*
 * A no-argument callback that deletes the held snippet from the database by its id.
 */
package ir.torvoro.nevisa.ui

import ir.torvoro.nevisa.Graph
import ir.torvoro.nevisa.data.SnippetEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeleteSnippetAction(private val scope: CoroutineScope, private val graph: Graph, private val snippet: SnippetEntity) : () -> Unit {
    override fun invoke() {
        // Launching in the given scope lets invoke return without waiting for the delete.
        scope.launch {
            graph.db.snippets().delete(snippet.id)
        }
    }
}
