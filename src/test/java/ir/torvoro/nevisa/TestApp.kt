package ir.torvoro.nevisa

import android.os.Looper
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import ir.torvoro.nevisa.audio.Recorder
import ir.torvoro.nevisa.data.store
import ir.torvoro.nevisa.dictation.Dictation
import java.io.Closeable
import java.io.File
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import stubs.KeyStoreStandIn
import stubs.RelayStandIn

/**
 * The app as Robolectric made it for this test, its settings cleared (the DataStore lives as long
 * as the JVM) and pointed at a fresh relay stand-in, signed in unless asked not to be.
 */
class TestApp(signIn: Boolean = true) : Closeable {
    val app: NevisaApp = ApplicationProvider.getApplicationContext()
    val graph: Graph get() = app.graph
    val relay = RelayStandIn(ACCOUNT, PASSWORD).start()

    init {
        // The start's own work (device id, meeting recovery, the handoff loop) is stopped, so it
        // can't race what the test does; the scope itself stays for the work the test starts.
        graph.scope.coroutineContext.cancelChildren()
        KeyStoreStandIn.install()
        runBlocking {
            app.store.edit { it.clear() }
            graph.settings.update { it.copy(serverUrl = relay.url) }
            if (signIn) signIn()
        }
        graph.updater.source = relay.url + "nevisa/"
    }

    suspend fun signIn() {
        val login = graph.relay.deviceLogin(ACCOUNT, PASSWORD, "test")
        graph.settings.update { it.copy(token = login.token) }
    }

    override fun close() {
        graph.scope.cancel()
        relay.close()
    }

    companion object {
        const val ACCOUNT = "sara"
        const val PASSWORD = "secret"
    }
}

/**
 * Speaks [text] into a recording: the shadowed MediaRecorder writes nothing, so the text goes into
 * the file the recorder was given, padded with spaces past the sizes too short to send or recover.
 */
fun speak(file: File, text: String) = file.writeText(text.padEnd(5_000))

/** The file the dictation's recorder was given. */
fun Dictation.recordingFile(): File =
    (Dictation::class.java.getDeclaredField("recorder").apply { isAccessible = true }.get(this) as Recorder).file!!

/** Runs the main looper until [done] holds, for work that crosses threads. */
fun waitUntil(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    assertTrue("timed out waiting for $what", done())
}
