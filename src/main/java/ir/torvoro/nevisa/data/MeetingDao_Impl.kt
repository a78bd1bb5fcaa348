package ir.torvoro.nevisa.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Room implementation of MeetingDao. The table's column is `status` and holds MeetingStatus
 * values, which are bound as parameters.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class MeetingDao_Impl(
  __db: RoomDatabase,
) : MeetingDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfMeetingEntity: EntityUpsertAdapter<MeetingEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfMeetingEntity = EntityUpsertAdapter<MeetingEntity>(object : EntityInsertAdapter<MeetingEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `meetings` (`id`,`title`,`lang`,`startedAt`,`durationMs`,`audioPath`,`status`,`jobId`,`error`,`transcript`,`digest`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: MeetingEntity) {
        __bind(statement, entity)
      }
    }, object : EntityDeleteOrUpdateAdapter<MeetingEntity>() {
      protected override fun createQuery(): String = "UPDATE `meetings` SET `id` = ?,`title` = ?,`lang` = ?,`startedAt` = ?,`durationMs` = ?,`audioPath` = ?,`status` = ?,`jobId` = ?,`error` = ?,`transcript` = ?,`digest` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: MeetingEntity) {
        __bind(statement, entity)
        statement.bindText(14, entity.id)
      }
    })
  }

  /** Binds the thirteen columns in table order; jobId and error are the nullable ones. */
  private fun __bind(statement: SQLiteStatement, entity: MeetingEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.title)
    statement.bindText(3, entity.lang)
    statement.bindLong(4, entity.startedAt)
    statement.bindLong(5, entity.durationMs)
    statement.bindText(6, entity.audioPath)
    statement.bindText(7, entity.status)
    val _tmpJobId: String? = entity.jobId
    if (_tmpJobId == null) {
      statement.bindNull(8)
    } else {
      statement.bindText(8, _tmpJobId)
    }
    val _tmpError: String? = entity.error
    if (_tmpError == null) {
      statement.bindNull(9)
    } else {
      statement.bindText(9, _tmpError)
    }
    statement.bindText(10, entity.transcript)
    statement.bindText(11, entity.digest)
    statement.bindLong(12, entity.createdAt)
    statement.bindLong(13, entity.updatedAt)
  }

  /** Reads every row the statement yields, columns looked up by name. */
  private fun __readAll(_stmt: SQLiteStatement): MutableList<MeetingEntity> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
    val _columnIndexOfLang: Int = getColumnIndexOrThrow(_stmt, "lang")
    val _columnIndexOfStartedAt: Int = getColumnIndexOrThrow(_stmt, "startedAt")
    val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
    val _columnIndexOfAudioPath: Int = getColumnIndexOrThrow(_stmt, "audioPath")
    val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
    val _columnIndexOfJobId: Int = getColumnIndexOrThrow(_stmt, "jobId")
    val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
    val _columnIndexOfTranscript: Int = getColumnIndexOrThrow(_stmt, "transcript")
    val _columnIndexOfDigest: Int = getColumnIndexOrThrow(_stmt, "digest")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _result: MutableList<MeetingEntity> = mutableListOf()
    while (_stmt.step()) {
      val _tmpJobId: String? = if (_stmt.isNull(_columnIndexOfJobId)) null else _stmt.getText(_columnIndexOfJobId)
      val _tmpError: String? = if (_stmt.isNull(_columnIndexOfError)) null else _stmt.getText(_columnIndexOfError)
      _result.add(MeetingEntity(_stmt.getText(_columnIndexOfId), _stmt.getText(_columnIndexOfTitle), _stmt.getText(_columnIndexOfLang), _stmt.getLong(_columnIndexOfStartedAt), _stmt.getLong(_columnIndexOfDurationMs), _stmt.getText(_columnIndexOfAudioPath), _stmt.getText(_columnIndexOfStatus), _tmpJobId, _tmpError, _stmt.getText(_columnIndexOfTranscript), _stmt.getText(_columnIndexOfDigest), _stmt.getLong(_columnIndexOfCreatedAt), _stmt.getLong(_columnIndexOfUpdatedAt)))
    }
    return _result
  }

  /** Prepares the query, binds its text arguments in order, and reads all rows. */
  private fun __query(_connection: SQLiteConnection, _sql: String, vararg _args: String): MutableList<MeetingEntity> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _args.forEachIndexed { _i, _arg -> _stmt.bindText(_i + 1, _arg) }
      return __readAll(_stmt)
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun `get`(id: String): MeetingEntity? = performSuspending(__db, true, false) { _connection ->
    __query(_connection, "SELECT * FROM meetings WHERE id = ?", id).firstOrNull()
  }

  public override suspend fun recording(): List<MeetingEntity> = performSuspending(__db, true, false) { _connection ->
    __query(_connection, "SELECT * FROM meetings WHERE status = ?", MeetingStatus.RECORDING)
  }

  public override suspend fun upsert(meeting: MeetingEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfMeetingEntity.upsert(_connection, meeting)
  }

  public override fun observeAll(): Flow<List<MeetingEntity>> = createFlow(__db, false, arrayOf("meetings")) { _connection ->
    __query(_connection, "SELECT * FROM meetings ORDER BY createdAt DESC")
  }

  public override suspend fun all(): List<MeetingEntity> = performSuspending(__db, true, false) { _connection ->
    __query(_connection, "SELECT * FROM meetings")
  }

  public override suspend fun unfinished(): List<MeetingEntity> = performSuspending(__db, true, false) { _connection ->
    __query(_connection, "SELECT * FROM meetings WHERE status IN (?,?,?)", MeetingStatus.RECORDING, MeetingStatus.PENDING, MeetingStatus.PROCESSING)
  }

  public override fun observe(id: String): Flow<MeetingEntity?> = createFlow(__db, false, arrayOf("meetings")) { _connection ->
    __query(_connection, "SELECT * FROM meetings WHERE id = ?", id).firstOrNull()
  }

  public override suspend fun delete(id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM meetings WHERE id = ?")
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
