/*
 * Room access to the meetings table by string id. It offers single-row reads and observation,
 * upsert, delete, and queries filtered by status. unfinished covers 'pending' and 'processing' as
 * well as 'recording'. observeAll streams every meeting with the newest createdAt first.
 */
package ir.torvoro.nevisa.data

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface MeetingDao {
    @Query("SELECT * FROM meetings WHERE id = :id") suspend fun get(id: String): MeetingEntity?
    // نشست‌هایی که هنوز در حالت ضبط‌اند.
    @Query("SELECT * FROM meetings WHERE status = 'recording'") suspend fun recording(): List<MeetingEntity>
    @Upsert suspend fun upsert(meeting: MeetingEntity)
    @Query("SELECT * FROM meetings ORDER BY createdAt DESC") fun observeAll(): Flow<List<MeetingEntity>>
    @Query("SELECT * FROM meetings") suspend fun all(): List<MeetingEntity>

    // نشست‌هایی که هنوز به پایان نرسیده‌اند (ضبط، در صف یا در حال پردازش).
    @Query(
        "SELECT * FROM meetings WHERE status IN ('recording','pending','processing')",
    )
    suspend fun unfinished(): List<MeetingEntity>
    /**
     * Emits null while no row has this id, including after that row is deleted.
     */
    @Query("SELECT * FROM meetings WHERE id = :id") fun observe(id: String): Flow<MeetingEntity?>
    @Query("DELETE FROM meetings WHERE id = :id") suspend fun delete(id: String)
}
