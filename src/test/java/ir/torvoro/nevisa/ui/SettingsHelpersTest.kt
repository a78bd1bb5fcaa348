/*
 * Calls the settings helpers directly with Compose state holders in place of a screen.
 * deviceLoginAndStore is tried with a wrong password, which should toast and stay signed out, and
 * then with the right one. The right one should store the sign-in and a label, clear the password,
 * reset busy and make credit calls work; clearCredentials then undoes all of that. sendHandoff
 * should upload a meeting's audio once and send a JSON bundle of words, snippets and meetings that
 * names the audio by key.
 */
package ir.torvoro.nevisa.ui

import androidx.compose.runtime.mutableStateOf
import ir.torvoro.nevisa.TestApp
import ir.torvoro.nevisa.data.MeetingEntity
import ir.torvoro.nevisa.data.MeetingStatus
import ir.torvoro.nevisa.data.SnippetEntity
import ir.torvoro.nevisa.data.WordEntity
import ir.torvoro.nevisa.handoff.HandoffState
import ir.torvoro.nevisa.net.Credit
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsHelpersTest {
    @Test
    fun signInStoresTheDeviceTokenAndAWrongPasswordSaysSo() = TestApp(signIn = false).use { t ->
        val account = mutableStateOf(" ${TestApp.ACCOUNT} ")
        val password = mutableStateOf("wrong")
        // busy starts true so the checks can prove the helper resets it after both failure and
        // success.
        val busy = mutableStateOf(true)
        runBlocking { deviceLoginAndStore(t.graph, account, password, t.app, busy) }
        assertEquals("حساب یا رمز اشتباه است", ShadowToast.getTextOfLatestToast())
        assertFalse(busy.value || runBlocking { t.graph.settings.current().signedIn })

        password.value = TestApp.PASSWORD
        busy.value = true
        runBlocking { deviceLoginAndStore(t.graph, account, password, t.app, busy) }
        val s = runBlocking { t.graph.settings.current() }
        // After success, the label is "robolectric نویسا", the password field is emptied and busy
        // is false.
        assertEquals(listOf(true, "robolectric نویسا", "", false), listOf(s.signedIn, s.label, password.value, busy.value))
        // With the stored token, credit calls go through and report unlimited credit.
        assertEquals(Credit(known = true, unlimited = true, spentToday = 0), runBlocking { t.graph.relay.credit() })

        val credit = mutableStateOf<Credit?>(Credit())
        // clearCredentials signs out, empties the label and sets the credit state to null.
        runBlocking { clearCredentials(t.graph, credit) }
        assertEquals(Triple(false, "", null), runBlocking { t.graph.settings.current() }.let { Triple(it.signedIn, it.label, credit.value) })
    }

    @Test
    fun aHandoffUploadsAMeetingsAudioOnceAndSendsTheBundle() = TestApp().use { t ->
        val g = t.graph
        // The file sits at the audioPath given in the meeting row below, so the handoff can find
        // it.
        val audio = File(t.app.filesDir, "meetings/m1.aac").apply { parentFile!!.mkdirs(); writeText("صدای جلسه") }
        runBlocking {
            g.db.words().upsert(WordEntity("w1", "اکسل", "Excel", 1))
            g.db.snippets().upsert(SnippetEntity("s1", "امضا", "با احترام، سارا", 2))
            g.db.meetings().upsert(
                MeetingEntity(id = "m1", title = "هفتگی", startedAt = 5, audioPath = "meetings/m1.aac", status = MeetingStatus.DONE,
                    transcript = "متن", digest = """{"summary":"خلاصه"}""", createdAt = 5, updatedAt = 6),
            )
            sendHandoff(g)
        }
        assertEquals(HandoffState.Done(1, 1, 1, 0), g.handoff.state.value)
        // The upload is keyed by meeting id, and its bytes equal the file's content.
        assertEquals("صدای جلسه", String(t.relay.uploads.getValue("m1")))
        val bundle = Json.parseToJsonElement(t.relay.bundle!!).jsonObject
        val meeting = bundle.getValue("meetings").jsonArray.single().jsonObject
        assertEquals(
            listOf("0.2.5", "Excel", "audio/m1", "خلاصه"),
            listOf(bundle.getValue("version"), bundle.getValue("words").jsonArray[0].jsonObject.getValue("replacement"),
                meeting.getValue("audioKey"), meeting.getValue("digest").jsonObject.getValue("summary")).map { it.jsonPrimitive.content },
        )

        // Sent again, the audio is not uploaded twice; the bundle still names it.
        t.relay.uploads.clear()
        runBlocking { sendHandoff(g) }
        assertTrue(t.relay.uploads.isEmpty())
        // The repeated bundle still names the audio key, and the local audio file is kept.
        assertTrue(t.relay.bundle!!.contains("audio/m1") && audio.exists())
    }
}
