package ir.torvoro.nevisa.dictation

/** Where one dictation is: recording, sending, done with its text, or failed. */
sealed interface DictationState {
    data object Idle : DictationState
    data class Recording(val startedAt: Long) : DictationState
    data object Sending : DictationState
    /** [text] is what is typed; [raw] is the relay's transcript before any editing; [ms] its time. */
    data class Done(val text: String, val raw: String, val ms: Long) : DictationState
    /** [setup] marks failures the user fixes in settings (sign-in, credit, server). */
    data class Failed(val message: String, val setup: Boolean) : DictationState
}
