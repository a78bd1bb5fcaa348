/*
 * Renders the app's home screen: setup checks for the microphone and keyboard, a sandbox field for
 * trying dictation, and cards that open the styles, dictionary and snippets screens. Settings,
 * dictionary words and snippets are read from `graph` as lifecycle-aware flows. The three setup
 * flags are kept in remembered state and re-read each time the screen resumes. `TryField` starts
 * and stops `graph.dictation`, appends each transcript it returns to a local text value, and
 * renders the dictation state it observes.
 */
package ir.torvoro.nevisa.ui

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.automirrored.filled.ShortText
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Button
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ir.torvoro.nevisa.Graph
import ir.torvoro.nevisa.dictation.Category
import ir.torvoro.nevisa.dictation.DictationState
import ir.torvoro.nevisa.dictation.Target

/**
 * True when any enabled input method belongs to this app's package. Only the package name is
 * compared, so it does not matter which service class in the package is enabled.
 */
private fun imeEnabled(context: Context): Boolean {
    val imm = context.getSystemService(InputMethodManager::class.java)
    return imm.enabledInputMethodList.any { it.packageName == context.packageName }
}

private fun imeSelected(context: Context): Boolean {
    // The setting holds the default keyboard as a component id of the form "package/class".
    // `orEmpty` turns a missing value into "", which never matches. The trailing "/" in the prefix
    // means a package whose name merely begins with this app's package name does not count.
    val def = Settings.Secure.getString(context.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD).orEmpty()
    return def.startsWith("${context.packageName}/")
}

/**
 * The home screen: the setup steps (grant the microphone, enable and select the keyboard), navigation
 * to Styles / Dictionary / Snippets, and a field to try dictation without leaving the app.
 */
@Composable
fun DictationScreen(graph: Graph, requestMic: () -> Unit, openStyles: () -> Unit, openDictionary: () -> Unit, openSnippets: () -> Unit) {
    val context = LocalContext.current
    // Until the first emission arrives, settings is null. During that time the user counts as
    // signed out and the styles summary is empty.
    val settings by graph.settings.flow.collectAsStateWithLifecycle(initialValue = null)
    val words by graph.db.words().observeAll().collectAsStateWithLifecycle(initialValue = emptyList())
    val snippets by graph.db.snippets().observeAll().collectAsStateWithLifecycle(initialValue = emptyList())
    // All three flags start false, so the step cards can appear briefly until the resume effect
    // below sets the real values.
    var mic by remember { mutableStateOf(false) }
    var ime by remember { mutableStateOf(false) }
    var selected by remember { mutableStateOf(false) }

    // Re-check whenever the screen is in front: after requesting permission, after the user toggles
    // the keyboard in system settings and comes back, and after picking Nevisa as the default.
    LifecycleResumeEffect(Unit) {
        mic = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
        ime = imeEnabled(context)
        selected = imeSelected(context)
        // There is nothing to undo on pause. The block is required by `LifecycleResumeEffect` and
        // is left empty.
        onPauseOrDispose {}
    }

    // A null settings value (still loading) is treated as not signed in.
    val signedIn = settings?.signedIn == true
    Column(
        modifier = Modifier
            .statusBarsPadding()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("نویسا", style = MaterialTheme.typography.headlineMedium)
        Text(
            "هر جا می‌نویسید، به‌جای تایپ حرف بزنید: کیبورد نویسا را انتخاب کنید، میکروفون را بزنید و صحبت کنید.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        // The single "ready" card appears only when all three checks pass. Otherwise each step
        // card shows its own check mark or action button on its own terms.
        if (mic && ime && selected) {
            ElevatedCard(Modifier.fillMaxWidth()) {
                Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.CheckCircle, null, tint = MaterialTheme.colorScheme.primary)
                    Text("کیبورد نویسا آماده است.", Modifier.weight(1f))
                    // Opens the system keyboard picker, so the user can switch away from this
                    // keyboard even after setup is complete.
                    TextButton(onClick = { context.getSystemService(InputMethodManager::class.java).showInputMethodPicker() }) { Text("تغییر کیبورد") }
                }
            }
        } else {
            // `requestMic` is supplied by the caller. Its result reaches this screen only through
            // the permission re-check that runs on the next resume.
            Step(1, "اجازه\u0654 میکروفون", mic, "دادن اجازه", requestMic)
            Step(2, "فعال کردن کیبورد نویسا در تنظیمات گوشی", ime, "باز کردن تنظیمات") {
                context.startActivity(Intent(Settings.ACTION_INPUT_METHOD_SETTINGS))
            }
            Step(3, "انتخاب نویسا به‌عنوان کیبورد (در هر فیلد از آیکون کیبورد هم می‌شود عوض کرد)", selected, "انتخاب کیبورد") {
                context.getSystemService(InputMethodManager::class.java).showInputMethodPicker()
            }
        }

        ElevatedCard(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("هر چقدر بخواهید", style = MaterialTheme.typography.titleMedium)
                Text("صحبتِ بدون محدودیت، بدون کلمهٔ برای پایان و دستانِ آزاد — ۳۰ دقیقه رایگان با هر ورود، بعد ۵ به‌ازای هر ۱۰۰. «نویسا دستیار حرفه‌ای شماست — اولی همیشه رایگان.»")
            }
        }
        if (!signedIn) {
            ElevatedCard { Text("برای نوشتن با صدا وارد حساب خود شوید.", Modifier.padding(14.dp)) }
        }

        Text("امتحان", style = MaterialTheme.typography.titleMedium)
        // Trying dictation needs microphone permission and a signed-in account. Keyboard setup is
        // irrelevant here because the field lives inside this app.
        TryField(graph, enabled = mic && signedIn)

        Text("کیبورد شما", Modifier.padding(top = 8.dp), style = MaterialTheme.typography.titleMedium)
        Entry(
            icon = Icons.Default.Palette,
            title = "سبک‌ها",
            about = settings?.let { s -> Category.entries.joinToString(" · ") { "${it.label}: ${s.tone(it).label}" } }.orEmpty(),
            onClick = openStyles,
        )
        Entry(
            icon = Icons.AutoMirrored.Filled.MenuBook,
            title = "واژه‌نامه",
            about = if (words.isEmpty()) "نام‌ها و اصطلاحات را همان‌طور که می‌خواهید بنویسد" else "${words.size} واژه",
            onClick = openDictionary,
        )
        Entry(
            icon = Icons.AutoMirrored.Filled.ShortText,
            title = "میان‌برها",
            about = if (snippets.isEmpty()) "یک عبارت بگویید، متن کامل نوشته شود" else "${snippets.size} میان‌بر",
            onClick = openSnippets,
        )
    }
}

