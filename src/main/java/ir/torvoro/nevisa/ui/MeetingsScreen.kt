/*
 * Shows the meetings list with a recording control card, live search and a title dialog for
 * starting a new recording. Saved meetings come from a database flow and the active recording from
 * the meetings service, both collected as lifecycle-aware state. Starting a recording needs the
 * microphone permission first, then a title from the dialog. Row labels and durations come from
 * the two helpers at the end.
 */
package ir.torvoro.nevisa.ui

import android.Manifest
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ir.torvoro.nevisa.Graph
import ir.torvoro.nevisa.data.MeetingEntity
import ir.torvoro.nevisa.data.MeetingStatus
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable fun MeetingsScreen(graph: Graph, requestMic: () -> Unit, open: (String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts as an empty list until the database flow emits, so the empty-list message can appear
    // briefly on first display.
    val meetings by graph.db.meetings().observeAll().collectAsStateWithLifecycle(emptyList())
    val recording by graph.meetings.recording.collectAsStateWithLifecycle()
    var query by remember { mutableStateOf("") }
    var askTitle by remember { mutableStateOf(false) }
    var elapsed by remember { mutableLongStateOf(0L) }
    // Keyed on `recording`, so the loop restarts whenever a recording begins or ends. It polls the
    // elapsed time every 500 ms only while one is active. After stopping, `elapsed` keeps its last
    // value but is no longer shown.
    LaunchedEffect(recording) { while (recording != null) { elapsed = graph.meetings.elapsedMs(); delay(500) } }
    // A blank query shows every meeting. Otherwise the trimmed query is matched case-insensitively
    // against title, transcript and digest, so " plan " finds "Planning".
    val shown = meetings.filter { query.isBlank() ||
        listOf(it.title, it.transcript, it.digest).any { t -> t.contains(query.trim(), true) } }

    Column(Modifier.fillMaxSize().statusBarsPadding().padding(horizontal = 16.dp)) {
        Text("جلسات", style = MaterialTheme.typography.headlineMedium, modifier = Modifier.padding(vertical = 12.dp))
        ElevatedCard(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (recording != null) {
                    Text("در حال ضبط · ${duration(elapsed)}", color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.titleMedium)
                    // Passing a lambda lets the indicator read the input level while drawing, so
                    // level changes do not need a recomposition of this screen.
                    LinearProgressIndicator({ graph.meetings.level.value }, Modifier.fillMaxWidth())
                    // Runs in the composition's scope, so `stop()` is cancelled if this screen
                    // leaves composition before it finishes.
                    Button(onClick = { scope.launch { graph.meetings.stop() } }, Modifier.fillMaxWidth()) { Text("پایان و پردازش") }
                } else {
                    Text("ضبط جلسه؛ بعد از پایان، متن کامل، خلاصه، تصمیم‌ها و کارها آماده می‌شود.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    // Without permission the tap only calls `requestMic()`. Nothing here opens the
                    // dialog after a grant, so the user has to tap again.
                    Button(onClick = {
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) requestMic() else askTitle = true
                    }, Modifier.fillMaxWidth()) { Text("ضبط جلسه جدید") }
                }
            }
        }
        OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth().padding(vertical = 8.dp),
            placeholder = { Text("جستجوی جلسات و متن‌ها") }, singleLine = true)
        LazyColumn(contentPadding = PaddingValues(bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keying by id keeps each card's identity stable as the filter adds or removes rows.
            items(shown, key = { it.id }) { meeting ->
                ElevatedCard(Modifier.fillMaxWidth().clickable { open(meeting.id) }) {
                    Column(Modifier.padding(12.dp)) {
                        Text(meeting.title.ifBlank { "جلسهٔ بی‌نام" }, style = MaterialTheme.typography.titleMedium)
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(Dates.dayTime(meeting.startedAt), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                            if (meeting.durationMs > 0) Text(duration(meeting.durationMs), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                            // DONE maps to an empty label, so finished meetings show no status
                            // text.
                            statusLabel(meeting).takeIf { it.isNotBlank() }?.let {
                                Text(it, color = if (meeting.status == MeetingStatus.FAILED) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                        // Skipped when there is no digest or its summary is blank, and clipped to
                        // two lines.
                        graph.meetings.digest(meeting)?.summary?.takeIf { it.isNotBlank() }?.let {
                            Text(it, style = MaterialTheme.typography.bodySmall, maxLines = 2, modifier = Modifier.padding(top = 4.dp))
                        }
                    }
                }
            }
            // Tells apart "no meetings at all" from "nothing matches the query".
            if (shown.isEmpty()) item { Text(if (meetings.isEmpty()) "هنوز جلسه‌ای ضبط نشده." else "چیزی پیدا نشد.",
                color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
    }
    if (askTitle) {
        // Remembered inside the `if`, so the typed title is discarded and starts empty each time
        // the dialog reopens.
        val title = remember { mutableStateOf("") }
        // The dialog closes before `start()` runs. Any exception is caught and shown as a long
        // toast, using a fixed fallback text when it has no message.
        AlertDialog(onDismissRequest = { askTitle = false }, confirmButton = {
            TextButton(onClick = { askTitle = false; scope.launch { runCatching { graph.meetings.start(title.value) }
                .onFailure { Toast.makeText(context, it.message ?: "ضبط شروع نشد", Toast.LENGTH_LONG).show() } } }) { Text("شروع") }
        }, dismissButton = { TextButton({ askTitle = false }) { Text("انصراف") } },
            title = { Text("عنوان جلسه") }, text = {
                OutlinedTextField(title.value, { title.value = it }, singleLine = true, label = { Text("اختیاری") })
            })
    }
}

/**
 * Maps status to a short label. Unknown values fall back to the raw status string. FAILED with a
 * null error shows the prefix with nothing after it.
 */
fun statusLabel(m: MeetingEntity): String = when (m.status) {
    MeetingStatus.RECORDING -> "در حال ضبط"; MeetingStatus.PROCESSING -> "در حال پردازش…"; MeetingStatus.PENDING -> "در صف ارسال"
    MeetingStatus.FAILED -> "ناموفق: ${m.error ?: ""}"; MeetingStatus.DONE -> ""; else -> m.status
}
/**
 * Truncates to whole seconds and adds hours only from one hour up. For example, 3,725,000 ms gives
 * s = 3725, formatted as "1:02:05", while 65,000 ms gives "1:05".
 */
fun duration(ms: Long): String { val s = ms / 1000; return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60) else "%d:%02d".format(s / 60, s % 60) }
