/*
 * Builds one shared set of app services from a Context and starts their background work. Every
 * service draws on the same settings store, HTTP provider, relay, database and background scope.
 * start runs device-id setup and then meeting resumption, and it also starts an endless periodic
 * handoff loop.
 */
package ir.torvoro.nevisa

import android.content.Context
import android.util.Log
import ir.torvoro.nevisa.data.NevisaDb
import ir.torvoro.nevisa.data.SettingsStore
import ir.torvoro.nevisa.dictation.Dictation
import ir.torvoro.nevisa.handoff.Handoff
import ir.torvoro.nevisa.meetings.Meetings
import ir.torvoro.nevisa.net.HttpProvider
import ir.torvoro.nevisa.net.Relay
import ir.torvoro.nevisa.update.Updater
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The single place the app's pieces are wired together. */
class Graph(val context: Context) {
    private val guard = CoroutineExceptionHandler { _, t -> Log.e("Nevisa", "background task failed", t) }
    /**
     * SupervisorJob keeps one failed child from cancelling its siblings, and guard logs any
     * uncaught failure so it does not crash the process.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + guard)

    val settings = SettingsStore(context)
    /**
     * The provider receives a lambda, not a value, so the pins come from settings whenever the
     * provider invokes it.
     */
    val http = HttpProvider { settings.current().pins }
    val relay = Relay(settings, http)
    val db = NevisaDb.open(context)

    val dictation = Dictation(context, settings, db, relay, scope)
    val meetings = Meetings(context, db, settings, relay, scope)
    val updater = Updater(context, http)
    val handoff = Handoff(context, db, settings, relay)

    fun start() {
        scope.launch {
            // Both steps run in one coroutine, so resume starts only after ensureDeviceId has
            // returned.
            settings.ensureDeviceId()
            meetings.resume()
        }
        scope.launch {
            delay(5_000)
            while (true) {
                // runCatching keeps a failed send from ending the loop. The first attempt comes 5
                // s after start, then one every 600,000 ms.
                runCatching { handoff.sendIfChanged() } // best-effort, every 10 min
                delay(10 * 60 * 1000L)
            }
        }
    }
}
