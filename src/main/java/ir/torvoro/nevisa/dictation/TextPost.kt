package ir.torvoro.nevisa.dictation

/** The last step on the phone: snippets and dictionary words applied to the relay's text. */
object TextPost {
    data class Snip(val cue: String, val text: String)
    data class Word(val term: String, val replacement: String)

    /** Marks that end a sentence or a clause; a cue said alone may carry one. */
    private const val MARKS = ".,،؛:!?؟"

    /** The phrase as a whole word or words, in any letter case: not inside a longer word. */
    private fun whole(phrase: String) =
        Regex("(?<![\\p{L}\\p{N}\\u200c])" + Regex.escape(phrase.trim()) + "(?![\\p{L}\\p{N}\\u200c])", RegexOption.IGNORE_CASE)

    fun finish(text: String, raw: Boolean, snippets: List<Snip>, words: List<Word>): String {
        val said = text.trim()
        val cues = snippets.filter { it.cue.isNotBlank() }.sortedByDescending { it.cue.trim().length }
        // A cue said on its own becomes its text alone, without the mark the relay put after it.
        cues.firstOrNull { it.cue.trim().equals(said.trimEnd { c -> c in MARKS || c.isWhitespace() }, true) }
            ?.let { return it.text }
        // Cues inside a sentence are held as private-use characters first, so that dictionary words
        // and tidying never touch a snippet's own text.
        var out = said
        cues.forEachIndexed { i, s -> out = whole(s.cue).replace(out, (0xE000 + i).toChar().toString()) }
        // A term with a replacement becomes the replacement; one without keeps the user's spelling.
        for (w in words.filter { it.term.isNotBlank() }) {
            out = whole(w.term).replace(out, Regex.escapeReplacement(w.replacement.trim().ifEmpty { w.term.trim() }))
        }
        // Except for the raw tone, spacing is tidied: single spaces, none before a mark.
        if (!raw) out = out.replace(Regex("\\s+"), " ").replace(Regex(" ([$MARKS])"), "$1")
        cues.forEachIndexed { i, s -> out = out.replace((0xE000 + i).toChar().toString(), s.text) }
        return out
    }
}
