package ir.torvoro.nevisa.handoff

import android.content.Context
import ir.torvoro.nevisa.BuildConfig
import ir.torvoro.nevisa.data.MeetingStatus
import ir.torvoro.nevisa.data.NevisaDb
import ir.torvoro.nevisa.data.SettingsStore
import ir.torvoro.nevisa.net.HandoffApp
import ir.torvoro.nevisa.net.HandoffBundle
import ir.torvoro.nevisa.net.HandoffMeeting
import ir.torvoro.nevisa.net.HandoffSnippet
import ir.torvoro.nevisa.net.HandoffWord
import ir.torvoro.nevisa.net.Relay
import ir.torvoro.nevisa.net.RelayException
import ir.torvoro.nevisa.net.UploadLink
import java.io.File
import java.io.IOException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

/**
 * ارسال یک‌طرفهٔ داده‌ها از گوشی به کامپیوتر: اول صدای جلسه‌ها مستقیم روی نشانی‌های
 * آپلود می‌رود، بعد متن‌ها و فراداده‌ها در یک بستهٔ json به رله سپرده می‌شوند.
 */
class Handoff(
    private val context: Context,
    private val db: NevisaDb,
    private val settings: SettingsStore,
    private val relay: Relay,
) {
    private val _state = MutableStateFlow<HandoffState>(HandoffState.Idle)
    val state: StateFlow<HandoffState> = _state

    private val json = Json { ignoreUnknownKeys = true }

    // نگاشت شناسهٔ جلسه به کلید صوتی که یک‌بار آپلود شده؛ تا شکست وسط کار، آپلود
    // دوبارهٔ همان صدا را تکرار نکند.
    private val sent = context.getSharedPreferences("handoff_audio", Context.MODE_PRIVATE)

    // اثرانگشت آخرین ارسال کامل؛ تا دادهٔ بی‌تغییر دوباره فرستاده نشود.
    private val marks = context.getSharedPreferences("handoff", Context.MODE_PRIVATE)

    private companion object {
        const val FINGERPRINT = "fingerprint"
    }

    // اثرانگشتِ همهٔ داده‌هایی که به کامپیوتر می‌رسند.
    private suspend fun fingerprint(): String {
        val s = settings.current()
        return listOf(
            s.account,
            db.words().all().joinToString { "${it.id}:${it.term}:${it.replacement}" },
            db.snippets().all().joinToString { "${it.id}:${it.cue}:${it.text.hashCode()}" },
            db.apps().all().filter { it.category != null }.joinToString { "${it.packageName}:${it.category}" },
            s.tones.toString(),
            db.meetings().all().joinToString { "${it.id}:${it.status}:${it.updatedAt}" },
        ).joinToString("|").hashCode().toString()
    }

    /** فقط در صورت تغییر، یک رونوشت تازه فراهم می‌کند. */
    suspend fun sendIfChanged() {
        val current = settings.current()
        // Nothing is sent while any meeting is still recording.
        if (!current.signedIn || db.meetings().all().any { it.status == MeetingStatus.RECORDING }) return
        val fp = fingerprint()
        if (marks.getString(FINGERPRINT, null) == fp) return
        send()
        // If the send failed or was skipped because one was already running, the state is not
        // Done, so no fingerprint is stored.
        val done = state.value as? HandoffState.Done ?: return
        /* اگر صدای جلسه‌ای نرسید، اثرانگشت ثبت نمی‌شود تا بار بعد دوباره فرستاده شود. */
        if (done.audioMissed == 0) marks.edit().putString(FINGERPRINT, fp).apply()
    }

    /** همهٔ داده‌ها را می‌فرستد و پیشرفت را در [state] گزارش می‌کند؛ خطا در [HandoffState.Failed] می‌نشیند. */
    suspend fun send() {
        if (state.value is HandoffState.Working) return
        try {
            _state.value = HandoffState.Working("آماده کردن…")
            val current = settings.current()
            val words = db.words().all().map { HandoffWord(it.term, it.replacement, it.createdAt) }
            val snippets = db.snippets().all().map { HandoffSnippet(it.cue, it.text, it.createdAt) }
            val apps = db.apps().all().filter { it.category != null }
                .map { HandoffApp(it.packageName, it.label, it.category) }
            val meetings = db.meetings().all().filter { it.status != MeetingStatus.RECORDING }
            // Missing or empty files are left out; their meetings still go in the bundle without
            // audio.
            val audio = meetings.associate { it.id to File(context.filesDir, it.audioPath) }
                .filterValues { it.isFile && it.length() > 0 }

            // ۱) فقط صداهایی که هنوز فرستاده نشده‌اند
            val links = HashMap<String, String>()
            for (id in audio.keys) sent.getString(id, null)?.let { links[id] = it }
            val remaining = audio.filterKeys { it !in links }
            var audioMissed = 0
            if (remaining.isNotEmpty()) {
                // نشانی‌های آپلود در دسته‌های ۲۰۰تایی گرفته می‌شوند.
                val issued = HashMap<String, UploadLink>()
                // For example, 450 pending ids make three requests (200, 200, 50); one failed
                // chunk aborts the whole send.
                for (chunk in remaining.keys.chunked(200)) issued += retrying { relay.handoffAudioLinks(chunk) }
                var i = 0
                for ((id, file) in remaining) {
                    _state.value = HandoffState.Working("فرستادن صدای جلسه‌ها (${++i} از ${remaining.size})…")
                    // An id with no issued link is counted as missed, and its meeting goes out
                    // with no audio key.
                    val link = issued[id] ?: run { audioMissed++; continue }
                    // A failed upload is only counted, so the text bundle is still sent.
                    runCatching { retrying { relay.upload(link.url, file) } }.getOrElse { audioMissed++; continue }
                    links[id] = link.key
                    // The key is saved per file at once, so a later failure in this run does not
                    // upload this file again.
                    sent.edit().putString(id, link.key).apply()
                }
            }

            // ۲) متن‌ها و فراداده‌ها
            _state.value = HandoffState.Working("فرستادن متن‌ها…")

            val meetingsOut = meetings.map {
                // خلاصهٔ نامعتبر نادیده گرفته می‌شود.
                val digest = it.digest.takeIf { d -> d.isNotBlank() }
                    ?.let { s -> runCatching { json.parseToJsonElement(s).jsonObject }.getOrNull() }
                HandoffMeeting(
                    it.id, it.title, it.lang, it.startedAt, it.durationMs, it.transcript,
                    digest, links[it.id],
                )
            }

            val bundle = HandoffBundle(
                version = BuildConfig.VERSION_NAME,
                words = words, snippets = snippets, apps = apps,
                tones = current.tones, meetings = meetingsOut,
            )
            retrying { relay.putHandoff(bundle) }
            // The meeting count includes meetings sent without audio.
            _state.value = HandoffState.Done(words.size, snippets.size, meetings.size, audioMissed)
        } catch (e: Exception) {
            _state.value = HandoffState.Failed(e.message ?: e.javaClass.simpleName)
        }
    }

    /**
     * تا چهار بار با فاصلهٔ دوبرابرشونده (از ۳ ثانیه) تلاش می‌کند. فقط قطعی‌های شبکه
     * تکرار می‌شوند؛ پاسخ خود سرویس ([RelayException] غیرقابل‌تکرار) بی‌درنگ بالا می‌رود.
     */
    private suspend fun <T> retrying(block: suspend () -> T): T {
        // Four attempts in all: three guarded tries waiting 3, 6 and 12 seconds (21 s total), then
        // a last unguarded try whose exception reaches the caller.
        var backoff = 3_000L
        repeat(3) {
            try {
                return block()
            } catch (e: IOException) {
                // A non-retryable RelayException is rethrown at once, and exceptions other than
                // IOException are never caught here.
                if (e is RelayException && !e.retryable) throw e
                _state.value = HandoffState.Working("اتصال قطع شد، دوباره…")
                delay(backoff)
                backoff *= 2
            }
        }
        return block()
    }
}
