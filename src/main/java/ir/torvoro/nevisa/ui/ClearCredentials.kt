package ir.torvoro.nevisa.ui

import androidx.compose.runtime.MutableState
import ir.torvoro.nevisa.Graph
import ir.torvoro.nevisa.net.Credit

/** Forget this device's token/label. All other settings are kept. */
internal suspend fun clearCredentials(
    graph: Graph,
    credit: MutableState<Credit?>,
) {
    // Settings are written first, so credit is cleared only if this update succeeds.
    graph.settings.update { it.copy(token = "", label = "") }
    credit.value = null
}
