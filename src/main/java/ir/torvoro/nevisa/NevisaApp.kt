/*
 * Creates the recording notification channel, then builds and starts the process-wide Graph that
 * activities reach through graph.
 */
package ir.torvoro.nevisa

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager

class NevisaApp : Application() {

    companion object {
        const val CHANNEL_RECORDING = "recording"
    }

    /**
     * Only onCreate assigns this. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var graph: Graph
        private set

    override fun onCreate() {
        super.onCreate()
        // Register the recording channel before the graph starts.
        getSystemService(NotificationManager::class.java).createNotificationChannel(
            NotificationChannel(CHANNEL_RECORDING, "ضبط جلسه", NotificationManager.IMPORTANCE_LOW),
        )
        // Creating the channel first means the channel exists before any work started by
        // graph.start runs.
        graph = Graph(this)
        graph.start()
    }
}
