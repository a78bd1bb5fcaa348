package ir.torvoro.nevisa.ui

import ir.torvoro.nevisa.Graph

/**
 * Replaces only serverUrl, the address the relay is reached at; the store trims it.
 */
internal suspend fun saveBaseUrl(graph: Graph, value: String) {
    graph.settings.update { it.copy(serverUrl = value) }
}
