package ir.torvoro.nevisa

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun launcherOpensTheDictationTabWithThreeTabs() = TestApp().use { t ->
        val launcher = checkNotNull(t.app.packageManager.getLaunchIntentForPackage(t.app.packageName))
        ActivityScenario.launch<MainActivity>(launcher).use {
            compose.onNodeWithText("نویسا").assertIsDisplayed()
            for (tab in listOf("دیکته", "جلسات", "تنظیمات")) compose.onNodeWithText(tab).assertIsDisplayed()
        }
    }
}
