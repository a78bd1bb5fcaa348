package ir.torvoro.nevisa.audio

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import android.os.SystemClock
import java.io.File
import kotlin.math.log10
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * ضبط صدای جلسه در یک فایل و گزارش سطح صدای زنده.
 *
 * منبع صدا [VOICE_RECOGNITION] است، خروجی AAC تک‌کاناله با ۱۶kHz.
 */
class Recorder(private val context: Context, private val scope: CoroutineScope) {

    private var recorder: MediaRecorder? = null
    private var meter: Job? = null
    private val _level = MutableStateFlow(0f)
    /**
     * Uses elapsedRealtime, so wall-clock changes do not shift positionMs or sample times.
     */
    private var startedAt = 0L
    var file: File? = null
        private set
    val level: StateFlow<Float> get() = _level
    val isRecording: Boolean get() = recorder != null

    /** مدت ضبط جاری (ms)؛ وقتی ضبطی در کار نیست صفر است. */
    fun positionMs(): Long = if (isRecording) SystemClock.elapsedRealtime() - startedAt else 0L

    /**
     * هر ۸۰ms با زمان سپری‌شده از آغاز ضبط (ms) و دامنهٔ خام صدا صدا زده می‌شود.
     */
    @Volatile
    var onSample: ((tMs: Long, amplitude: Int) -> Unit)? = null

    @SuppressLint("MissingPermission")
    fun start(out: File) {
        // Only one recording at a time; a second start throws IllegalStateException.
        check(recorder == null) { "already recording" }
        out.parentFile?.mkdirs()
        @Suppress("DEPRECATION")
        val r = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else MediaRecorder()
        // Any setup failure releases the recorder and rethrows, and the fields stay unset, so
        // isRecording remains false.
        try {
            // MediaRecorder needs this order: source, then format, then encoder settings and
            // output file, then prepare before start.
            r.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION)
            r.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            r.setAudioSamplingRate(16_000)
            r.setAudioChannels(1)
            r.setAudioEncodingBitRate(48_000)
            r.setOutputFile(out.absolutePath)
            r.prepare()
            r.start()
        } catch (e: Exception) {
            r.release()
            throw e
        }
        // Assigned only after start succeeds.
        recorder = r; file = out
        startedAt = SystemClock.elapsedRealtime()
        // هر ۸۰ms: سطح (۰ تا ۱) را روی StateFlow می‌گذارد و نمونهٔ خام را به onSample می‌دهد.
        meter = scope.launch {
            while (isActive) {
                val amp = runCatching { r.maxAmplitude }.getOrDefault(0)  // ۰..۳۲۷۶۷
                // Amplitude maps to dBFS plus 50, clamped to 0..50 and scaled: 32767 gives 1.0,
                // 328 (about -40 dB) gives 0.2, and 103 or less gives 0.
                _level.value = if (amp <= 0) 0f else (20.0 * log10(amp / 32767.0) + 50.0).toFloat().coerceIn(0f, 50f) / 50f
                runCatching { onSample?.invoke(SystemClock.elapsedRealtime() - startedAt, amp) }  // خطای شنونده ضبط را متوقف نمی‌کند
                delay(80)
            }
        }
    }

    /**
     * Returns null when not recording; otherwise returns the file once and clears it.
     */
    fun stop(): File? {
        val r = recorder ?: return null
        // A read racing with release is covered by the runCatching around maxAmplitude.
        meter?.cancel()
        // A failing stop is ignored so release always runs.
        runCatching { r.stop() }
        r.release(); recorder = null
        _level.value = 0f
        return file.also { file = null }
    }
}
