/*
 * Renders one dictionary row for a lazy list: it looks up the word by index and passes PairRow the
 * term, an arrow-prefixed replacement, and remembered edit and delete callbacks.
 */
package ir.torvoro.nevisa.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ir.torvoro.nevisa.Graph
import ir.torvoro.nevisa.data.WordEntity
import kotlinx.coroutines.CoroutineScope

class DictionaryItemContent(private val items: List<WordEntity>, private val scope: CoroutineScope, private val graph: Graph, private val editing: MutableState<WordEntity?>) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must be within items.
        val word = items[index]
        // A blank replacement becomes null; otherwise "colour" shows as "← colour".
        PairRow(
            word.term,
            word.replacement.takeIf { it.isNotBlank() }?.let { "← $it" },
            remember(word) {
                // Remembering per word keeps the same callback across recompositions until the
                // word changes.
                WordEditClick(word, editing)
            },
            remember(scope, graph, word) {
                // This callback is re-created only when the scope, graph or word changes.
                DeleteWordAction(scope, graph, word)
            },
        )
    }
}
