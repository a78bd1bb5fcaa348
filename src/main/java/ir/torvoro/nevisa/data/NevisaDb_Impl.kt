package ir.torvoro.nevisa.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class NevisaDb_Impl : NevisaDb() {
  private val _meetingDao: Lazy<MeetingDao> = lazy {
    MeetingDao_Impl(this)
  }

  private val _wordDao: Lazy<WordDao> = lazy {
    WordDao_Impl(this)
  }

  private val _snippetDao: Lazy<SnippetDao> = lazy {
    SnippetDao_Impl(this)
  }

  private val _appDao: Lazy<AppDao> = lazy {
    AppDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2,
        "e0880d38f399e4bf613b8a010db4abe6", "bbacb95de169292acb5d7cb467d45709") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `meetings` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `lang` TEXT NOT NULL, `startedAt` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, `audioPath` TEXT NOT NULL, `status` TEXT NOT NULL, `jobId` TEXT, `error` TEXT, `transcript` TEXT NOT NULL, `digest` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `dictionary` (`id` TEXT NOT NULL, `term` TEXT NOT NULL, `replacement` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `snippets` (`id` TEXT NOT NULL, `cue` TEXT NOT NULL, `text` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `apps` (`packageName` TEXT NOT NULL, `label` TEXT NOT NULL, `category` TEXT, `lastUsedAt` INTEGER NOT NULL, PRIMARY KEY(`packageName`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e0880d38f399e4bf613b8a010db4abe6')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `meetings`")
        connection.execSQL("DROP TABLE IF EXISTS `dictionary`")
        connection.execSQL("DROP TABLE IF EXISTS `snippets`")
        connection.execSQL("DROP TABLE IF EXISTS `apps`")
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsMeetings: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMeetings.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMeetings.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMeetings.put("lang", TableInfo.Column("lang", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMeetings.put("startedAt", TableInfo.Column("startedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMeetings.put("durationMs", TableInfo.Column("durationMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMeetings.put("audioPath", TableInfo.Column("audioPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMeetings.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMeetings.put("jobId", TableInfo.Column("jobId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMeetings.put("error", TableInfo.Column("error", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMeetings.put("transcript", TableInfo.Column("transcript", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMeetings.put("digest", TableInfo.Column("digest", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMeetings.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMeetings.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMeetings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMeetings: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMeetings: TableInfo = TableInfo("meetings", _columnsMeetings, _foreignKeysMeetings, _indicesMeetings)
        val _existingMeetings: TableInfo = read(connection, "meetings")
        if (!_infoMeetings.equals(_existingMeetings)) {
          return ValidationResult(false, """
              |meetings(ir.torvoro.nevisa.data.MeetingEntity).
              | Expected:
              |""".trimMargin() + _infoMeetings + """
              |
              | Found:
              |""".trimMargin() + _existingMeetings)
        }
        val _columnsDictionary: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDictionary.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDictionary.put("term", TableInfo.Column("term", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDictionary.put("replacement", TableInfo.Column("replacement", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDictionary.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDictionary: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDictionary: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDictionary: TableInfo = TableInfo("dictionary", _columnsDictionary, _foreignKeysDictionary, _indicesDictionary)
        val _existingDictionary: TableInfo = read(connection, "dictionary")
        if (!_infoDictionary.equals(_existingDictionary)) {
          return ValidationResult(false, """
              |dictionary(ir.torvoro.nevisa.data.WordEntity).
              | Expected:
              |""".trimMargin() + _infoDictionary + """
              |
              | Found:
              |""".trimMargin() + _existingDictionary)
        }
        val _columnsSnippets: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSnippets.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSnippets.put("cue", TableInfo.Column("cue", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSnippets.put("text", TableInfo.Column("text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSnippets.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSnippets: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSnippets: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSnippets: TableInfo = TableInfo("snippets", _columnsSnippets, _foreignKeysSnippets, _indicesSnippets)
        val _existingSnippets: TableInfo = read(connection, "snippets")
        if (!_infoSnippets.equals(_existingSnippets)) {
          return ValidationResult(false, """
              |snippets(ir.torvoro.nevisa.data.SnippetEntity).
              | Expected:
              |""".trimMargin() + _infoSnippets + """
              |
              | Found:
              |""".trimMargin() + _existingSnippets)
        }
        val _columnsApps: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsApps.put("packageName", TableInfo.Column("packageName", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsApps.put("label", TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsApps.put("category", TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsApps.put("lastUsedAt", TableInfo.Column("lastUsedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysApps: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesApps: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoApps: TableInfo = TableInfo("apps", _columnsApps, _foreignKeysApps, _indicesApps)
        val _existingApps: TableInfo = read(connection, "apps")
        if (!_infoApps.equals(_existingApps)) {
          return ValidationResult(false, """
              |apps(ir.torvoro.nevisa.data.AppEntity).
              | Expected:
              |""".trimMargin() + _infoApps + """
              |
              | Found:
              |""".trimMargin() + _existingApps)
        }
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "meetings", "dictionary", "snippets", "apps")
  }

  public override fun clearAllTables() {
    super.performClear(false, "meetings", "dictionary", "snippets", "apps")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(MeetingDao::class, MeetingDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(WordDao::class, WordDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SnippetDao::class, SnippetDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AppDao::class, AppDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    _autoMigrations.add(NevisaDb_AutoMigration_1_2_Impl())
    return _autoMigrations
  }

  public override fun meetings(): MeetingDao = _meetingDao.value

  public override fun words(): WordDao = _wordDao.value

  public override fun snippets(): SnippetDao = _snippetDao.value

  public override fun apps(): AppDao = _appDao.value
}
