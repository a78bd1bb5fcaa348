/*
 * Saves a new dictation path and clears filePath in the same settings update.
 */
package ir.torvoro.nevisa.ui

import ir.torvoro.nevisa.Graph

internal suspend fun saveDictatePath(graph: Graph, value: String) {
    graph.settings.update { it.copy(dictatePath = value, filePath = "") }
}
