/*
 * Holds fixed composable content lambdas as properties of one object, so each lambda is created
 * once and the same instance is reused every time the screen passes it as slot content. The
 * RowScope lambdas fit slots that lay their content out in a row, the ColumnScope ones fit
 * containers that stack content vertically, and the placeholder takes no receiver. None of them
 * takes parameters or keeps state, so they can be used in any order and any number of times. All
 * visible text comes from Unicode-escaped string literals written directly in the code rather than
 * from resources.
 */
package ir.torvoro.nevisa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared composable lambdas used by the dictation screen.
object ComposableSingletonsDictationScreen {
  // Content of the copy button.
  internal val copyButton: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Default.ContentCopy,
      contentDescription = null,
    )
    Text(
      text = "  \u06a9\u067e\u06cc",
    )
  }

  /**
   * A RowScope content lambda that emits a single Text from a fixed literal. Unlike copyButton, it
   * has no icon and no modifier, so the receiving row shows only this one label.
   */
  internal val `lambda$823707254`: @Composable RowScope.() -> Unit = {
    Text("\u0639\u0648\u0636 \u06a9\u0631\u062f\u0646")
  }

  // Content of the clear button.
  internal val clearButton: @Composable RowScope.() -> Unit = {
    Text("\u067e\u0627\u06a9")
  }

  // Card explaining how to switch back to this keyboard.
  internal val switchBackCard: @Composable ColumnScope.() -> Unit = {
    Column(
      modifier = Modifier.padding(12.dp),
      verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
      // The title reads titleSmall from the current MaterialTheme when it is composed, so it
      // follows theme changes. The enclosing Column adds 4.dp between this title and the body
      // below, all inside the 12.dp padding.
      Text(
        text = "\u0628\u0631\u06af\u0634\u062a\u0646 \u0627\u0632 \u06a9\u06cc\u0628\u0648\u0631\u062f \u06af\u0648\u0634\u06cc \u0628\u0647 \u0646\u0648\u06cc\u0633\u0627",
        style = MaterialTheme.typography.titleSmall,
      )
      // The body is one literal with embedded \n escapes, so a single Text renders it as several
      // lines and the Column's 4.dp spacing applies only between title and body. The
      // onSurfaceVariant color and bodySmall style keep it visually below the title.
      Text(
        text = "\u2022 \u0631\u0648\u06cc \u06a9\u06cc\u0628\u0648\u0631\u062f \u0646\u0648\u06cc\u0633\u0627\u060c \u062f\u06a9\u0645\u0647\u0654 \u2328 \u0628\u0647 \u06a9\u06cc\u0628\u0648\u0631\u062f \u0642\u0628\u0644\u06cc \u0645\u06cc\u200c\u0631\u0648\u062f\u061b \u0646\u06af\u0647 \u062f\u0627\u0634\u062a\u0646\u0634 \u0641\u0647\u0631\u0633\u062a \u0647\u0645\u0647\u0654 \u06a9\u06cc\u0628\u0648\u0631\u062f\u0647\u0627 \u0631\u0627 \u0628\u0627\u0632 \u0645\u06cc\u200c\u06a9\u0646\u062f.\n\u2022 \u062f\u0631 \u06a9\u06cc\u0628\u0648\u0631\u062f \u06af\u0648\u06af\u0644 (Gboard): \u062a\u0646\u0638\u06cc\u0645\u0627\u062a Gboard \u2190 \u062a\u0631\u062c\u06cc\u062d\u0627\u062a \u2190 \u00ab\u0646\u0645\u0627\u06cc\u0634 \u06a9\u0644\u06cc\u062f \u062a\u063a\u06cc\u06cc\u0631 \u0632\u0628\u0627\u0646\u00bb \u0631\u0627 \u0631\u0648\u0634\u0646 \u06a9\u0646\u06cc\u062f\u061b \u0628\u0627 \u06a9\u0644\u06cc\u062f \ud83c\udf10 \u0628\u0647 \u0646\u0648\u06cc\u0633\u0627 \u0628\u0631\u0645\u06cc\u200c\u06af\u0631\u062f\u06cc\u062f. \u0646\u06af\u0647 \u062f\u0627\u0634\u062a\u0646 \u0641\u0627\u0635\u0644\u0647 \u0647\u0645 \u0641\u0647\u0631\u0633\u062a \u06a9\u06cc\u0628\u0648\u0631\u062f\u0647\u0627 \u0631\u0627 \u0645\u06cc\u200c\u0622\u0648\u0631\u062f.\n\u2022 \u062f\u0631 \u06a9\u06cc\u0628\u0648\u0631\u062f \u0633\u0627\u0645\u0633\u0648\u0646\u06af: \u0622\u06cc\u06a9\u0648\u0646 \u06a9\u06cc\u0628\u0648\u0631\u062f \u06af\u0648\u0634\u0647\u0654 \u067e\u0627\u06cc\u06cc\u0646 \u0635\u0641\u062d\u0647\u060c \u06cc\u0627 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u06a9\u06cc\u0628\u0648\u0631\u062f \u0633\u0627\u0645\u0633\u0648\u0646\u06af \u2190 \u00ab\u062f\u06a9\u0645\u0647\u0654 \u06a9\u06cc\u0628\u0648\u0631\u062f \u062f\u0631 \u0646\u0648\u0627\u0631 \u067e\u06cc\u0645\u0627\u06cc\u0634\u00bb.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
      )
    }
  }

  // Card shown when the user is not signed in.
  internal val signInCard: @Composable ColumnScope.() -> Unit = {
    Text(
      text = "\u0628\u0631\u0627\u06cc \u06a9\u0627\u0631 \u06a9\u0631\u062f\u0646\u060c \u062f\u0631 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u062d\u0633\u0627\u0628 \u0634\u0648\u06cc\u062f.",
      modifier = Modifier.padding(12.dp),
      color = MaterialTheme.colorScheme.error,
    )
  }

  // Placeholder of the dictated text field.
  internal val placeholder: @Composable () -> Unit = {
    Text("\u0645\u062a\u0646 \u062f\u06cc\u06a9\u062a\u0647\u200c\u0634\u062f\u0647 \u0627\u06cc\u0646\u062c\u0627 \u0645\u06cc\u200c\u0622\u06cc\u062f\u2026")
  }
}
