/*
 * Sealed cases let a when expression over a handoff's state be exhaustive: idle, a named step,
 * finished counts, or failure.
 */
package ir.torvoro.nevisa.handoff

/** State of a handoff. */
sealed interface HandoffState {
    data object Idle : HandoffState
    data class Working(val step: String) : HandoffState
    data class Done(
        val words: Int,
        val snippets: Int,
        val meetings: Int,
        val audioMissed: Int,
    ) : HandoffState

    data class Failed(val message: String) : HandoffState
}
