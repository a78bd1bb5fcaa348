package ir.torvoro.nevisa.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A recorded meeting, with its audio file and processing state.
 *
 * @param id         primary key
 * @param title      user-visible label, empty by default
 * @param lang       language code, "fa" by default
 * @param startedAt  recording start
 * @param durationMs how long the recording ran
 * @param audioPath  path to the recorded audio
 * @param status     one of MeetingStatus
 * @param jobId      processing job id (null if none)
 * @param error      last error message (null if none)
 * @param transcript transcript text (empty until set)
 * @param digest     extracted summary text (empty until set)
 */
@Entity(tableName = "meetings")
data class MeetingEntity(
    @PrimaryKey val id: String,
    val title: String = "",
    val lang: String = "fa",
    val startedAt: Long,
    val durationMs: Long = 0L,
    val audioPath: String,
    val status: String = MeetingStatus.RECORDING,
    val jobId: String? = null,
    val error: String? = null,
    val transcript: String = "",
    val digest: String = "",
    val createdAt: Long,
    val updatedAt: Long,
)
