/*
 * Room access to the apps table, keyed by package name. Rows are upserted, read one at a time or
 * all at once, or observed with the most recently used first.
 */
package ir.torvoro.nevisa.data

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao interface AppDao {
  @Upsert suspend fun upsert(app: AppEntity)
  @Query("SELECT * FROM apps ORDER BY lastUsedAt DESC") fun observeAll(): Flow<List<AppEntity>>
  @Query("SELECT * FROM apps") suspend fun all(): List<AppEntity>
  @Query("SELECT * FROM apps WHERE packageName = :pkg") suspend fun get(pkg: String): AppEntity?
}
