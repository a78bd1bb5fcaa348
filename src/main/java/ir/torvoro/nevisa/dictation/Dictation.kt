/*
 * Turns a microphone recording into text. start records to a timestamped AAC file in the cache and
 * arms a timer that calls stop after MAX_MS. stop ends the recording, drops tiny files, and
 * otherwise sends the audio to the relay along with settings, dictionary words and snippet cues.
 * The returned text is post-processed and passed to the callback saved by start. Progress is
 * published through state, which moves from Idle to Recording to Sending and ends in Done or
 * Failed.
 */
package ir.torvoro.nevisa.dictation

import android.content.Context
import ir.torvoro.nevisa.audio.Recorder
import ir.torvoro.nevisa.data.NevisaDb
import ir.torvoro.nevisa.data.SettingsStore
import ir.torvoro.nevisa.net.DictWord
import ir.torvoro.nevisa.net.Relay
import ir.torvoro.nevisa.net.RelayException
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Owns the recorder and the journey from audio to text. The finished text is handed back
 * as a plain string to the callback given to [start]; the caller inserts it.
 */
class Dictation(
    private val context: Context,
    private val settings: SettingsStore,
    private val db: NevisaDb,
    private val relay: Relay,
    private val scope: CoroutineScope,
) {
    private val recorder = Recorder(context, scope)

    private val _state = MutableStateFlow<DictationState>(DictationState.Idle)
    val state: StateFlow<DictationState> = _state

    val level: StateFlow<Float> = recorder.level
    val isRecording: Boolean get() = recorder.isRecording

    /**
     * Timer job for the automatic stop; stop and cancel cancel it so an old timer cannot end a
     * later recording.
     */
    private var limiter: Job? = null

    /** Target and text callback of the current session. */
    private var target: Target = Target(Category.OTHER)
    private var deliver: ((String) -> Unit)? = null

    fun start(target: Target, deliver: (String) -> Unit) {
        // A second start while recording is ignored, so the first session keeps its target and
        // callback.
        if (recorder.isRecording) return
        this.target = target
        this.deliver = deliver

        val out = File(context.cacheDir, "dictation/${System.currentTimeMillis()}.aac")
        try {
            recorder.start(out)
        } catch (e: Exception) {
            _state.value = DictationState.Failed("میکروفون در دسترس نیست: ${e.message}", false)
            return
        }
        _state.value = DictationState.Recording(System.currentTimeMillis())
        // The timer calls stop(null), so an automatically stopped dictation sends no context.
        limiter = scope.launch {
            delay(MAX_MS)
            if (recorder.isRecording) stop(null)
        }
    }

    fun stop(context: String?) {
        limiter?.cancel()
        // If recorder.stop yields null, nothing happens and state stays as it was.
        val file = recorder.stop() ?: return
        // Copied into locals so a new start during the network call cannot swap the target or
        // callback of this request.
        val target = this@Dictation.target
        val deliver = this@Dictation.deliver

        // For example, a 1,500-byte file is deleted and state returns to Idle without any request.
        if (file.length() < MIN_BYTES) {
            file.delete()
            _state.value = DictationState.Idle
            return
        }
        _state.value = DictationState.Sending

        scope.launch {
            try {
                val s = settings.current()
                val tone = s.tone(target.category)
                val snippets = db.snippets().all()
                val words = db.words().all()

                // Blank replacements are sent as null, so the relay receives only the term.
                val result = relay.dictate(
                    audio = file,
                    lang = s.lang,
                    style = tone.key,
                    kind = target.category.key,
                    context = context,
                    dictionary = words.map { DictWord(it.term, it.replacement.ifBlank { null }) },
                    snippets = snippets.map { it.cue },
                )
                // The RAW tone sets raw to true; snippets and words are applied again locally to
                // the returned text.
                val clean = TextPost.finish(
                    text = result.text,
                    raw = tone == Tone.RAW,
                    snippets = snippets.map { TextPost.Snip(it.cue, it.text) },
                    words = words.map { TextPost.Word(it.term, it.replacement) },
                )
                _state.value = DictationState.Done(clean, result.raw, result.ms)
                // Blank text still reaches Done but is never delivered.
                if (clean.isNotBlank()) deliver?.invoke(clean)
            } catch (e: RelayException) {
                _state.value = DictationState.Failed(e.message ?: e.code, e.setup)
            } catch (e: Exception) {
                _state.value = DictationState.Failed(e.message ?: e.javaClass.simpleName, false)
            } finally {
                // Runs on success and on every failure, so no audio stays in the cache.
                file.delete()
            }
        }
    }

    fun cancel() {
        limiter?.cancel()
        recorder.stop()?.delete()
        _state.value = DictationState.Idle
    }

    /**
     * Only states other than Sending are reset, and only while no recording runs, so an in-flight
     * request still reports its result.
     */
    fun reset() {
        if (!recorder.isRecording && _state.value !is DictationState.Sending) {
            _state.value = DictationState.Idle
        }
    }

    private companion object {
        /** Longest recording in milliseconds before it is stopped automatically. */
        const val MAX_MS = 90_000L
        /** Recordings smaller than this many bytes are discarded without sending. */
        const val MIN_BYTES = 2_000L
    }
}
