/*
 * Replaces only the stored account through copy, leaving other fields untouched.
 */
package ir.torvoro.nevisa.ui

import ir.torvoro.nevisa.Graph

internal suspend fun saveAccount(graph: Graph, value: String) {
    graph.settings.update { it.copy(account = value) }
}
