/*
 * A no-argument callback that deletes the held word from the database by its id.
 */
package ir.torvoro.nevisa.ui

import ir.torvoro.nevisa.Graph
import ir.torvoro.nevisa.data.WordEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeleteWordAction(private val scope: CoroutineScope, private val graph: Graph, private val word: WordEntity) : () -> Unit {
    override fun invoke() {
        // Launching in the given scope lets invoke return without waiting for the delete.
        scope.launch {
            graph.db.words().delete(word.id)
        }
    }
}
