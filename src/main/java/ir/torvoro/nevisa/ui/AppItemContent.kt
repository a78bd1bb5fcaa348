package ir.torvoro.nevisa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.torvoro.nevisa.Graph
import ir.torvoro.nevisa.data.AppEntity
import ir.torvoro.nevisa.dictation.Categories
import ir.torvoro.nevisa.dictation.Category
import kotlinx.coroutines.CoroutineScope

/**
 * Content for one row of the app list. index must be a valid position in items, or items[index]
 * throws. itemScope is the lazy item receiver and is not used. scope is the coroutine scope handed
 * to the chip click handler.
 */
internal class AppItemContent(
    private val items: List<AppEntity>,
    private val scope: CoroutineScope,
    private val graph: Graph,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val item = items[index]
        // The guessed category is also passed to the click handler, not only used as a fallback.
        val detected = Categories.detect(item.packageName, 0)
        // A stored category wins over the one guessed from the package name.
        val current = Category.of(item.category) ?: detected
        ElevatedCard(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // A blank label shows the package name instead.
                Text(
                    text = item.label.ifBlank { item.packageName },
                    style = MaterialTheme.typography.titleSmall,
                )
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // One chip per category. Only the chip equal to current is selected, so at
                    // most one is marked.
                    Category.entries.forEach { category ->
                        FilterChip(
                            selected = category == current,
                            onClick = {
                                onStyleChipClick(scope, graph, item, category, detected)
                            },
                            label = { ChipLabel(category) },
                        )
                    }
                }
            }
        }
    }
}
