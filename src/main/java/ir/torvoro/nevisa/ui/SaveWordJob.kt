package ir.torvoro.nevisa.ui

import ir.torvoro.nevisa.Graph
import ir.torvoro.nevisa.data.WordEntity
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

// Inserts a new word, or updates the given one while keeping its id and creation time.
internal class SaveWordJob(private val graph: Graph, private val word: WordEntity?, private val term: String, private val replacement: String) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // Read once before the write; used only when no existing word supplies createdAt.
        val now = System.currentTimeMillis()
        // Both fields are stored trimmed, so input of only spaces is saved as an empty string.
        graph.db.words().upsert(
            WordEntity(
                id = word?.id ?: UUID.randomUUID().toString(),
                term = term.trim(),
                replacement = replacement.trim(),
                createdAt = word?.createdAt ?: now,
            ),
        )
    }
}
