/*
 * Holds fixed composable lambdas shared by the words and shortcuts screens: empty-list messages,
 * back, add and delete icons, and save and cancel labels. Each exists once on a singleton. Its
 * receiver type decides where it can be invoked.
 */
package ir.torvoro.nevisa.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable lambdas used by the words and shortcuts screens.
internal object ComposableSingletonsWordsScreens {
  /**
   * Shown as a lazy list item when there are no words yet. The message points the user to the add
   * action.
   */
  internal val emptyWords: @Composable LazyItemScope.() -> Unit =
    {
      Text("هنوز واژه‌ای نیست. با «افزودن» اولی را بسازید.", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }

  /**
   * The message's example pairs a short shortcut name with the longer text it stands for.
   */
  internal val emptySnippets: @Composable LazyItemScope.() -> Unit =
    {
      Text("هنوز میان‌بری نیست. مثلاً «آدرس دفتر» ← نشانی کامل دفترتان.", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }

  internal val backIcon: @Composable () -> Unit = {
      Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "بازگشت")
  }

  internal val addLabel: @Composable () -> Unit = {
      Text("افزودن")
  }

  /**
   * A null content description marks this icon as decorative, so screen readers skip it.
   */
  internal val addIcon: @Composable () -> Unit = {
      Icon(imageVector = Icons.Default.Add, contentDescription = null)
  }

  /**
   * This icon has a content description, so screen readers can announce it.
   */
  internal val deleteIcon: @Composable () -> Unit = {
      Icon(imageVector = Icons.Default.Delete, contentDescription = "حذف")
  }

  /**
   * The RowScope receiver matches the content slot of Material3 buttons, which lay out their
   * content in a Row.
   */
  internal val saveLabel: @Composable RowScope.() -> Unit =
    {
      Text("ذخیره")
    }

  /**
   * Uses the same RowScope button-content shape as saveLabel.
   */
  internal val cancelLabel: @Composable RowScope.() -> Unit =
    {
      Text("انصراف")
    }
}
