/*
 * Runs each meeting from on-device recording to a finished transcript and digest stored in the
 * database. start creates the meeting row and begins capture, and stop ends capture, marks the row
 * PENDING and hands its id to follow. follow runs one coroutine per meeting id, tracked in
 * followers. That coroutine uploads the audio once, saves the returned jobId, and then polls the
 * relay until the job is done or failed, writing each outcome back to the row. A single Mutex
 * covers the relay work of every meeting, so only one meeting submits or polls at a time. resume
 * re-arms rows that a process restart left behind.
 */
package ir.torvoro.nevisa.meetings

import android.content.Context
import ir.torvoro.nevisa.audio.MeetingService
import ir.torvoro.nevisa.audio.Recorder
import ir.torvoro.nevisa.data.MeetingEntity
import ir.torvoro.nevisa.data.MeetingStatus
import ir.torvoro.nevisa.data.NevisaDb
import ir.torvoro.nevisa.data.SettingsStore
import ir.torvoro.nevisa.net.Relay
import ir.torvoro.nevisa.net.RelayException
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Owns the meeting lifecycle: record on-device → (user taps Stop) → ship to
 * the relay → poll until done.
 */
class Meetings(
    private val context: Context,
    private val db: NevisaDb,
    private val settings: SettingsStore,
    private val relay: Relay,
    private val scope: CoroutineScope,
) {
    private val recorder = Recorder(context, scope)
    /**
     * Passes through the recorder's live input level.
     */
    val level: StateFlow<Float> = recorder.level

    /**
     * Set only after capture has really started and cleared in stop; stop uses it to tell whether
     * a recording is running.
     */
    private val _recording = MutableStateFlow<RecordingState?>(null)
    val recording: StateFlow<RecordingState?> = _recording

    /**
     * Unknown keys are ignored, so extra fields in the relay result or in a stored digest do not
     * make decoding fail.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private val lock = Mutex()
    /**
     * Maps meeting id to its polling Job; follow reads it to avoid starting a second poller for
     * the same id.
     */
    private val followers = HashMap<String, Job>()

    fun isRecording() = recorder.isRecording

    /**
     * Creates the folder on every call, so it exists before the recorder writes into it.
     */
    fun dir(): File {
        val d = File(context.filesDir, "meetings")
        d.mkdirs()
        return d
    }

    /**
     * audioPath is stored relative to filesDir, for example "meetings/<id>.aac", so this resolves
     * to the same file that start hands to the recorder.
     */
    fun file(m: MeetingEntity): File = File(context.filesDir, m.audioPath)

    /** Starts capturing a new meeting. */
    suspend fun start(title: String): MeetingEntity {
        // Only one capture may run at a time; error() throws an IllegalStateException.
        if (recorder.isRecording) error("یک جلسه در حال ضبط است")
        val id = UUID.randomUUID().toString()
        val now = System.currentTimeMillis()
        val out = File(dir(), "$id.aac")
        val st = settings.current()
        val meeting = MeetingEntity(
            id = id,
            title = title.trim(),
            lang = st.meetingLang,
            createdAt = now,
            audioPath = "meetings/$id.aac",
            startedAt = now,
            updatedAt = now,
        )
        // The row is written before capture begins. If the recorder throws, the service is stopped
        // and the row is deleted before the exception is rethrown, so no stray row is left.
        db.meetings().upsert(meeting)
        MeetingService.start(context)
        try {
            recorder.start(out)
        } catch (e: Exception) {
            MeetingService.stop(context)
            db.meetings().delete(id)
            throw e
        }
        // Reached only when recorder.start returned normally.
        _recording.value = RecordingState(id, now)
        return meeting
    }

    fun elapsedMs(): Long = recorder.positionMs()

    /** Stops capture and hands the meeting to the relay for processing. */
    suspend fun stop(): MeetingEntity? {
        // Returns null when nothing is recording, so extra calls do nothing.
        val rec = _recording.value ?: return null
        // The position is read before recorder.stop() and stored as durationMs.
        val dur = recorder.positionMs()
        recorder.stop()
        MeetingService.stop(context)
        _recording.value = null
        // If the row was deleted during capture, the recorder is still stopped and the method
        // returns null.
        val m = db.meetings().get(rec.id) ?: return null
        val done = m.copy(
            status = MeetingStatus.PENDING,
            durationMs = dur,
            updatedAt = System.currentTimeMillis(),
        )
        db.meetings().upsert(done)
        // Starts the upload and poll loop for the finished meeting.
        follow(done.id)
        return done
    }

    /**
     * Recovery: interrupted recordings with enough audio on disk become
     * pending jobs (the rest are dropped), and every unfinished meeting is
     * followed again.
     */
    fun resume() {
        scope.launch {
            for (m in db.meetings().recording()) {
                val f = file(m)
                // Files of 4,000 bytes or less are deleted together with their row; larger ones
                // become PENDING and are picked up by the loop below.
                if (f.length() > 4_000L) {
                    db.meetings().upsert(
                        m.copy(
                            status = MeetingStatus.PENDING,
                            updatedAt = System.currentTimeMillis(),
                        ),
                    )
                } else {
                    f.delete()
                    db.meetings().delete(m.id)
                }
            }
            // follow skips ids that already have an active poller, so overlapping calls do not
            // start duplicate loops.
            for (m in db.meetings().unfinished()) follow(m.id)
        }
    }

    /** Re-arms a failed/stuck meeting and follows it again. */
    fun retry(id: String) {
        scope.launch {
            // Status is reset so the poller doesn't exit at once on "failed"; jobId is cleared, so
            // the audio is submitted again rather than the failed job polled.
            db.meetings().get(id)?.let {
                db.meetings().upsert(
                    it.copy(
                        status = MeetingStatus.PENDING,
                        jobId = null,
                        error = null,
                        updatedAt = System.currentTimeMillis(),
                    ),
                )
            }
            // If a poller for this id is still active, follow returns at once. That loop reads the
            // reset row on its next pass, sees jobId null and submits again.
            follow(id)
        }
    }

    suspend fun delete(id: String) {
        // The poller is cancelled before the row goes away. Otherwise its next read would find no
        // row and it would end by itself.
        followers.remove(id)?.cancel()
        db.meetings().get(id)?.let { file(it).delete() }
        db.meetings().delete(id)
    }

    /**
     * Trimmed like the title in start. The poller reads the row again before each write, so a
     * rename made during processing is kept.
     */
    suspend fun rename(id: String, title: String) {
        db.meetings().get(id)?.let {
            db.meetings().upsert(it.copy(title = title.trim(), updatedAt = System.currentTimeMillis()))
        }
    }

    /** Decodes the stored digest; null when blank or undecodable. */
    fun digest(m: MeetingEntity): Digest? =
        m.digest.takeIf { it.isNotBlank() }?.let { runCatching { json.decodeFromString<Digest>(it) }.getOrNull() }

    private fun follow(id: String) {
        val existing = followers[id]
        // A finished or cancelled Job is replaced; an active one means this id is already being
        // followed.
        if (existing != null && existing.isActive) return
        followers[id] = scope.launch {
            var backoff = 0
            while (true) {
                // A deleted row or a final status ends the loop. This check runs outside the lock,
                // so a finished meeting never waits for it.
                val m = db.meetings().get(id) ?: return@launch
                if (m.status == MeetingStatus.DONE || m.status == MeetingStatus.FAILED) return@launch
                try {
                    lock.withLock {
                        // The row is read again under the lock because another call may have
                        // changed it while this coroutine waited.
                        val cur = db.meetings().get(id) ?: return@launch
                        var jobId = cur.jobId
                        if (jobId == null) {
                            // jobId is saved right after submit, so later loops and restarts poll
                            // this job instead of uploading again. The row is read again after the
                            // upload, so a rename made meanwhile is kept.
                            val submitted = relay.submitMeeting(file(cur), cur.lang, cur.title, id)
                            db.meetings().upsert(
                                (db.meetings().get(id) ?: return@launch).copy(
                                    status = MeetingStatus.PROCESSING,
                                    jobId = submitted.id,
                                    updatedAt = System.currentTimeMillis(),
                                ),
                            )
                            jobId = submitted.id
                        }

                        // The job is polled in the same pass as the upload, so a fresh submit is
                        // checked at once.
                        val dto = relay.job(jobId)
                        // Any status other than "done" or "failed" counts as still running and
                        // falls through to the 2-second wait.
                        when (dto.status) {
                            "done" -> {
                                // A missing or undecodable result becomes an empty Digest(), so
                                // the meeting still ends as DONE. The transcript goes to its own
                                // column, and the stored digest JSON has its transcript blanked so
                                // the text is not kept twice. A title from the relay is used only
                                // when the user's title is blank.
                                val digest = dto.result
                                    ?.let { runCatching { json.decodeFromString<Digest>(it.toString()) }.getOrNull() }
                                    ?: Digest()
                                db.meetings().get(id)?.let {
                                    db.meetings().upsert(
                                        it.copy(
                                            status = MeetingStatus.DONE,
                                            transcript = digest.transcript,
                                            digest = json.encodeToString(digest.copy(transcript = "")),
                                            title = it.title.ifBlank { digest.title },
                                            error = null,
                                            updatedAt = System.currentTimeMillis(),
                                        ),
                                    )
                                }
                                return@launch
                            }
                            "failed" -> {
                                // Uses the relay's error message when there is one, otherwise a
                                // fixed message.
                                db.meetings().get(id)?.let {
                                    db.meetings().upsert(
                                        it.copy(
                                            status = MeetingStatus.FAILED,
                                            error = dto.error?.message ?: "پردازش نشد",
                                            updatedAt = System.currentTimeMillis(),
                                        ),
                                    )
                                }
                                return@launch
                            }
                        }
                    }
                    // Still running: poll again soon
                    backoff = 0
                } catch (e: RelayException) {
                    // Setup errors and non-retryable relay errors both mark the row FAILED with
                    // the exception message and end the loop; retry is needed to run it again.
                    if (e.setup) {
                        db.meetings().get(id)?.let {
                            db.meetings().upsert(
                                it.copy(
                                    status = MeetingStatus.FAILED,
                                    error = e.message,
                                    updatedAt = System.currentTimeMillis(),
                                ),
                            )
                        }
                        return@launch
                    }
                    if (!e.retryable) {
                        db.meetings().get(id)?.let {
                            db.meetings().upsert(
                                it.copy(
                                    status = MeetingStatus.FAILED,
                                    error = e.message,
                                    updatedAt = System.currentTimeMillis(),
                                ),
                            )
                        }
                        return@launch
                    }
                    // Retryable relay errors and any other exception raise backoff. For example,
                    // three failures in a row give a 15 s wait, twelve or more give the 60 s cap,
                    // and one successful poll resets the wait to 2 s.
                    backoff++
                } catch (e: Exception) {
                    backoff++
                }
                // 2s between polls; after errors 5s per attempt, capped at a minute
                delay(if (backoff == 0) 2_000L else minOf(60_000L, backoff * 5_000L))
            }
        }
    }
}
