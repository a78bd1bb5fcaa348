/*
 * Lists the app's three tabs in a fixed order. Each tab pairs a route object with the Persian
 * label and Material icon shown for it.
 */
package ir.torvoro.nevisa.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * route is typed Any, so any object can be passed, including the serializable route objects used
 * here.
 */
internal enum class Tab(val route: Any, val label: String, val icon: ImageVector) {
    DICTATION(DictationRoute, "دیکته", Icons.Default.Keyboard),
    MEETINGS(MeetingsRoute, "جلسات", Icons.Default.Groups),
    SETTINGS(SettingsRoute, "تنظیمات", Icons.Default.Settings),
}
