/*
 * Describes one row of the `dictionary` table, keyed by its string id.
 */
package ir.torvoro.nevisa.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "dictionary")
data class WordEntity(
    @PrimaryKey val id: String,
    val term: String,
    val replacement: String = "",
    val createdAt: Long,
)
