/*
 * Builds the app-wide Material 3 theme from two fixed colour schemes, a type scale set in the
 * bundled Vazirmatn font, and one wrapper composable. NevisaTheme picks Dark or Light from the
 * system dark-mode setting each time it composes. It then installs NevisaTypography and forces
 * right-to-left layout on everything inside content. The schemes are constants, so the colours
 * never come from the device wallpaper.
 */
package ir.torvoro.nevisa.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import ir.torvoro.nevisa.R

/**
 * Only some colour roles are set here. Any role not passed, such as onSecondary or error, keeps
 * the default that lightColorScheme supplies.
 */
private val Light = lightColorScheme(
    primary = Color(0xFF3B3F8F),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFDFE0FF),
    onPrimaryContainer = Color(0xFF0A0F4A),
    secondary = Color(0xFF5D5C72),
    secondaryContainer = Color(0xFFE2E0F9),
    onSecondaryContainer = Color(0xFF1A1A2C),
    tertiary = Color(0xFF7A5260),
    tertiaryContainer = Color(0xFFFFD8E2),
    background = Color(0xFFF6F4FB),
    onBackground = Color(0xFF1D1B2E),
    surface = Color(0xFFFBF9FF),
    onSurface = Color(0xFF1D1B2E),
    surfaceVariant = Color(0xFFE4E1EC),
    onSurfaceVariant = Color(0xFF46464F),
    outline = Color(0xFF777680),
)

/**
 * Unlike Light, this scheme sets no tertiary or tertiaryContainer. Those roles, and any other role
 * not listed, fall back to the darkColorScheme defaults.
 */
private val Dark = darkColorScheme(
    primary = Color(0xFFBFC2FF),
    onPrimary = Color(0xFF0B0F5E),
    primaryContainer = Color(0xFF232775),
    onPrimaryContainer = Color(0xFFDFE0FF),
    secondary = Color(0xFFC6C4DD),
    secondaryContainer = Color(0xFF454459),
    onSecondaryContainer = Color(0xFFE2E0F9),
    background = Color(0xFF131320),
    onBackground = Color(0xFFE5E1EC),
    surface = Color(0xFF131320),
    onSurface = Color(0xFFE5E1EC),
    surfaceVariant = Color(0xFF46464F),
    onSurfaceVariant = Color(0xFFC7C5D0),
    outline = Color(0xFF918F9A),
)

/**
 * Vazirmatn — the Persian typeface bundled in res/font, in regular, medium and bold weights.
 */
val Vazirmatn = FontFamily(
    androidx.compose.ui.text.font.Font(R.font.vazirmatn_regular, FontWeight.Normal),
    androidx.compose.ui.text.font.Font(R.font.vazirmatn_medium, FontWeight.Medium),
    androidx.compose.ui.text.font.Font(R.font.vazirmatn_bold, FontWeight.Bold),
)

/**
 * Copies the style with only the font family swapped. Size, weight, line height and letter spacing
 * from the default role all stay unchanged.
 */
private fun TextStyle.vazir() = copy(fontFamily = Vazirmatn)

/** The default M3 type scale with every role re-pointed at Vazirmatn. */
private val NevisaTypography = Typography().let { t ->
    Typography(
        displayLarge = t.displayLarge.vazir(), displayMedium = t.displayMedium.vazir(), displaySmall = t.displaySmall.vazir(),
        headlineLarge = t.headlineLarge.vazir(), headlineMedium = t.headlineMedium.vazir(), headlineSmall = t.headlineSmall.vazir(),
        titleLarge = t.titleLarge.vazir(), titleMedium = t.titleMedium.vazir(), titleSmall = t.titleSmall.vazir(),
        bodyLarge = t.bodyLarge.vazir(), bodyMedium = t.bodyMedium.vazir(), bodySmall = t.bodySmall.vazir(),
        labelLarge = t.labelLarge.vazir(), labelMedium = t.labelMedium.vazir(), labelSmall = t.labelSmall.vazir(),
    )
}

/**
 * Nevisa's own Material 3 theme. Follows the device light/dark setting. Vazirmatn is the
 * app-wide typeface and the whole UI is drawn right-to-left.
 */
@Composable
fun NevisaTheme(content: @Composable () -> Unit) =
    MaterialTheme(
        colorScheme = if (isSystemInDarkTheme()) Dark else Light,
        typography = NevisaTypography,
    ) {
        // The provider sits inside MaterialTheme, so content sees both the theme and the RTL
        // direction. Every screen wrapped in NevisaTheme lays out right-to-left whatever the
        // device locale says.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl, content = content)
    }
