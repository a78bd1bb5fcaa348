package ir.torvoro.nevisa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ir.torvoro.nevisa.Graph
import ir.torvoro.nevisa.data.AppEntity
import ir.torvoro.nevisa.dictation.Category
import ir.torvoro.nevisa.dictation.Tone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * One card per category with its tones, then one card per app the keyboard has been used in,
 * with the category it counts as.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StylesScreen(graph: Graph, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val settings by graph.settings.flow.collectAsStateWithLifecycle(initialValue = null)
    val apps by graph.db.apps().observeAll().collectAsStateWithLifecycle(initialValue = emptyList())
    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsStylesScreen.title,
                navigationIcon = { IconButton(onClick = onBack, content = ComposableSingletonsStylesScreen.backIcon) },
            )
        },
    ) { pad ->
        // Nothing is listed until the settings are read, so no card shows a tone it doesn't have.
        val s = settings ?: return@Scaffold
        val categories = Category.entries
        LazyColumn(
            modifier = Modifier.padding(pad),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item(content = ComposableSingletonsStylesScreen.intro)
            // Called from a lambda: a class can't stand as a composable function type at run time.
            val categoryItem = CategoryItemContent(categories, s, scope, graph)
            items(
                categories.size,
                key = CategoryItemKeyLookup({ (it as Category).key }, categories),
                contentType = CategoryItemContentTypeLookup(CategoryNullContentType, categories),
            ) { categoryItem(this, it) }
            val appItem = AppItemContent(apps, scope, graph)
            items(
                apps.size,
                key = AppItemKeyLookup({ (it as AppEntity).packageName }, apps),
                contentType = AppItemContentTypeLookup(AppNullContentType, apps),
            ) { appItem(this, it) }
        }
    }
}

/** A category's name and hint, and a chip per tone; tapping one stores it for the category. */
@Composable
internal fun StyleCardContent(category: Category, style: Tone, scope: CoroutineScope, graph: Graph) {
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(category.label, style = MaterialTheme.typography.titleSmall)
        Text(category.hint, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Tone.entries.forEach { tone ->
                FilterChip(
                    selected = tone == style,
                    onClick = {
                        scope.launch { graph.settings.update { it.copy(tones = it.tones + (category.key to tone.key)) } }
                    },
                    label = { Text(tone.label) },
                )
            }
        }
    }
}

/** Stores the app's category; the detected one stores none, so the app is detected again. */
internal fun onStyleChipClick(scope: CoroutineScope, graph: Graph, item: AppEntity, category: Category, detected: Category) {
    scope.launch { graph.db.apps().upsert(item.copy(category = category.key.takeIf { category != detected })) }
}

@Composable
internal fun ChipLabel(category: Category) = Text(category.label)