@Composable
private fun Step(n: Int, text: String, done: Boolean, action: String, onClick: () -> Unit) {
    ElevatedCard(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("$n.", style = MaterialTheme.typography.titleMedium)
            Text(text, Modifier.weight(1f))
            // A finished step swaps its action button for a check mark, so it can no longer be
            // triggered from this card.
            if (done) {
                Icon(Icons.Default.Check, null, tint = MaterialTheme.colorScheme.primary)
            } else {
                TextButton(onClick = onClick) { Text(action) }
            }
        }
    }
}

@Composable
private fun Entry(icon: ImageVector, title: String, about: String, onClick: () -> Unit) {
    // The whole card is the tap target, not only the icon or the title.
    ElevatedCard(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(Modifier.padding(14.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, null, tint = MaterialTheme.colorScheme.primary)
            Column(Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.titleMedium)
                // A blank `about` leaves out the second line completely, rather than drawing an
                // empty text line.
                if (about.isNotBlank()) Text(about, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

/** A multiline sandbox field with a dictate button, so the first dictation doesn't require opening any other app. */
@Composable
private fun TryField(graph: Graph, enabled: Boolean) {
    val context = LocalContext.current
    val state by graph.dictation.state.collectAsStateWithLifecycle()
    val level by graph.dictation.level.collectAsStateWithLifecycle()
    // The field's text lives only in this composable's remembered state. Dictation results are
    // appended to it, and typing edits it directly.
    var value by remember { mutableStateOf("") }
    // Derived again on every recomposition from the observed state. It chooses between `stop` and
    // `start` and sets the button's icon and label.
    val recording = state is DictationState.Recording

    OutlinedTextField(
        value = value,
        onValueChange = { value = it },
        modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp),
        placeholder = { Text("صحبت کنید تا اینجا بنویسد…") },
    )
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // The button is disabled while the state is Sending, so no new recording can start and no
        // second stop can be sent while a transcript is pending.
        Button(
            enabled = enabled && state !is DictationState.Sending,
            onClick = {
                if (recording) {
                    // The last 400 characters of the field go along as the text before the cursor.
                    graph.dictation.stop(value.takeLast(400))
                } else {
                    // The callback receives the transcribed text and appends it to the field.
                    // Because it writes `value`, Compose recomposes the field with the new text.
                    graph.dictation.start(Target(Category.OTHER)) { text ->
                        val separator = if (value.isBlank() || value.last().isWhitespace()) "" else " "
                        value += separator + text
                    }
                }
            },
        ) {
            Icon(if (recording) Icons.Default.Stop else Icons.Default.Mic, null)
            Text(if (recording) "  پایان" else "  صحبت کنید")
        }
        OutlinedButton(
            enabled = value.isNotBlank(),
            onClick = {
                val clipboard = context.getSystemService(ClipboardManager::class.java)
                clipboard.setPrimaryClip(ClipData.newPlainText("نویسا", value))
            },
        ) { Text("رونویس") }
        // Clearing only empties the local field. It does not touch the dictation state shown
        // below.
        TextButton(enabled = value.isNotBlank(), onClick = { value = "" }) { Text("پاک کردن") }
    }
    // The state is bound to `s` so that the Done and Failed branches can read `ms` and `message`
    // after smart casting.
    when (val s = state) {
        is DictationState.Recording -> {
            Text("در حال شنیدن…", color = MaterialTheme.colorScheme.error)
            // Passing the progress as a lambda means the current `level` is read when the bar is
            // drawn, which drives the live input-level bar while recording.
            LinearProgressIndicator(progress = { level }, modifier = Modifier.fillMaxWidth())
        }
        DictationState.Sending -> {
            Text("در حال نوشتن…")
            // With no progress value, the bar is indeterminate, since no progress is reported
            // while sending.
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
        is DictationState.Done -> Text("${s.ms / 1000.0} ثانیه", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        is DictationState.Failed -> Text(s.message, color = MaterialTheme.colorScheme.error)
        // In the idle state nothing is shown below the buttons.
        DictationState.Idle -> Unit
    }
}
