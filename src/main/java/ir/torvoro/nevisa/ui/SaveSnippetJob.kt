package ir.torvoro.nevisa.ui

import ir.torvoro.nevisa.Graph
import ir.torvoro.nevisa.data.SnippetEntity
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

// Inserts a new snippet, or updates the given one while keeping its id and creation time.
internal class SaveSnippetJob(private val graph: Graph, private val snippet: SnippetEntity?, private val cue: String, private val text: String) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // Read once before the write; used only when no existing snippet supplies createdAt.
        val now = System.currentTimeMillis()
        // Cue and text are stored trimmed, so input of only spaces is saved as an empty string.
        graph.db.snippets().upsert(
            SnippetEntity(
                id = snippet?.id ?: UUID.randomUUID().toString(),
                cue = cue.trim(),
                text = text.trim(),
                createdAt = snippet?.createdAt ?: now,
            ),
        )
    }
}
