/*
 * Defines the app's colour and type sets and hands them to composables through composition locals.
 * AppTheme builds the colours from the defaults plus the caller's and the platform design's tints.
 * It provides them with a fresh typography and wraps the content in a Material theme built from
 * the same base colours. Composables read both back through the AppTheme object; outside an
 * AppTheme call they get the defaults.
 */
package de.vallador.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.vallador.app.ui.utils.toColor
import de.vallador.shared.ui.main.PlatformDesign

val LightYellow = Color(0xFFFFE28A)
val GrayLight2 = Color(0xFFD5D5DA)

/**
 * The app's own colours, then the platform's: those are null where no platform design gives one.
 */
@Immutable
data class AppColors(
    val primary: Color = Color(0xFF29282D),
    val onPrimary: Color = Color.White,
    val secondary: Color = Color(0xFFF4F4F6),
    val surface: Color = Color.White,
    val background: Color = Color.White,
    val error: Color = Color(0xFFC62828),
    val primary_1: Color = Color(0xFFF2F2F3),
    val primary_3: Color = Color(0xFFC9C9CC),
    val primary_5: Color = Color(0xFF8E8E93),
    val primary_7: Color = Color(0xFF5A5A5F),
    val primary_9: Color = Color(0xFF3A393E),
    val background_1: Color = Color(0xFFF7F7F8),
    val background_5: Color = Color(0xFFE4E4E7),
    val background_7: Color = Color(0xFFBDBDC2),
    val background_10: Color = Color(0xFF1C1B1F),
    val platformPrimary: Color = primary,
    val nrCbg3_1: Color? = null,
    val headerMobileBackgroundColor: Color? = null,
    val navBarBackgroundColor: Color? = null,
    val navBarItemsColor: Color? = null,
    val buttonTextColor: Color? = null,
)

/**
 * The bold defaults are copies of whatever body and bodySmall this instance receives, so they keep
 * the same size and line height.
 */
@Immutable
data class AppTypography(
    val h1: TextStyle = TextStyle(fontSize = 28.sp, lineHeight = 34.sp, fontWeight = FontWeight.Bold),
    val h3: TextStyle = TextStyle(fontSize = 20.sp, lineHeight = 26.sp, fontWeight = FontWeight.Bold),
    val subline: TextStyle = TextStyle(fontSize = 17.sp, lineHeight = 22.sp, fontWeight = FontWeight.Medium),
    val body: TextStyle = TextStyle(fontSize = 16.sp, lineHeight = 22.sp),
    val bodyBold: TextStyle = body.copy(fontWeight = FontWeight.Bold),
    val bodySmall: TextStyle = TextStyle(fontSize = 13.sp, lineHeight = 18.sp),
    val bodySmallBold: TextStyle = bodySmall.copy(fontWeight = FontWeight.Bold),
)

object Dimensions {
    val buttonHeight = 48.dp
}

/**
 * With a static local, a new value recomposes everything below the provider rather than only its
 * readers, which suits values that rarely change. The lambda supplies the defaults when no
 * provider is above.
 */
private val LocalAppColors = staticCompositionLocalOf { AppColors() }
private val LocalAppTypography = staticCompositionLocalOf { AppTypography() }

/**
 * The getters are composable because they read composition locals, so they work only during
 * composition.
 */
object AppTheme {
    val colors: AppColors
        @Composable get() = LocalAppColors.current

    val typography: AppTypography
        @Composable get() = LocalAppTypography.current
}

/**
 * The app's theme, tinted by the selected platform where its colours are known: textColor tints
 * the bar items and button texts, backgroundColor fills the header, backgroundColorMacLogo is the
 * platform's own primary, and systemBarColor fills the space behind the status bar.
 */
@Composable
fun AppTheme(
    backgroundColor: Color? = null,
    textColor: Color? = null,
    backgroundColorMacLogo: Color? = null,
    systemBarColor: Color? = null,
    design: PlatformDesign? = null,
    content: @Composable () -> Unit,
) {
    // The header colour falls back in order: the design's header colour first, then
    // backgroundColor when the design is missing, has no header colour or gives one that does not
    // parse. nrCbg3_1 has no fallback and stays null in those cases.
    val defaults = AppColors()
    val colors = defaults.copy(
        platformPrimary = backgroundColorMacLogo ?: defaults.primary,
        nrCbg3_1 = design?.backgroundPrimaryColor?.toColor(),
        headerMobileBackgroundColor = design?.headerColor?.toColor() ?: backgroundColor,
        navBarBackgroundColor = systemBarColor,
        navBarItemsColor = textColor,
        buttonTextColor = textColor,
    )
    // Only the six base colours reach MaterialTheme, so Material components see none of the
    // platform tints.
    CompositionLocalProvider(LocalAppColors provides colors, LocalAppTypography provides AppTypography()) {
        MaterialTheme(
            colorScheme = lightColorScheme(
                primary = colors.primary,
                onPrimary = colors.onPrimary,
                secondary = colors.secondary,
                surface = colors.surface,
                background = colors.background,
                error = colors.error,
            ),
            content = content,
        )
    }
}
