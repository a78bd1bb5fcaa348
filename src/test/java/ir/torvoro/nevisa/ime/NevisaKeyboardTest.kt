/*
 * Drives the keyboard service under Robolectric the way the system would, with real views and the
 * app graph behind it. The first test focuses a field that belongs to the Gmail package. The
 * keyboard should pick the email category, store a row for the app and type each dictation into
 * the field with the right spacing. The second test launches the home screen once the keyboard is
 * both enabled and the default input method, and expects the ready message.
 */
package ir.torvoro.nevisa.ime

import android.Manifest
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.inputmethodservice.InputMethodService
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import ir.torvoro.nevisa.MainActivity
import ir.torvoro.nevisa.TestApp
import ir.torvoro.nevisa.data.AppEntity
import ir.torvoro.nevisa.dictation.Category
import ir.torvoro.nevisa.recordingFile
import ir.torvoro.nevisa.speak
import ir.torvoro.nevisa.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NevisaKeyboardTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Collects the buttons depth-first in child order, and the tests rely on that order to pick
     * the mic by its index.
     */
    private fun View.buttons(): List<Button> =
        if (this is Button) listOf(this) else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).buttons() } }.orEmpty()

    @Test
    fun aMailAppsFieldIsEmailGetsItsAppRowAndTheDictatedText() = TestApp().use { t ->
        shadowOf(t.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Installing a package with a label lets the app row at the check below record "Gmail" as
        // the name.
        shadowOf(t.app.packageManager).installPackage(PackageInfo().apply {
            packageName = GMAIL
            applicationInfo = ApplicationInfo().apply { packageName = GMAIL; nonLocalizedLabel = "Gmail" }
        })
        val keyboard = Robolectric.setupService(NevisaKeyboard::class.java)
        // The mic is taken as the second button in the input view's tree order, so reordering the
        // keyboard's buttons breaks this line.
        val mic = keyboard.onCreateInputView().buttons()[1]
        // What the system does when a field takes focus: the keyboard gets its connection and info.
        val field = EditText(t.app)
        val info = EditorInfo()
        val connection = field.onCreateInputConnection(info)
        info.packageName = GMAIL
        // Robolectric's setupService starts no input, so the connection is set by reflection; text
        // the keyboard commits then lands in field.
        InputMethodService::class.java.getDeclaredField("mStartedInputConnection").apply { isAccessible = true }.set(keyboard, connection)
        keyboard.onStartInputView(info, false)

        // The app row is written in the background, so the test polls the database before checking
        // it.
        waitUntil("the app row") { runBlocking { t.graph.db.apps().get(GMAIL) } != null }
        assertEquals(Category.EMAIL, keyboard.category)
        // lastUsedAt depends on the clock, so it is zeroed. The expected row has no category
        // override.
        assertEquals(AppEntity(GMAIL, "Gmail", null, 0), runBlocking { t.graph.db.apps().get(GMAIL) }!!.copy(lastUsedAt = 0))

        // A first click starts recording and a second one stops it. The test waits until the field
        // ends with the phrase, then compares the whole field.
        fun dictate(said: String, typed: String) {
            mic.performClick()
            speak(t.graph.dictation.recordingFile(), said)
            mic.performClick()
            waitUntil("the typed text") { field.text.endsWith(said) }
            assertEquals(typed, field.text.toString())
        }
        // An empty field gets no leading space, a second dictation one space, a trailing space no second.
        dictate("با سلام و احترام", "با سلام و احترام")
        // No tone was set, so email dictation goes out with the formal style. single also confirms
        // that only one request has been sent so far.
        assertEquals("formal" to "email", t.relay.dictations.single().let { it["style"] to it["kind"] })
        dictate("باشه ممنون", "با سلام و احترام باشه ممنون")
        // The user's own trailing space means the next dictation must not add a second one.
        field.text.append(' ')
        dictate("خدانگهدار", "با سلام و احترام باشه ممنون خدانگهدار")
    }

    @Test
    fun theHomeScreenIsReadyOnceTheKeyboardIsEnabledAndChosen(): Unit = TestApp().use { t ->
        shadowOf(t.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The id is the package name and the service class joined by "/", which is the form
        // DEFAULT_INPUT_METHOD holds.
        val id = "${t.app.packageName}/${NevisaKeyboard::class.java.name}"
        shadowOf(t.app.getSystemService(InputMethodManager::class.java))
            .setEnabledInputMethodInfoList(listOf(InputMethodInfo(t.app.packageName, NevisaKeyboard::class.java.name, "Nevisa", null)))
        Settings.Secure.putString(t.app.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD, id)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("کیبورد نویسا آماده است.").assertIsDisplayed()
        }
    }

    private companion object {
        const val GMAIL = "com.google.android.gm"
    }
}
