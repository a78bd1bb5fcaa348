/*
 * Room database for meetings, dictionary words, snippets and apps, exposing one DAO each; schema
 * version 2 upgrades from 1 by automatic migration.
 */
package ir.torvoro.nevisa.data

import android.content.Context
import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [MeetingEntity::class, WordEntity::class, SnippetEntity::class, AppEntity::class],
    version = 2,
    autoMigrations = [AutoMigration(1, 2)],
)
abstract class NevisaDb : RoomDatabase() {
    abstract fun meetings(): MeetingDao
    abstract fun words(): WordDao
    abstract fun snippets(): SnippetDao
    abstract fun apps(): AppDao

    companion object {
        /**
         * Builds a new instance on every call, each opening the same nevisa.db file.
         */
        fun open(context: Context): NevisaDb =
            Room.databaseBuilder(context, NevisaDb::class.java, "nevisa.db")
                .build()
    }
}
