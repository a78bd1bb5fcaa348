/*
 * Draws one category row as a full-width elevated card: it looks up the category's tone in
 * settings and hands category, tone, scope and graph to StyleCardContent, which fills the card.
 */
package ir.torvoro.nevisa.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ir.torvoro.nevisa.Graph
import ir.torvoro.nevisa.data.Settings
import ir.torvoro.nevisa.dictation.Category
import kotlinx.coroutines.CoroutineScope

internal class CategoryItemContent(
    private val items: List<Category>,
    private val settings: Settings,
    private val scope: CoroutineScope,
    private val graph: Graph,
) {
    /**
     * itemScope is not used here.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // index must be a valid position in items, or this throws.
        val category = items[index]
        val tone = settings.tone(category)
        ElevatedCard(modifier = Modifier.fillMaxWidth()) {
            StyleCardContent(category = category, style = tone, scope = scope, graph = graph)
        }
    }
}
