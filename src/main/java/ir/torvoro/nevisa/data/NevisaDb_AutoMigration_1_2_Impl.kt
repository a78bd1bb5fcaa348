package ir.torvoro.nevisa.data

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

/** Version 2 added the apps table: the category chosen for each app the keyboard is used in. */
internal class NevisaDb_AutoMigration_1_2_Impl : Migration(1, 2) {
  public override fun migrate(connection: SQLiteConnection) {
    connection.execSQL("CREATE TABLE IF NOT EXISTS `apps` (`packageName` TEXT NOT NULL, `label` TEXT NOT NULL, `category` TEXT, `lastUsedAt` INTEGER NOT NULL, PRIMARY KEY(`packageName`))")
  }
}
