/*
 * Walks through the dictionary and shortcut screens from the home screen, using the visible
 * Persian labels. A word is added, given a replacement and deleted, and a snippet is added, edited
 * and deleted. After each step the test waits for the list to show the change, then checks the
 * database rows. Save is expected to be disabled until the required fields are filled.
 */
package ir.torvoro.nevisa.ui

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import ir.torvoro.nevisa.MainActivity
import ir.torvoro.nevisa.TestApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WordsScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Scrolls to the entry on the home screen, opens it, then taps the add button. That button's
     * label is looked up in the unmerged tree because it sits inside a merged button node.
     */
    private fun open(entry: String) {
        compose.onNodeWithText(entry).performScrollTo().performClick()
        compose.onNodeWithText("افزودن", useUnmergedTree = true).performClick()
    }

    /**
     * Asserting that save is enabled before clicking makes a disabled button fail the test instead
     * of letting the click do nothing.
     */
    private fun save() = compose.onNodeWithText("ذخیره").assertIsEnabled().performClick()

    /** Waits for the list to show [text]: the rows come through the database's flow. */
    private fun shows(text: String) =
        compose.waitUntil(timeoutMillis = 10_000) { compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun wordsAndSnippetsAreAddedEditedAndDeleted() = TestApp().use { t ->
        val db = t.graph.db
        ActivityScenario.launch(MainActivity::class.java).use {
            open("واژه‌نامه")
            // With the form still empty, save must be disabled.
            compose.onNodeWithText("ذخیره").assertIsNotEnabled()
            compose.onNodeWithText("واژه یا عبارت (همان‌طور که می‌خواهید نوشته شود)").performTextInput(" اکسل ")
            save()
            shows("اکسل")
            val added = runBlocking { db.words().all() }.single()
            // The term is stored without its surrounding spaces, and the replacement defaults to
            // empty.
            assertEquals("اکسل" to "", added.term to added.replacement)

            // Tapping a row opens it for editing.
            compose.onNodeWithText("اکسل").performClick()
            compose.onNodeWithText("جایگزین (اختیاری)").performTextInput("Excel")
            save()
            // A word with a replacement is shown in the list with "← " before the replacement.
            shows("← Excel")
            // Editing keeps the same row, with its id and other fields, and changes only the
            // replacement.
            assertEquals(added.copy(replacement = "Excel"), runBlocking { db.words().all() }.single())

            compose.onNodeWithContentDescription("حذف").performClick()
            shows("هنوز واژه‌ای ذخیره نشده است. برای شروع، با دکمهٔ «افزودن واژه» بسازید.")
            assertEquals(0, runBlocking { db.words().all() }.size)
            // Goes back to the home screen so the shortcuts entry can be opened.
            compose.onNodeWithContentDescription("بازگشت").performClick()

            open("میان‌برها")
            compose.onNodeWithText("عبارتی که می‌گویید (مثلاً «آدرس دفتر»)").performTextInput("امضا")
            // The text is required too.
            compose.onNodeWithText("ذخیره").assertIsNotEnabled()
            compose.onNodeWithText("متنی که نوشته می‌شود").performTextInput("با احترام")
            save()
            shows("امضا")
            val snippet = runBlocking { db.snippets().all() }.single()

            compose.onNodeWithText("امضا").performClick()
            // performTextReplacement overwrites the earlier text instead of appending to it.
            compose.onNodeWithText("متنی که نوشته می‌شود").performTextReplacement("با احترام، سارا")
            save()
            shows("با احترام، سارا")
            // The edit updates the same snippet row instead of adding a new one.
            assertEquals(snippet.copy(text = "با احترام، سارا"), runBlocking { db.snippets().all() }.single())

            compose.onNodeWithContentDescription("حذف").performClick()
            shows("هنوز میان‌بری ساخته نشده است. یک عبارت کوتاه اختراع کنید و دکمهٔ «افزودن میان‌بر» را بزنید.")
            assertEquals(0, runBlocking { db.snippets().all() }.size)
        }
    }
}
