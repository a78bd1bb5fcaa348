/*
 * Stores the password setting through copy, changing no other field.
 */
package ir.torvoro.nevisa.ui

import ir.torvoro.nevisa.Graph

internal suspend fun savePassword(graph: Graph, value: String) {
    graph.settings.update { it.copy(password = value) }
}
