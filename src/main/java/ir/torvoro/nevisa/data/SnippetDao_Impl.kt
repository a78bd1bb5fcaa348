package ir.torvoro.nevisa.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Room implementation of SnippetDao. It must match the queries and SnippetEntity columns.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class SnippetDao_Impl(
  __db: RoomDatabase,
) : SnippetDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfSnippetEntity: EntityInsertAdapter<SnippetEntity>
  init {
    this.__db = __db
    // OR REPLACE: a snippet with an existing id overwrites the stored row.
    this.__insertAdapterOfSnippetEntity = object : EntityInsertAdapter<SnippetEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `snippets` (`id`,`cue`,`text`,`createdAt`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SnippetEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.cue)
        statement.bindText(3, entity.text)
        statement.bindLong(4, entity.createdAt)
      }
    }
  }

  private fun __readAll(_connection: SQLiteConnection, _sql: String): List<SnippetEntity> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfCue: Int = getColumnIndexOrThrow(_stmt, "cue")
      val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
      val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
      val _result: MutableList<SnippetEntity> = mutableListOf()
      while (_stmt.step()) {
        _result.add(SnippetEntity(_stmt.getText(_columnIndexOfId), _stmt.getText(_columnIndexOfCue), _stmt.getText(_columnIndexOfText), _stmt.getLong(_columnIndexOfCreatedAt)))
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  public override fun observeAll(): Flow<List<SnippetEntity>> = createFlow(__db, false, arrayOf("snippets")) { _connection ->
    __readAll(_connection, "SELECT * FROM snippets ORDER BY cue")
  }

  public override suspend fun all(): List<SnippetEntity> = performSuspending(__db, true, false) { _connection ->
    __readAll(_connection, "SELECT * FROM snippets")
  }

  public override suspend fun upsert(snippet: SnippetEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSnippetEntity.insert(_connection, snippet)
  }

  public override suspend fun delete(id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM snippets WHERE id = ?")
    try {
      _stmt.bindText(1, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
