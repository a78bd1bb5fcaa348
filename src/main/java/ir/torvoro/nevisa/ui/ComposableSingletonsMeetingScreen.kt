/*
 * Supplies fixed Compose content for the meeting screen: icons with accessibility descriptions and
 * text labels, each kept as a lambda property of one singleton object. Since each lambda is a val
 * on an object, every caller reuses the same instance instead of building a new lambda on each
 * recomposition. Plain `() -> Unit` lambdas fit icon and title slots, and the `RowScope` ones fit
 * button content slots. None captures outside values, so they share no state and need no call
 * order.
 */
package ir.torvoro.nevisa.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared, non-capturing composable lambdas used by MeetingScreen.
internal object ComposableSingletonsMeetingScreen {
    /**
     * The auto-mirrored back arrow flips under right-to-left layout, and its contentDescription is
     * what screen readers announce.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "\u0628\u0627\u0632\u06af\u0634\u062a")
    }

    internal val renameIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Edit, contentDescription = "\u0639\u0646\u0648\u0627\u0646")
    }

    internal val shareIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Share, contentDescription = "\u0627\u0634\u062a\u0631\u0627\u06a9")
    }

    internal val deleteIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Delete, contentDescription = "\u062d\u0630\u0641")
    }

    /**
     * The `RowScope` receiver lets this lambda be passed directly as a button's content slot.
     */
    internal val retryLabel: @Composable RowScope.() -> Unit = {
        Text("\u062a\u0644\u0627\u0634 \u062f\u0648\u0628\u0627\u0631\u0647")
    }

    internal val renameSaveLabel: @Composable RowScope.() -> Unit = {
        Text("\u0630\u062e\u06cc\u0631\u0647")
    }

    /**
     * Its text matches the one in deleteCancelLabel, but they are distinct instances, so
     * changing one label leaves the other as it is.
     */
    internal val renameCancelLabel: @Composable RowScope.() -> Unit = {
        Text("\u0627\u0646\u0635\u0631\u0627\u0641")
    }

    internal val renameTitle: @Composable () -> Unit = {
        Text("\u0639\u0646\u0648\u0627\u0646 \u062c\u0644\u0633\u0647")
    }

    /**
     * Uses the same string as the delete icon's contentDescription, here shown as visible text.
     */
    internal val deleteLabel: @Composable RowScope.() -> Unit = {
        Text("\u062d\u0630\u0641")
    }

    internal val deleteCancelLabel: @Composable RowScope.() -> Unit = {
        Text("\u0627\u0646\u0635\u0631\u0627\u0641")
    }

    internal val deleteTitle: @Composable () -> Unit = {
        Text("\u062d\u0630\u0641 \u062c\u0644\u0633\u0647\u061f")
    }

    internal val deleteText: @Composable () -> Unit = {
        Text("\u0635\u062f\u0627\u060c \u0645\u062a\u0646 \u0648 \u062e\u0644\u0627\u0635\u0647 \u067e\u0627\u06a9 \u0645\u06cc\u200c\u0634\u0648\u0646\u062f.")
    }
}
