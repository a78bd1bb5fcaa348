/*
 * Runs whole dictations through the app graph and checks both what is typed and what reaches the
 * relay. In the first test, a stored snippet, a stored word and a raw tone for chat shape the
 * typed text, and the request carries the style, kind, language, prior text, dictionary and
 * snippet cues. In the second test, a recording file holding only a few bytes of text ends at Idle
 * with no request. A spoken recording made while signed out ends in Failed, and nothing is sent.
 */
package ir.torvoro.nevisa.dictation

import ir.torvoro.nevisa.TestApp
import ir.torvoro.nevisa.data.SnippetEntity
import ir.torvoro.nevisa.data.WordEntity
import ir.torvoro.nevisa.recordingFile
import ir.torvoro.nevisa.speak
import ir.torvoro.nevisa.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DictationTest {
    @Test
    fun speechBecomesTextWithTheCategorysToneSnippetsAndWords() = TestApp().use { t ->
        val g = t.graph
        runBlocking {
            g.db.snippets().upsert(SnippetEntity("s1", "آدرس دفتر", "تهران، خیابان آزادی، پلاک ۱", 1))
            g.db.words().upsert(WordEntity("w1", "اکسل", "Excel", 2))
            // Chat is given the raw tone, so the request's style is expected to be "raw" and not
            // the category's default.
            g.settings.update { it.copy(tones = mapOf(Category.CHAT.key to Tone.RAW.key)) }
        }
        val typed = mutableListOf<String>()
        // The callback gets each finished text, and the test collects it in typed for the checks
        // below.
        g.dictation.start(Target(Category.CHAT)) { typed += it }
        assertTrue(g.dictation.state.value is DictationState.Recording)
        speak(g.dictation.recordingFile(), "فایل اکسل را به آدرس دفتر بفرست")
        // The argument to stop is the text already in the field, and it reaches the relay as
        // "context".
        g.dictation.stop("متن قبلی")
        waitUntil("the text") { typed.isNotEmpty() }

        // Both replacements apply in one pass: اکسل becomes Excel, and the cue آدرس دفتر becomes
        // the snippet's full text.
        assertEquals(listOf("فایل Excel را به تهران، خیابان آزادی، پلاک ۱ بفرست"), typed)
        // Done holds the typed text, the raw transcript and an elapsed time, and that time is
        // zeroed so the comparison does not vary between runs.
        assertEquals(DictationState.Done(typed[0], "فایل اکسل را به آدرس دفتر بفرست", 0), (g.dictation.state.value as DictationState.Done).copy(ms = 0))
        val sent = t.relay.dictations.single()
        assertEquals(listOf("raw", "chat", "fa", "متن قبلی"), listOf(sent["style"], sent["kind"], sent["lang"], sent["context"]))
        // Words go out as term and replacement pairs, while snippets go out as their cues only,
        // without their text.
        assertEquals("""[{"term":"اکسل","replacement":"Excel"}]""" to """["آدرس دفتر"]""", sent["dictionary"] to sent["snippets"])
    }

    @Test
    fun aShortRecordingReturnsQuietlyAndASignedOutOneFails() = TestApp(signIn = false).use { t ->
        val g = t.graph
        g.dictation.start(Target(Category.EMAIL)) { }
        g.dictation.recordingFile().writeText("کوتاه")
        g.dictation.stop(null)
        // No wait is needed here, because the short recording has already ended at Idle by the
        // time stop returns.
        assertEquals(DictationState.Idle, g.dictation.state.value)

        g.dictation.start(Target(Category.EMAIL)) { }
        speak(g.dictation.recordingFile(), "سلام")
        g.dictation.stop(null)
        waitUntil("the failure") { g.dictation.state.value is DictationState.Failed }
        // Being signed out surfaces as a Failed state that carries the sign-in message.
        assertEquals(DictationState.Failed("ابتدا وارد حساب شوید", true), g.dictation.state.value)
        // The failure happens before any dictation request is sent.
        assertEquals(0, t.relay.dictations.size)
    }
}
