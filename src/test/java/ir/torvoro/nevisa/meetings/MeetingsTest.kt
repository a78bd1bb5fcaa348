/*
 * Follows a meeting through graph.meetings from start to its digest. Starting launches
 * MeetingService and stores a RECORDING row that becomes the current recording. Stopping hands the
 * audio to the relay, and the row's status is polled until DONE or FAILED. Other cases check that
 * a rename made mid-upload survives, that delete removes the row and the audio, and that a
 * signed-out failure keeps its message until a retry finishes it. The last test shows that rows
 * left behind with audio are recovered by resume.
 */
package ir.torvoro.nevisa.meetings

import ir.torvoro.nevisa.TestApp
import ir.torvoro.nevisa.audio.MeetingService
import ir.torvoro.nevisa.data.MeetingEntity
import ir.torvoro.nevisa.data.MeetingStatus
import ir.torvoro.nevisa.speak
import ir.torvoro.nevisa.waitUntil
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MeetingsTest {
    /**
     * Reads the row straight from the database, so it returns null once the meeting has been
     * deleted.
     */
    private fun TestApp.meeting(id: String) = runBlocking { graph.db.meetings().get(id) }

    /**
     * Runs a full start, speak and stop cycle, and returns the entity from start so callers can
     * poll its row by id.
     */
    private fun TestApp.record(title: String, said: String): MeetingEntity {
        val m = runBlocking { graph.meetings.start(title) }
        speak(graph.meetings.file(m), said)
        runBlocking { graph.meetings.stop() }
        return m
    }

    @Test
    fun aRecordedMeetingIsProcessedIntoItsDigest() = TestApp().use { t ->
        val m = runBlocking { t.graph.meetings.start(" جلسهٔ هفتگی ") }
        assertEquals(MeetingService::class.java.name, shadowOf(t.app).nextStartedService.component!!.className)
        // While recording, the row is marked RECORDING and meetings.recording holds that same
        // meeting.
        assertEquals(MeetingStatus.RECORDING to m.id, t.meeting(m.id)!!.status to t.graph.meetings.recording.value!!.id)
        // The title is trimmed when the meeting is created.
        assertEquals("جلسهٔ هفتگی", m.title)
        speak(t.graph.meetings.file(m), "بودجهٔ سال تصویب شد. علی گزارش را می‌فرستد.")
        // A rename made while the audio is still uploading outlives the upload.
        t.relay.onSubmit = { runBlocking { t.graph.meetings.rename(m.id, "بودجه ") } }
        runBlocking { t.graph.meetings.stop() }
        assertEquals(null, t.graph.meetings.recording.value)

        waitUntil("the digest") { t.meeting(m.id)!!.status == MeetingStatus.DONE }
        val done = t.meeting(m.id)!!
        assertEquals("بودجه" to "بودجهٔ سال تصویب شد. علی گزارش را می‌فرستد.", done.title to done.transcript)
        // digest parses the stored digest, and its summary is expected to be the first sentence of
        // the transcript.
        assertEquals("بودجهٔ سال تصویب شد.", t.graph.meetings.digest(done)!!.summary)

        runBlocking { t.graph.meetings.delete(m.id) }
        assertEquals(null, t.meeting(m.id))
        // Deleting a meeting also removes its audio file.
        assertFalse(t.graph.meetings.file(m).exists())
    }

    @Test
    fun aFailedMeetingKeepsWhyAndARetryFinishesIt() = TestApp(signIn = false).use { t ->
        val m = t.record("", "قرار شد نسخهٔ تازه هفتهٔ بعد منتشر شود.")
        waitUntil("the failure") { t.meeting(m.id)!!.status == MeetingStatus.FAILED }
        // The job was never accepted, so jobId stays null and only the error is kept.
        assertEquals("ابتدا وارد حساب شوید" to null, t.meeting(m.id)!!.let { it.error to it.jobId })

        runBlocking { t.signIn() }
        t.graph.meetings.retry(m.id)
        waitUntil("the retry") { t.meeting(m.id)!!.status == MeetingStatus.DONE }
        // A blank title takes the digest's.
        assertEquals("قرار شد نسخهٔ تازه" to null, t.meeting(m.id)!!.let { it.title to it.error })

        // The relay's own failure reaches the meeting too.
        val silent = t.record("سکوت", "")
        waitUntil("the relay's failure") { t.meeting(silent.id)!!.status == MeetingStatus.FAILED }
        assertEquals("No speech in the audio", t.meeting(silent.id)!!.error)
        // A retry sends the audio again as a new job, rather than polling the failed one.
        val failedJob = t.meeting(silent.id)!!.jobId!!
        t.graph.meetings.retry(silent.id)
        // The new job fails as well, because the audio is still silent; the check only proves a
        // different jobId replaced the failed one.
        waitUntil("the new job") { t.meeting(silent.id)!!.let { it.status == MeetingStatus.FAILED && it.jobId !in listOf(null, failedJob) } }
    }

    @Test
    fun recordingsCutOffByARestartAreRecovered() = TestApp().use { t ->
        val dao = t.graph.db.meetings()
        for ((id, said) in listOf("long" to "گفت‌وگوی بلند دربارهٔ طرح", "short" to "")) {
            // These rows are written directly, without start, as if the app had stopped while
            // recording. Their status is left at the entity's default.
            val m = MeetingEntity(id = id, startedAt = 1, audioPath = "meetings/$id.aac", createdAt = 1, updatedAt = 1)
            File(t.app.filesDir, "meetings").mkdirs()
            // The "short" meeting's file holds only a few bytes of text instead of speech.
            if (said.isEmpty()) t.graph.meetings.file(m).writeText("کم") else speak(t.graph.meetings.file(m), said)
            runBlocking { dao.upsert(m) }
        }
        t.graph.meetings.resume()
        // After resume, the spoken meeting is processed to DONE and the short one is deleted
        // outright.
        waitUntil("the recovery") { t.meeting("long")?.status == MeetingStatus.DONE && t.meeting("short") == null }
        assertEquals("گفت‌وگوی بلند دربارهٔ طرح", t.meeting("long")!!.transcript)
    }
}
