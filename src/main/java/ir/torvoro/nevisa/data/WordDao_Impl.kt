/*
 * Stores and reads dictionary entries in the `dictionary` table through the RoomDatabase passed to
 * the constructor. Writes go through upsert and delete, each run as a suspending call inside a
 * transaction. Reads either return a one-off list, oldest first, or a Flow that re-queries, newest
 * first, whenever the `dictionary` table changes. Both read paths map rows to WordEntity the same
 * way: they look columns up by name and close each prepared statement in a finally block.
 */
package ir.torvoro.nevisa.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "REDUNDANT_PROJECTION")
public class WordDao_Impl(
  __db: RoomDatabase,
) : WordDao {
  private val db: RoomDatabase

  /**
   * Pairs an insert with an update. Upsert tries the INSERT first; if that fails on a primary-key
   * or unique conflict, it runs the UPDATE for the same entity, so an existing id is overwritten
   * rather than duplicated.
   */
  private val __upsertAdapterOfWordEntity: EntityUpsertAdapter<WordEntity>
  init {
    this.db = __db
    this.__upsertAdapterOfWordEntity = EntityUpsertAdapter<WordEntity>(object : EntityInsertAdapter<WordEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `dictionary` (`id`,`term`,`replacement`,`createdAt`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: WordEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.term)
        statement.bindText(3, entity.replacement)
        statement.bindLong(4, entity.createdAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<WordEntity>() {
      protected override fun createQuery(): String = "UPDATE `dictionary` SET `id` = ?,`term` = ?,`replacement` = ?,`createdAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: WordEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.term)
        statement.bindText(3, entity.replacement)
        statement.bindLong(4, entity.createdAt)
        // The id is bound twice, once as the new value and once in WHERE, so the UPDATE targets
        // the row with this entity's id. Position 5 must match the final ? of the query.
        statement.bindText(5, entity.id)
      }
    })
  }

  public override suspend fun upsert(word: WordEntity) {
    // The arguments mean not read-only and in a transaction, so the insert-then-update pair runs
    // atomically.
    performSuspending(db, false, true) { _connection ->
      __upsertAdapterOfWordEntity.upsert(_connection, word)
    }
  }

  public override fun observeAll(): Flow<List<WordEntity>> {
    val _sql: String = "SELECT * FROM dictionary ORDER BY createdAt DESC"
    // The Flow re-runs the block each time Room marks the `dictionary` table invalidated, for
    // example after upsert or delete. The false means the query is not wrapped in a transaction.
    return createFlow(db, false, arrayOf("dictionary")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are found by name, so the mapping does not depend on the order in which SELECT *
        // returns them. A missing column throws rather than reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTerm: Int = getColumnIndexOrThrow(_stmt, "term")
        val _columnIndexOfReplacement: Int = getColumnIndexOrThrow(_stmt, "replacement")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<WordEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: WordEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTerm: String
          _tmpTerm = _stmt.getText(_columnIndexOfTerm)
          val _tmpReplacement: String
          _tmpReplacement = _stmt.getText(_columnIndexOfReplacement)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = WordEntity(_tmpId,_tmpTerm,_tmpReplacement,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun all(): List<WordEntity> {
    // Ascending order, the reverse of observeAll, so the oldest entry comes first.
    val _sql: String = "SELECT * FROM dictionary ORDER BY createdAt"
    // Read-only and outside a transaction; an empty table gives an empty list.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTerm: Int = getColumnIndexOrThrow(_stmt, "term")
        val _columnIndexOfReplacement: Int = getColumnIndexOrThrow(_stmt, "replacement")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<WordEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: WordEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTerm: String
          _tmpTerm = _stmt.getText(_columnIndexOfTerm)
          val _tmpReplacement: String
          _tmpReplacement = _stmt.getText(_columnIndexOfReplacement)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = WordEntity(_tmpId,_tmpTerm,_tmpReplacement,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun delete(id: String) {
    val _sql: String = "DELETE FROM dictionary WHERE id = ?"
    // Deleting an id that is not present matches no row and returns without error.
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column maps directly to String or Long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
