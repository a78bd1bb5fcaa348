/*
 * Hosts the Compose UI and turns launch intents into actions. One intent flag asks for the
 * microphone permission, plus notifications on Android 13+. Another extra names a screen, which is
 * stored in Compose state and passed to App, and App's callback clears it. Each time the activity
 * starts, it asks the updater to check whether it is stale.
 */
package ir.torvoro.nevisa

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import ir.torvoro.nevisa.ui.App
import ir.torvoro.nevisa.ui.NevisaTheme

class MainActivity : ComponentActivity() {

    companion object {
        // Intent extra asking this activity to request the mic permission.
        const val EXTRA_ASK_MIC = "ask_mic"

        // Intent extra naming the screen to open.
        const val EXTRA_OPEN = "open"
        const val OPEN_STYLES = "styles"
    }

    /**
     * Registered as a field initializer, as the Activity Result API requires before the activity
     * starts. The callback is empty, so the grant outcome is not acted on here.
     */
    private val askMic: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { }

    // Screen requested by the latest intent, including ones delivered via onNewIntent.
    private val open: MutableState<String?> = mutableStateOf(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val graph = (application as NevisaApp).graph
        // The intent is handled before setContent, so a requested screen is already in open when
        // App first composes.
        handle(intent)
        setContent {
            NevisaTheme {
                // open is Compose state, so setting it in handle or clearing it through the
                // trailing lambda recomposes App with the new value.
                App(graph, ::requestMic, open.value) { open.value = null }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An already running instance receives later intents here. Without this call, their mic or
        // screen requests would be ignored.
        handle(intent)
    }

    override fun onStart() {
        // Runs on every start, including each return from the background, not only at creation.
        super.onStart()
        (application as NevisaApp).graph.updater.checkIfStale()
    }

    private fun handle(intent: Intent?) {
        // If EXTRA_OPEN is missing, open keeps its previous value rather than being cleared. If it
        // is "styles", open becomes OPEN_STYLES.
        if (intent?.getBooleanExtra(EXTRA_ASK_MIC, false) == true) requestMic()
        intent?.getStringExtra(EXTRA_OPEN)?.let { open.value = it }
    }

    fun requestMic() {
        // Request only what isn't granted yet; notifications on Android 13+ too.
        val needed = buildList {
            add(Manifest.permission.RECORD_AUDIO)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                add(Manifest.permission.POST_NOTIFICATIONS)
            }
        }.filter {
            // For example, on API 33 with the mic already granted, needed ends up as just
            // POST_NOTIFICATIONS.
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }
        // When needed is empty, no dialog is shown.
        if (needed.isNotEmpty()) askMic.launch(needed.toTypedArray())
    }
}
