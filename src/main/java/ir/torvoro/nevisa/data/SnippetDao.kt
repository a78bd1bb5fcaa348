/*
 * Room access to the snippets table: an observable list sorted by cue, an unsorted one-shot read,
 * an upsert that replaces any row with the same primary key, and delete by id.
 */
package ir.torvoro.nevisa.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SnippetDao {
    @Query("SELECT * FROM snippets ORDER BY cue")
    fun observeAll(): Flow<List<SnippetEntity>>

    @Query("SELECT * FROM snippets")
    suspend fun all(): List<SnippetEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(snippet: SnippetEntity)

    @Query("DELETE FROM snippets WHERE id = :id")
    suspend fun delete(id: String)
}
