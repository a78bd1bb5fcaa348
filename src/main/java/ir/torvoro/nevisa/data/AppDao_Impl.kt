/*
 * Implements AppDao on a RoomDatabase. Upsert uses a paired INSERT and UPDATE keyed by
 * packageName. Each read prepares a statement, resolves column indexes by name, maps rows into
 * AppEntity, and closes the statement in a finally block. observeAll wraps its query in a Flow
 * that re-runs when the apps table changes, while all and get are one-shot suspending reads. Every
 * bind and read uses the column order packageName, label, category, lastUsedAt.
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

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class AppDao_Impl(
  __db: RoomDatabase,
) : AppDao {
  private val __db: RoomDatabase

  /**
   * Holds the insert/update pair used by upsert. It is built once in init, so every call reuses
   * the same SQL.
   */
  private val __upsertAdapterOfAppEntity: EntityUpsertAdapter<AppEntity>
  init {
    this.__db = __db
    // The insert is tried first. If it conflicts on the packageName primary key, the update
    // adapter rewrites the existing row instead.
    this.__upsertAdapterOfAppEntity = EntityUpsertAdapter<AppEntity>(object : EntityInsertAdapter<AppEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `apps` (`packageName`,`label`,`category`,`lastUsedAt`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AppEntity) {
        // Parameter indexes are 1-based and must match the column order written in createQuery.
        statement.bindText(1, entity.packageName)
        statement.bindText(2, entity.label)
        val _tmpCategory: String? = entity.category
        // category is the only nullable column, so a null value is bound explicitly as NULL rather
        // than as text.
        if (_tmpCategory == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpCategory)
        }
        statement.bindLong(4, entity.lastUsedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<AppEntity>() {
      protected override fun createQuery(): String = "UPDATE `apps` SET `packageName` = ?,`label` = ?,`category` = ?,`lastUsedAt` = ? WHERE `packageName` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: AppEntity) {
        statement.bindText(1, entity.packageName)
        statement.bindText(2, entity.label)
        val _tmpCategory: String? = entity.category
        if (_tmpCategory == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpCategory)
        }
        statement.bindLong(4, entity.lastUsedAt)
        // The fifth parameter fills the WHERE key. Because packageName is bound twice, the key
        // never changes: an entity with key 'a.b' updates only the row 'a.b'.
        statement.bindText(5, entity.packageName)
      }
    })
  }

  /**
   * Runs as a writable call inside a transaction, so the insert-or-update pair completes as one
   * unit.
   */
  public override suspend fun upsert(app: AppEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfAppEntity.upsert(_connection, app)
  }

  public override fun observeAll(): Flow<List<AppEntity>> {
    val _sql: String = "SELECT * FROM apps ORDER BY lastUsedAt DESC"
    // Watches the apps table and re-runs the block after each change to it, emitting a fresh list
    // ordered by lastUsedAt, newest first.
    return createFlow(__db, false, arrayOf("apps")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Looking up indexes by name makes the mapping independent of column order in SELECT *. A
        // missing column throws instead of reading the wrong field.
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfLastUsedAt: Int = getColumnIndexOrThrow(_stmt, "lastUsedAt")
        val _result: MutableList<AppEntity> = mutableListOf()
        // Each step advances one row. An empty table yields an empty list, not null.
        while (_stmt.step()) {
          val _item: AppEntity
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          val _tmpLastUsedAt: Long
          _tmpLastUsedAt = _stmt.getLong(_columnIndexOfLastUsedAt)
          _item = AppEntity(_tmpPackageName,_tmpLabel,_tmpCategory,_tmpLastUsedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun all(): List<AppEntity> {
    val _sql: String = "SELECT * FROM apps"
    // A read-only one-shot snapshot without a transaction. With no ORDER BY, row order is
    // unspecified.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfLastUsedAt: Int = getColumnIndexOrThrow(_stmt, "lastUsedAt")
        val _result: MutableList<AppEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AppEntity
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          val _tmpLastUsedAt: Long
          _tmpLastUsedAt = _stmt.getLong(_columnIndexOfLastUsedAt)
          _item = AppEntity(_tmpPackageName,_tmpLabel,_tmpCategory,_tmpLastUsedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun `get`(pkg: String): AppEntity? {
    val _sql: String = "SELECT * FROM apps WHERE packageName = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // pkg fills the single ? placeholder at index 1.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, pkg)
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfLastUsedAt: Int = getColumnIndexOrThrow(_stmt, "lastUsedAt")
        val _result: AppEntity?
        if (_stmt.step()) {
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          val _tmpLastUsedAt: Long
          _tmpLastUsedAt = _stmt.getLong(_columnIndexOfLastUsedAt)
          _result = AppEntity(_tmpPackageName,_tmpLabel,_tmpCategory,_tmpLastUsedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are needed, because every AppEntity field is a String, a nullable String
     * or a Long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
