/*
 * Shows a card that follows an Updater's state flow and offers the one action that fits that
 * state: download an available version, show download progress, install a downloaded file, or run
 * a check again. The state is collected with collectAsStateWithLifecycle, so the card recomposes
 * on each new UpdateState while the lifecycle is at least STARTED. Unless always is true, the card
 * appears only for Available, Downloading and Ready. Its buttons call startDownload, install and
 * startCheck on the Updater, and the card keeps no state of its own.
 */
package ir.torvoro.nevisa.update

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/** A compact card showing the current update state and the matching action. */
@Composable
fun UpdateCard(
    updater: Updater,
    always: Boolean = false,
    modifier: Modifier = Modifier,
) {
    val state by updater.state.collectAsStateWithLifecycle()
    // The context is read here during composition because the Toast inside the click lambda runs
    // outside composition, where LocalContext cannot be read.
    val ctx = LocalContext.current

    // Returning early emits nothing, so with always false there is no card at all for Checking,
    // UpToDate, Failed or any other state; only always = true reaches the status lines and check
    // button below.
    if (!always && state !is UpdateState.Available && state !is UpdateState.Downloading && state !is UpdateState.Ready) return

    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.secondaryContainer,
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.SystemUpdate, contentDescription = null)
                // The leading spaces in each string put a gap after the icon, since the Row sets
                // no spacing; states other than the three update states show the installed version
                // instead.
                Text(
                    text = when (val s = state) {
                        is UpdateState.Available -> "  نسخهٔ جدید ${s.info.versionName} آماده است"
                        is UpdateState.Downloading -> "  در حال دانلود ${s.info.versionName}…"
                        is UpdateState.Ready -> "  نسخهٔ ${s.info.versionName} دانلود شد"
                        else -> "  نسخهٔ نصب‌شده: ${updater.currentVersionName}"
                    },
                    fontWeight = FontWeight.Bold,
                )
            }
            // Binding state to s once gives a local value that smart-casts to each subtype inside
            // the branches, which a delegated property cannot do.
            when (val s = state) {
                is UpdateState.Available -> {
                    // Blank notes are skipped instead of drawing an empty text line.
                    if (s.info.notes.isNotBlank())
                        Text(s.info.notes, style = MaterialTheme.typography.bodySmall)
                    // The click uses the info captured in this composition, so the download
                    // targets the version named on the card; for example, a size of 5,242,880
                    // bytes reads as 5.0 in the label.
                    Button(onClick = { updater.startDownload(s.info) }) {
                        // Divides the byte count by 1024 × 1024 to get megabytes, to one decimal
                        // place; a size of 0 or less drops the suffix entirely.
                        Text("دانلود و نصب" + if (s.info.size > 0) " (${"%.1f".format(s.info.size / 1_048_576.0)} مگابایت)" else "")
                    }
                }

                is UpdateState.Downloading -> {
                    // Progress is passed as a lambda and read as a fraction, where 0f is empty and
                    // 1f is full.
                    LinearProgressIndicator(
                        progress = { s.progress },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }

                is UpdateState.Ready -> {
                    // A true result shows nothing, and the button stays on screen so the user can
                    // come back after changing the setting and tap it again.
                    Button(onClick = {
                        if (!updater.install(s.file)) {
                            // install was refused: tell the user to allow installs from unknown sources
                            Toast.makeText(
                                ctx,
                                "اجازهٔ «نصب برنامه‌های ناشناس» را برای نویسا روشن کنید و برگردید، بعد دوباره «نصب» را بزنید",
                                Toast.LENGTH_LONG,
                            ).show()
                        }
                    }) { Text("نصب") }
                }

                else -> {
                    // Checking and UpToDate are matched by equality, while Failed shows its
                    // message in the error colour; any other state adds no status line.
                    when (s) {
                        UpdateState.Checking -> Text("در حال بررسی…", style = MaterialTheme.typography.bodySmall)
                        UpdateState.UpToDate -> Text("آخرین نسخه نصب است.", style = MaterialTheme.typography.bodySmall)
                        is UpdateState.Failed -> Text(
                            s.message,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.error,
                        )
                        else -> {}
                    }
                    // The button is disabled only while Checking, so a new check cannot start
                    // during one already running; after Failed or UpToDate it can be tapped again
                    // to retry.
                    OutlinedButton(
                        onClick = { updater.startCheck() },
                        enabled = s != UpdateState.Checking,
                    ) { Text("بررسی به‌روزرسانی") }
                }
            }
        }
    }
}
