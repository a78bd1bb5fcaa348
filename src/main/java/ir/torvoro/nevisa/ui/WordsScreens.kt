/*
 * Renders two list-and-edit screens over database tables: one for saved words with an optional
 * replacement, one for short cues that expand to longer text. Each screen collects its table's
 * observeAll flow into state, lists the rows through ListScreen and PairRow, and opens PairDialog
 * when adding or editing. Saves and deletes run as coroutines in the screen's composition scope
 * against the DAO, and the lists refresh from the flow rather than from local copies. The two
 * booleans-plus-nullable pairs, adding and editing, are the only state that decides whether the
 * dialog shows and what it is seeded with.
 */
package ir.torvoro.nevisa.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ir.torvoro.nevisa.Graph
import ir.torvoro.nevisa.data.SnippetEntity
import ir.torvoro.nevisa.data.WordEntity
import kotlinx.coroutines.launch

@Composable
fun DictionaryScreen(graph: Graph, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Until the flow first emits, the initial empty list is shown, so the empty hint can appear
    // briefly even when rows exist.
    val words by graph.db.words().observeAll().collectAsStateWithLifecycle(initialValue = emptyList())
    // A non-null value means the dialog edits that row; adding alone means a fresh entity is
    // created on save.
    val editingState = remember { mutableStateOf<WordEntity?>(null) }
    var editing by editingState
    var adding by remember { mutableStateOf(false) }

    // Rows use the entity id as their lazy-list key, so ids must be unique within the list or the
    // LazyColumn rejects the duplicate key.
    ListScreen(
        title = "واژه‌نامه",
        about = "نویسا واژه‌های پرکاربرد شما را به خاطر می‌سپارد: نام‌ها (سارا ← Sara)، اصطلاحات کاری (اکسل ← Excel) یا املای دلخواهتان (اوکی ← ok). اگر فقط واژه را بنویسید، همیشه با همین املا نوشته می‌شود؛ اگر جایگزین هم بدهید، هر بار که واژهٔ اول گفته شود، دومی نوشته می‌شود.",
        onBack = onBack,
        onAdd = { adding = true },
        content = {
            val wordItem = DictionaryItemContent(words, scope, graph, editingState)
            items(
                words.size,
                key = DictionaryItemKey({ (it as WordEntity).id }, words),
                contentType = DictionaryItemContentType(DictionaryItemDefaultContentType, words),
            ) { wordItem(this, it) }
            if (words.isEmpty()) item { EmptyHint("هنوز واژه‌ای ذخیره نشده است. برای شروع، با دکمهٔ «افزودن واژه» بسازید.") }
        },
    )

    // The dialog is in composition only while one of the flags is set, so clearing both on dismiss
    // or save removes it and drops its remembered field state.
    if (adding || editing != null) {
        // Captured in a local val so the save lambda keeps the row that opened the dialog even
        // after editing is reset to null.
        val seed = editing
        PairDialog(
            title = if (seed == null) "واژهٔ جدید" else "ویرایش واژه",
            firstLabel = "واژه یا عبارت (همان‌طور که می‌خواهید نوشته شود)",
            secondLabel = "جایگزین (اختیاری)",
            secondHint = "اگر پر شود، به‌جای واژهٔ اول این نوشته می‌شود",
            first = seed?.term.orEmpty(),
            second = seed?.replacement.orEmpty(),
            multiline = false,
            onDismiss = { adding = false; editing = null },
            onSave = { term, replacement ->
                // The seed's id and creation time are kept, so an edit overwrites the same row; a
                // blank replacement is stored empty, which makes PairRow show no second line. The
                // dialog closes right after launching, without waiting for the write to finish.
                scope.launch(block = SaveWordJob(graph, seed, term, replacement))
                adding = false; editing = null
            },
        )
    }
}

@Composable
fun SnippetsScreen(graph: Graph, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Same flow-to-state pattern as the word list; the lists refresh only through this flow after
    // upsert or delete.
    val snippets by graph.db.snippets().observeAll().collectAsStateWithLifecycle(initialValue = emptyList())
    val editingState = remember { mutableStateOf<SnippetEntity?>(null) }
    var editing by editingState
    var adding by remember { mutableStateOf(false) }

    ListScreen(
        title = "میان‌برها",
        about = "برای متن‌هایی که زیاد می‌نویسید (معرفی، آدرس، شماره حساب، لینک جلسه) یک عبارت کوتاه بسازید. هر وقت آن عبارت را بگویید، تنها یا وسط جمله، متن کامل همان‌جا نوشته می‌شود. متن کامل فقط روی گوشی شما می‌ماند.",
        onBack = onBack,
        onAdd = { adding = true },
        content = {
            items(
                snippets.size,
                key = SnippetItemKey({ (it as SnippetEntity).id }, snippets),
                contentType = SnippetItemContentType(SnippetItemDefaultContentType, snippets),
            ) { i ->
                val s = snippets[i]
                PairRow(
                    first = s.cue,
                    second = s.text,
                    onClick = SnippetEditClick(s, editingState),
                    onDelete = DeleteSnippetAction(scope, graph, s),
                )
            }
            if (snippets.isEmpty()) item { EmptyHint("هنوز میان‌بری ساخته نشده است. یک عبارت کوتاه اختراع کنید و دکمهٔ «افزودن میان‌بر» را بزنید.") }
        },
    )

    if (adding || editing != null) {
        // Kept as a local val for the same reason as in DictionaryScreen: the save lambda must
        // still see the row being edited after the flags are cleared.
        val seed = editing
        PairDialog(
            title = if (seed == null) "میان‌بر جدید" else "ویرایش میان‌بر",
            firstLabel = "عبارتی که می‌گویید (مثلاً «آدرس دفتر»)",
            secondLabel = "متنی که نوشته می‌شود",
            secondHint = "",
            first = seed?.cue.orEmpty(),
            second = seed?.text.orEmpty(),
            multiline = true,
            requireSecond = true,
            onDismiss = { adding = false; editing = null },
            onSave = { cue, text ->
                // Unlike words, both fields are required here (requireSecond = true).
                scope.launch(block = SaveSnippetJob(graph, seed, cue, text))
                adding = false; editing = null
            },
        )
    }
}

