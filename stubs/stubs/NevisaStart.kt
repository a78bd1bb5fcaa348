/*
 * The start: runs Nevisa as Android starts it, inside Robolectric (the Android host here),
 * against the relay stand-in on loopback. It prints the texts of the first screen and writes a
 * picture of it to target/start.png. Left out of the normal test run; the README's start
 * command runs it.
 */
package stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import ir.torvoro.nevisa.BuildConfig
import ir.torvoro.nevisa.MainActivity
import ir.torvoro.nevisa.NevisaApp
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NevisaStart {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        KeyStoreStandIn.install()
        RelayStandIn(ACCOUNT, PASSWORD).start().use { relay ->
            relay.publish(BuildConfig.VERSION_CODE, BuildConfig.VERSION_NAME, "", ByteArray(0))
            // NevisaApp is already created, as Android creates it before any activity.
            val app = ApplicationProvider.getApplicationContext<NevisaApp>()
            runBlocking { app.graph.settings.update { it.copy(serverUrl = relay.url) } }
            app.graph.updater.source = relay.url + "nevisa/"
            println("relay stand-in at ${relay.url} (account $ACCOUNT, password $PASSWORD)")

            val launcher = checkNotNull(app.packageManager.getLaunchIntentForPackage(app.packageName))
            ActivityScenario.launch<MainActivity>(launcher).use { scenario ->
                compose.waitForIdle()
                val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
                    .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
                println("The first screen shows:")
                texts.forEach { println("  $it") }
                scenario.onActivity { activity ->
                    val view = activity.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
                println("a picture of it: target/start.png")
            }
        }
    }

    private companion object {
        const val ACCOUNT = "demo"
        const val PASSWORD = "demo-password"
    }
}
