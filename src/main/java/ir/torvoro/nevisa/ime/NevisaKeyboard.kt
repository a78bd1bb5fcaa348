package ir.torvoro.nevisa.ime

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.inputmethodservice.InputMethodService
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import ir.torvoro.nevisa.MainActivity
import ir.torvoro.nevisa.NevisaApp
import ir.torvoro.nevisa.data.AppEntity
import ir.torvoro.nevisa.data.Settings
import ir.torvoro.nevisa.dictation.Categories
import ir.torvoro.nevisa.dictation.Category
import ir.torvoro.nevisa.dictation.DictationState
import ir.torvoro.nevisa.dictation.Target
import ir.torvoro.nevisa.dictation.Tone
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * The Nevisa keyboard: its mic key dictates into the focused field through the app's Dictation,
 * its style key switches the tone of the field's category, and its ⌨ key goes back to the
 * previous keyboard.
 */
class NevisaKeyboard : InputMethodService() {
    private val graph get() = (application as NevisaApp).graph
    private val scope = MainScope()
    private val main = Handler(Looper.getMainLooper())
    private var watching: Job? = null
    private var settings: Settings? = null

    private lateinit var status: TextView
    private lateinit var level: ProgressBar
    private lateinit var style: Button
    private lateinit var mic: Button

    /** The focused field's category: the app's stored one, else the one detected from the field. */
    var category: Category = Category.OTHER
        private set

    override fun onCreateInputView(): View {
        status = TextView(this).apply { setPadding(24, 12, 24, 0) }
        level = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
        style = Button(this).apply {
            setOnClickListener { nextTone() }
            setOnLongClickListener { open { putExtra(MainActivity.EXTRA_OPEN, MainActivity.OPEN_STYLES) }; true }
        }
        mic = Button(this).apply { setOnClickListener { toggle() } }
        val back = Button(this).apply {
            text = "⌨"
            setOnClickListener {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) switchToPreviousInputMethod() else picker()
            }
            setOnLongClickListener { picker(); true }
        }
        val keys = LinearLayout(this).apply {
            addView(style, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f))
            addView(mic, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3f))
            addView(back, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        return LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(status)
            addView(level)
            addView(keys)
        }
    }

    override fun onStartInputView(info: EditorInfo, restarting: Boolean) {
        super.onStartInputView(info, restarting)
        graph.dictation.reset()
        val pkg = info.packageName
        watching?.cancel()
        watching = scope.launch {
            val stored = pkg?.let { graph.db.apps().get(it) }
            category = Category.of(stored?.category) ?: Categories.detect(pkg, info.inputType)
            // Each app the keyboard is used in is kept, so the Styles screen can list it.
            if (pkg != null) graph.db.apps().upsert(AppEntity(pkg, label(pkg), stored?.category, System.currentTimeMillis()))
            combine(graph.dictation.state, graph.dictation.level, graph.settings.flow, ::Triple).collect { (state, lvl, s) ->
                settings = s
                show(state, lvl, s)
            }
        }
    }

    override fun onFinishInputView(finishingInput: Boolean) {
        super.onFinishInputView(finishingInput)
        // A recording left behind would type into whatever field comes next.
        if (graph.dictation.isRecording) graph.dictation.cancel()
        watching?.cancel()
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun toggle() {
        val dictation = graph.dictation
        when {
            dictation.isRecording -> dictation.stop(currentInputConnection?.getTextBeforeCursor(400, 0)?.toString())
            checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ->
                open { putExtra(MainActivity.EXTRA_ASK_MIC, true) }
            // The text arrives off the main thread; the field is written from the main thread.
            // As in the try field: one space after the text before the cursor, none after nothing or whitespace.
            else -> dictation.start(Target(category)) { text ->
                main.post {
                    val separator = if (currentInputConnection?.getTextBeforeCursor(1, 0).isNullOrBlank()) "" else " "
                    currentInputConnection?.commitText(separator + text, 1)
                }
            }
        }
    }

    private fun nextTone() {
        val s = settings ?: return
        val next = Tone.entries[(s.tone(category).ordinal + 1) % Tone.entries.size]
        scope.launch { graph.settings.update { it.copy(tones = it.tones + (category.key to next.key)) } }
    }

    private fun show(state: DictationState, lvl: Float, s: Settings) {
        style.text = "${category.label}: ${s.tone(category).label}"
        mic.text = if (state is DictationState.Recording) "■ پایان" else "🎤 صحبت کنید"
        mic.isEnabled = state !is DictationState.Sending
        level.visibility = if (state is DictationState.Recording) View.VISIBLE else View.INVISIBLE
        level.progress = (lvl * 100).toInt()
        status.text = when (state) {
            is DictationState.Recording -> "در حال شنیدن…"
            DictationState.Sending -> "در حال نوشتن…"
            is DictationState.Failed -> state.message
            DictationState.Idle, is DictationState.Done -> if (s.signedIn) "" else "ابتدا در نویسا وارد حساب شوید"
        }
    }

    private fun label(pkg: String): String =
        runCatching { packageManager.getApplicationLabel(packageManager.getApplicationInfo(pkg, 0)).toString() }.getOrDefault("")

    private fun picker() = getSystemService(InputMethodManager::class.java).showInputMethodPicker()

    private fun open(extras: Intent.() -> Unit) =
        startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).apply(extras))
}
