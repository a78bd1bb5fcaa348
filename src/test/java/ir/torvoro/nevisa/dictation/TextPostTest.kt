/*
 * Checks TextPost.finish, which turns a transcript into the text to type, given a raw-tone flag,
 * the snippets and the words. The cases cover a cue said alone, a cue inside a sentence but not
 * inside a longer word, and the longer of two overlapping cues winning. They also cover words
 * taking their replacement or their own spelling, and spacing being tidied unless the tone is raw.
 */
package ir.torvoro.nevisa.dictation

import ir.torvoro.nevisa.dictation.TextPost.Snip
import ir.torvoro.nevisa.dictation.TextPost.Word
import org.junit.Assert.assertEquals
import org.junit.Test

class TextPostTest {
    /**
     * The double space and the line break in this text let the tests see that snippet text is
     * inserted exactly as written.
     */
    private val office = Snip("آدرس دفتر", "تهران،  خیابان آزادی\nپلاک ۱")

    @Test
    fun aCueSaidAloneBecomesItsTextAlone() {
        // The surrounding spaces and the final period are dropped when the cue makes up the whole
        // utterance.
        assertEquals(office.text, TextPost.finish("  آدرس دفتر. ", false, listOf(office), emptyList()))
        // Matching ignores letter case and the trailing "!", so "My Email!" still matches the cue
        // "my email".
        assertEquals("name@example.com", TextPost.finish("My Email!", true, listOf(Snip("my email", "name@example.com")), emptyList()))
    }

    @Test
    fun aCueInsideASentenceIsReplacedButNotInsideALongerWord() {
        // In the sentence below, the second ایمیل is joined into a longer word, so it has to stay
        // as it is.
        val mail = Snip("ایمیل", "name@example.com")
        assertEquals(
            "بفرست به name@example.com و ایمیل‌ها را بخوان",
            TextPost.finish("بفرست به ایمیل و ایمیل‌ها را بخوان", false, listOf(mail), emptyList()),
        )
        // The longer cue wins, and its text is kept as written, spacing and lines too.
        assertEquals(
            "برو به ${office.text} لطفا",
            TextPost.finish("برو به آدرس دفتر لطفا", false, listOf(Snip("آدرس", "x"), office), listOf(Word("تهران", "Tehran"))),
        )
    }

    @Test
    fun wordsTakeTheirReplacementOrTheirSpelling() {
        // An empty replacement means the term's own spelling is used, so "github" becomes
        // "GitHub". "Excelها" is left alone because it is a longer word.
        assertEquals(
            "Excel و GitHub را باز کن، نه Excelها",
            TextPost.finish("اکسل و github را باز کن، نه Excelها", false, emptyList(), listOf(Word("اکسل", "Excel"), Word("GitHub", ""))),
        )
    }

    @Test
    fun onlyTheRawToneKeepsTheSpacingAsSaid() {
        // Without raw, the spaces before punctuation are removed and runs of spaces collapse to
        // one.
        assertEquals("سلام، خوبی؟", TextPost.finish("سلام ،   خوبی ؟", false, emptyList(), emptyList()))
        assertEquals("سلام ،   خوبی ؟", TextPost.finish("سلام ،   خوبی ؟", true, emptyList(), emptyList()))
    }
}
