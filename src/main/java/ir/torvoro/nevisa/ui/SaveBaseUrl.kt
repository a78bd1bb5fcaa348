package ir.torvoro.nevisa.ui

import ir.torvoro.nevisa.Graph

/**
 * Replaces only baseUrl, storing the value as given, untrimmed.
 */
internal suspend fun saveBaseUrl(graph: Graph, value: String) {
    graph.settings.update { it.copy(baseUrl = value) }
}
