/*
 * Signs this device in to the relay, stores the returned token and label, and reports the result
 * in a toast.
 */
package ir.torvoro.nevisa.ui

import android.content.Context
import android.os.Build
import android.widget.Toast
import androidx.compose.runtime.MutableState
import ir.torvoro.nevisa.Graph

/** Sign in with this screen's account/password and store the resulting token and label for this device. */
internal suspend fun deviceLoginAndStore(
    graph: Graph,
    account: MutableState<String>,
    password: MutableState<String>,
    context: Context,
    busy: MutableState<Boolean>,
) {
    // Failures are caught here rather than thrown; the exact wrong-credentials message gets its
    // own toast text.
    runCatching {
        // Only the account is trimmed; the device name is the model plus a fixed suffix, cut to 40
        // characters.
        graph.relay.deviceLogin(account.value.trim(), password.value, (Build.MODEL + " نویسا").take(40))
    }.onSuccess { login ->
        graph.settings.update { it.copy(token = login.token, label = login.label) }
        password.value = ""
        Toast.makeText(context, "وارد شدید", Toast.LENGTH_SHORT).show()
    }.onFailure { e ->
        Toast.makeText(
            context,
            if (e.message == "Wrong account or password") "حساب یا رمز اشتباه است" else "ورود نشد: ${e.message}",
            Toast.LENGTH_LONG,
        ).show()
    }
    // Reset after either outcome.
    busy.value = false
}