@Composable
private fun backIcon() = ComposableSingletonsWordsScreens.backIcon()

@Composable
private fun addLabel() = ComposableSingletonsWordsScreens.addLabel()

@Composable
private fun addIcon() = ComposableSingletonsWordsScreens.addIcon()

@Composable
private fun deleteIcon() = ComposableSingletonsWordsScreens.deleteIcon()

@Composable
private fun RowScope.saveLabel() = ComposableSingletonsWordsScreens.saveLabel(this)

@Composable
private fun RowScope.cancelLabel() = ComposableSingletonsWordsScreens.cancelLabel(this)

/** The hint a list shows while it has no rows. */
@Composable
private fun EmptyHint(text: String) = Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant)

/**
 * Shared layout: the explanatory text is always the first lazy item, followed by whatever rows the
 * caller's content lambda adds.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ListScreen(
    title: String,
    about: String,
    onBack: () -> Unit,
    onAdd: () -> Unit,
    content: LazyListScope.() -> Unit,
) {
    Scaffold(
        topBar = { TopAppBar(title = { Text(title) }, navigationIcon = { IconButton(onClick = onBack) { backIcon() } }) },
        floatingActionButton = {
            ExtendedFloatingActionButton(onClick = onAdd, text = { addLabel() }, icon = { addIcon() })
        },
    ) { pad ->
        LazyColumn(
            modifier = Modifier.padding(pad),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 96.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item { Text(about, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(bottom = 4.dp)) }
            content()
        }
    }
}

/**
 * Shows a title line, an optional secondary line, and a delete button; tapping anywhere else on
 * the card runs onClick.
 */
@Composable
internal fun PairRow(first: String, second: String?, onClick: () -> Unit, onDelete: () -> Unit) {
    ElevatedCard(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(
            Modifier.padding(start = 14.dp, end = 4.dp, top = 8.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weighted column takes all width left after the delete button, so long text wraps
            // or truncates instead of pushing the button off screen.
            Column(Modifier.weight(1f)) {
                Text(first, style = MaterialTheme.typography.titleMedium)
                // A null second hides the line entirely; long snippet text is cut to two lines
                // with an ellipsis.
                second?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 2, overflow = TextOverflow.Ellipsis) }
            }
            IconButton(onClick = onDelete) { deleteIcon() }
        }
    }
}

/**
 * Editable two-field dialog; it hands the raw, untrimmed field values to onSave and leaves
 * trimming to the caller.
 */
@Composable
private fun PairDialog(
    title: String,
    firstLabel: String,
    secondLabel: String,
    secondHint: String,
    first: String,
    second: String,
    multiline: Boolean,
    requireSecond: Boolean = false,
    onDismiss: () -> Unit,
    onSave: (String, String) -> Unit,
) {
    // remember has no keys, so first and second are read only when the dialog enters composition;
    // later changes to those arguments are ignored while it stays open.
    var a by remember { mutableStateOf(first) }
    var b by remember { mutableStateOf(second) }
    // Blank means empty or whitespace only. For example, with requireSecond false, a = "x" and b =
    // "" is valid; with requireSecond true, the same input disables Save until b has a non-space
    // character.
    val valid = a.isNotBlank() && (!requireSecond || b.isNotBlank())
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { onSave(a, b) }, enabled = valid) { saveLabel() } },
        dismissButton = { TextButton(onClick = onDismiss) { cancelLabel() } },
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The first field is always single line, whatever multiline says.
                OutlinedTextField(a, { a = it }, label = { Text(firstLabel) }, singleLine = true, modifier = Modifier.fillMaxWidth())
                // When multiline is true, the field wraps freely and keeps at least 120 dp of
                // height; an empty or blank hint yields no supporting text slot at all.
                OutlinedTextField(
                    value = b,
                    onValueChange = { b = it },
                    label = { Text(secondLabel) },
                    supportingText = if (secondHint.isNotBlank()) ({ Text(secondHint) }) else null,
                    singleLine = !multiline,
                    modifier = Modifier.fillMaxWidth().then(if (multiline) Modifier.heightIn(min = 120.dp) else Modifier),
                )
            }
        },
    )
}
