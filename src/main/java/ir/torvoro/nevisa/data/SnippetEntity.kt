package ir.torvoro.nevisa.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A voice macro: say the [cue], Nevisa types [text]. */
@Entity(tableName = "snippets")
data class SnippetEntity(
    @PrimaryKey val id: String,
    val cue: String,          // what you say: "ایمیل من"
    val text: String,         // what gets typed: "name@example.com"
    val createdAt: Long,
)
