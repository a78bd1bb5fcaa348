package ir.torvoro.nevisa.ui

import ir.torvoro.nevisa.Graph

/** Sends through the graph's handoff. */
internal suspend fun sendHandoff(graph: Graph) {
    // Suspends the caller, and any exception from send reaches the caller.
    graph.handoff.send()
}
