package ir.torvoro.nevisa.ui

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ir.torvoro.nevisa.Graph
import ir.torvoro.nevisa.data.MeetingEntity
import ir.torvoro.nevisa.data.MeetingStatus
import ir.torvoro.nevisa.meetings.Digest
import kotlinx.coroutines.launch

private val S = ComposableSingletonsMeetingScreen

/** A meeting's page: what it is, its digest and transcript, its audio, and what can be done to it. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MeetingScreen(graph: Graph, id: String, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Null while loading and after a delete, until onBack has left the page.
    val meeting by graph.db.meetings().observe(id).collectAsStateWithLifecycle(initialValue = null)
    val player = remember { mutableStateOf<MediaPlayer?>(null) }
    var playing by remember { mutableStateOf(false) }
    var renaming by remember { mutableStateOf(false) }
    var deleting by remember { mutableStateOf(false) }
    // The player is released when the page leaves the composition.
    DisposableEffect(id) { PlayerDisposer(player) }
    val m = meeting
    val digest = m?.let { graph.meetings.digest(it) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(m?.title?.ifBlank { "جلسهٔ بی‌نام" }.orEmpty(), maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = { IconButton(onClick = onBack, content = S.backIcon) },
                actions = {
                    if (m != null) {
                        IconButton(onClick = { renaming = true }, content = S.renameIcon)
                        IconButton(onClick = { share(context, m, digest) }, content = S.shareIcon)
                        IconButton(onClick = { deleting = true }, content = S.deleteIcon)
                    }
                },
            )
        },
    ) { pad ->
        if (m == null) return@Scaffold
        Column(
            Modifier.padding(pad).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                listOfNotNull(Dates.dayTime(m.startedAt), duration(m.durationMs).takeIf { m.durationMs > 0 }, statusLabel(m).ifBlank { null })
                    .joinToString(" · "),
                color = if (m.status == MeetingStatus.FAILED) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            if (m.status == MeetingStatus.FAILED) Button(onClick = { graph.meetings.retry(m.id) }, content = S.retryLabel)
            val file = graph.meetings.file(m)
            if (m.status != MeetingStatus.RECORDING && file.isFile) {
                OutlinedButton(onClick = {
                    runCatching {
                        val p = player.value ?: MediaPlayer().apply {
                            setDataSource(file.path)
                            prepare()
                            setOnCompletionListener { playing = false }
                        }.also { player.value = it }
                        if (p.isPlaying) p.pause() else p.start()
                        playing = p.isPlaying
                    }.onFailure { Toast.makeText(context, "پخش نشد: ${it.message}", Toast.LENGTH_LONG).show() }
                }) { Text(if (playing) "توقف" else "پخش صدا") }
            }
            if (digest != null) {
                Section("خلاصه", listOf(digest.summary).filter { it.isNotBlank() })
                Section("نکته‌های کلیدی", digest.key_points)
                Section("تصمیم‌ها", digest.decisions)
                Section("کارها", digest.action_items.map { a -> listOf(a.what, a.who, a.`when`).filter { it.isNotBlank() }.joinToString(" — ") })
                Section("پرسش‌های باز", digest.open_questions)
                Section("موضوع‌ها", digest.topics)
            }
            Section("متن کامل", listOf(m.transcript).filter { it.isNotBlank() })
        }
    }

    if (renaming && m != null) {
        // Remembered inside the if, so each opening starts from the stored title.
        val title = remember { mutableStateOf(m.title) }
        AlertDialog(
            onDismissRequest = { renaming = false },
            confirmButton = {
                TextButton(onClick = { renaming = false; scope.launch { renameMeeting(graph, m, title) } }, content = S.renameSaveLabel)
            },
            dismissButton = { TextButton(onClick = { renaming = false }, content = S.renameCancelLabel) },
            title = S.renameTitle,
            text = { OutlinedTextField(title.value, { title.value = it }, singleLine = true) },
        )
    }
    if (deleting && m != null) {
        AlertDialog(
            onDismissRequest = { deleting = false },
            confirmButton = {
                TextButton(onClick = { deleting = false; scope.launch { deleteMeeting(graph, m, onBack) } }, content = S.deleteLabel)
            },
            dismissButton = { TextButton(onClick = { deleting = false }, content = S.deleteCancelLabel) },
            title = S.deleteTitle,
            text = S.deleteText,
        )
    }
}

/** A titled block of lines; nothing at all when there are none. */
@Composable
private fun Section(title: String, lines: List<String>) {
    if (lines.isEmpty()) return
    Text(title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 8.dp))
    Text(if (lines.size == 1) lines[0] else lines.joinToString("\n") { "• $it" })
}

/** The meeting as plain text (title, summary, transcript) to any app that takes text. */
private fun share(context: Context, m: MeetingEntity, digest: Digest?) {
    val text = listOfNotNull(m.title.ifBlank { null }, digest?.summary?.ifBlank { null }, m.transcript.ifBlank { null })
        .joinToString("\n\n")
    val send = Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, m.title)
        .putExtra(Intent.EXTRA_TEXT, text)
    context.startActivity(Intent.createChooser(send, null))
}
