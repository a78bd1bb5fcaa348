/*
 * One row per app package, keyed by packageName. Only category may be null.
 */
package ir.torvoro.nevisa.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "apps")
data class AppEntity(
  @PrimaryKey val packageName: String,
  val label: String = "",
  val category: String? = null, val lastUsedAt: Long = 0,
)
