/*
 * Room access to the words table: an observable list sorted by word, an unsorted one-shot read, an
 * upsert that replaces a row with the same primary key, and delete by id.
 */
package ir.torvoro.nevisa.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface WordDao {
    @Query("SELECT * FROM words ORDER BY word")
    fun observeAll(): Flow<List<WordEntity>>

    @Query("SELECT * FROM words")
    suspend fun all(): List<WordEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(word: WordEntity)

    @Query("DELETE FROM words WHERE id = :id")
    suspend fun delete(id: String)
}
