/*
 * Checks Updater against versions published through the test relay. A newer version moves from
 * Available to a download whose file matches the published bytes. Installing first sends the user
 * to the unknown-sources setting and only succeeds once package installs are allowed. An equal
 * version reports UpToDate, and a source with nothing published fails with a message that includes
 * the HTTP status.
 */
package ir.torvoro.nevisa.update

import android.content.Intent
import android.provider.Settings
import ir.torvoro.nevisa.BuildConfig
import ir.torvoro.nevisa.TestApp
import ir.torvoro.nevisa.waitUntil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdaterTest {
    /**
     * Waits until the updater is neither checking nor downloading, then returns the state it
     * settled on.
     */
    private fun Updater.settle(): UpdateState {
        waitUntil("the updater") { state.value !is UpdateState.Checking && state.value !is UpdateState.Downloading }
        return state.value
    }

    @Test
    fun aNewerVersionDownloadsAndInstalls() = TestApp(signIn = false).use { t ->
        val pkg = ByteArray(300_000) { it.toByte() }
        // Publishing one version code above the app's own makes the check find an update.
        t.relay.publish(BuildConfig.VERSION_CODE + 1, "0.2.6", "تازه‌ها", pkg)
        val updater = t.graph.updater
        updater.startCheck()
        // The expected info holds the version code, name, notes, byte size and file name as
        // published.
        val info = UpdateInfo(BuildConfig.VERSION_CODE + 1, "0.2.6", "تازه‌ها", pkg.size.toLong(), "nevisa-0.2.6.apk")
        assertEquals(UpdateState.Available(info), updater.settle())

        updater.startDownload(info)
        val ready = updater.settle() as UpdateState.Ready
        assertArrayEquals(pkg, ready.file.readBytes())

        // Until installs from this app are allowed, the user is sent to allow them.
        assertFalse(updater.install(ready.file))
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(t.app).nextStartedActivity.action)
        shadowOf(t.app.packageManager).setCanRequestPackageInstalls(true)
        assertTrue(updater.install(ready.file))
        val install = shadowOf(t.app).nextStartedActivity
        // The package is offered to the installer as a content URI under the app's files
        // authority, in its updates path.
        assertEquals(Intent.ACTION_VIEW to "content://ir.torvoro.nevisa.files/updates/nevisa-0.2.6.apk", install.action to install.data.toString())
    }

    @Test
    fun anEqualVersionIsUpToDateAndAFailedCheckSaysWhy() = TestApp(signIn = false).use { t ->
        val updater = t.graph.updater
        // The published version code equals the app's own, so the check must report UpToDate.
        t.relay.publish(BuildConfig.VERSION_CODE, BuildConfig.VERSION_NAME, "", ByteArray(10))
        updater.startCheck()
        assertEquals(UpdateState.UpToDate, updater.settle())
        // Pointing the source at a path with nothing published makes the check fail with HTTP 404.
        updater.source = t.relay.url + "nevisa/missing/"
        updater.startCheck()
        assertEquals(UpdateState.Failed("بررسی به‌روزرسانی نشد: HTTP 404"), updater.settle())
    }
}
