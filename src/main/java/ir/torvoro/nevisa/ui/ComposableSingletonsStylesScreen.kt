/*
 * Holds fixed composable lambdas for the styles screen: a title, a back-arrow icon and an intro
 * paragraph. Each is created once as a property of a singleton object, so every use shares the
 * same lambda instance.
 */
package ir.torvoro.nevisa.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable lambdas used by the styles screen.
internal object ComposableSingletonsStylesScreen {
  internal val title: @Composable () -> Unit = {
      Text("سبک‌ها")
  }

  /**
   * The AutoMirrored arrow flips in right-to-left layouts, which suits the Persian labels. The
   * content description gives screen readers a label.
   */
  internal val backIcon: @Composable () -> Unit = {
      Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "بازگشت")
  }

  /**
   * The LazyItemScope receiver means this runs only as an item's content inside a lazy list. Its
   * color is read from the current MaterialTheme when composed.
   */
  internal val intro: @Composable LazyItemScope.() -> Unit =
    {
      Text("نویسا بسته به جایی که می‌نویسید لحن را تنظیم می‌کند: در ایمیل رسمی‌تر، در پیام‌رسان خودمانی‌تر. برای هر نوع، سبک دلخواهتان را انتخاب کنید. روی کیبورد هم با زدن دکمهٔ سبک، سبک همان نوع عوض می‌شود.", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
