/*
 * Replaces only the stored nickname through copy; other settings keep their values.
 */
package ir.torvoro.nevisa.ui

import ir.torvoro.nevisa.Graph

internal suspend fun saveNickname(graph: Graph, value: String) {
    graph.settings.update { it.copy(nickname = value) }
}
