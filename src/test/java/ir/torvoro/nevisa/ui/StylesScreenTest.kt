/*
 * Opens MainActivity straight on the styles screen through an intent extra and drives its chips.
 * Clicking a tone chip stores that tone for the chat category. Clicking a category chip on an
 * app's row stores it as that app's category, while choosing the category the app is already
 * detected as stores null. Each change is written in the background, so every step waits up to ten
 * seconds for the stored value.
 */
package ir.torvoro.nevisa.ui

import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import ir.torvoro.nevisa.MainActivity
import ir.torvoro.nevisa.TestApp
import ir.torvoro.nevisa.data.AppEntity
import ir.torvoro.nevisa.dictation.Category
import ir.torvoro.nevisa.dictation.Tone
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StylesScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun choosingAToneOrAnAppsCategoryStoresIt() = TestApp().use { t ->
        runBlocking { t.graph.db.apps().upsert(AppEntity("com.whatsapp", "WhatsApp", null, 1)) }
        // Reads the stored category of the WhatsApp row, which is null when no override is stored.
        fun app() = runBlocking { t.graph.db.apps().get("com.whatsapp")!!.category }
        // EXTRA_OPEN set to OPEN_STYLES makes the activity start on the styles screen instead of
        // home.
        val open = Intent(t.app, MainActivity::class.java).putExtra(MainActivity.EXTRA_OPEN, MainActivity.OPEN_STYLES)
        ActivityScenario.launch<MainActivity>(open).use {
            // The chat card comes first; its formal chip is the first one.
            compose.onAllNodesWithText(Tone.FORMAL.label)[0].performClick()
            compose.waitUntil(timeoutMillis = 10_000) { runBlocking { t.graph.settings.current().tone(Category.CHAT) } == Tone.FORMAL }

            // The WhatsApp row is further down the list, so the list is scrolled to it before its
            // chips are used.
            compose.onNode(hasScrollAction()).performScrollToNode(hasText("WhatsApp"))
            // Requiring a click action picks the chip and not some other text showing the same
            // label.
            compose.onNode(hasText(Category.EMAIL.label) and hasClickAction()).performClick()
            compose.waitUntil(timeoutMillis = 10_000) { app() == Category.EMAIL.key }
            // The detected category (chat, for this app) stores none.
            compose.onNode(hasText(Category.CHAT.label) and hasClickAction()).performClick()
            // Chat is WhatsApp's detected category, so choosing it removes the override and the
            // stored value becomes null.
            compose.waitUntil(timeoutMillis = 10_000) { app() == null }
        }
    }
}
