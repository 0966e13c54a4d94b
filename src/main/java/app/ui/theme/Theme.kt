/*
 * Builds the app theme from a PinEvent. A light and a dark Material colour scheme set only the
 * primary roles, and a composable picks one of them. It then publishes the matching app colour
 * sets through composition locals and applies MaterialTheme, so everything inside reads one
 * consistent light or dark choice.
 */
package app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import app.auth.PinEvent

/**
 * Colour roles not named here keep the defaults of lightColorScheme, and the same holds for
 * darkColorScheme below.
 */
private val LightScheme = lightColorScheme(
    primary = Teal40,
    onPrimary = Color.White,
    primaryContainer = Teal90,
    onPrimaryContainer = Color(0xFF00201C),
)

private val DarkScheme = darkColorScheme(
    primary = Teal80,
    onPrimary = Color(0xFF003731),
    primaryContainer = Teal30,
    onPrimaryContainer = Teal90,
)

/**
 * The app's Material theme for the chosen [theme]: System follows the phone's dark setting. It
 * also provides the app's own colour sets (status, brand, link, banner, button styles).
 */
@Composable
fun AppTheme(theme: PinEvent, content: @Composable () -> Unit) {
    // The when has no else, so it compiles only while Light, Dark and System are all handled.
    val dark = when (theme) {
        PinEvent.Light -> false
        PinEvent.Dark -> true
        PinEvent.System -> isSystemInDarkTheme()
    }
    val scheme = if (dark) DarkScheme else LightScheme
    // LinkColors and AppTypography are built from the chosen scheme's primary and onPrimary, so
    // links and primary buttons follow the same dark flag as the fixed colour sets.
    CompositionLocalProvider(
        LocalAppColors provides if (dark) DarkAppColors else LightAppColors,
        LocalBrandColors provides if (dark) DarkBrandColors else LightBrandColors,
        LocalStatusColors provides if (dark) DarkStatusColors else LightStatusColors,
        LocalPalette provides if (dark) DarkPalette else LightPalette,
        LocalLinkColors provides LinkColors(scheme.primary),
        LocalAppStyles provides AppTypography(scheme.primary, scheme.onPrimary),
    ) {
        // MaterialTheme sits inside the provider, so content sees both the Material scheme and the
        // app locals.
        MaterialTheme(colorScheme = scheme, content = content)
    }
}
