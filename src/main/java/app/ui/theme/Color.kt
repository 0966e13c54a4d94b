/*
 * Defines the app's colour tokens beside the Material scheme: private light and dark tones, data
 * classes grouping them by role, one light and one dark instance of most classes, and composition
 * locals that screens read. Whatever provides the locals chooses between the light and dark
 * instances; without a provider, every local returns its light default.
 */
package app.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

// Tones shared by both schemes. Each "ink" reads on the theme's background; each container pairs
// with its "on" colour.
internal val Teal40 = Color(0xFF006A60)
/**
 * Teal40 and Teal80 are the light and dark accents; Teal90 and Teal30 are only the light and dark
 * avatar backgrounds.
 */
internal val Teal80 = Color(0xFF53DBC9)
internal val Teal90 = Color(0xFF74F8E5)
internal val Teal30 = Color(0xFF005048)

/**
 * Each ink has a Light tone and a Dark tone, and the matching AppColors instance takes the tone of
 * its own scheme for the same role.
 */
private val RedInkLight = Color(0xFFB3261E)
private val RedInkDark = Color(0xFFFFB4AB)
private val GreenInkLight = Color(0xFF1E6B32)
private val GreenInkDark = Color(0xFF86D993)
private val AmberInkLight = Color(0xFF8A5100)
private val AmberInkDark = Color(0xFFFFB870)
private val BlueInkLight = Color(0xFF0B57D0)
private val BlueInkDark = Color(0xFFA8C7FA)
private val GreyInkLight = Color(0xFF49454F)
private val GreyInkDark = Color(0xFFCAC4D0)
private val InkLight = Color(0xFF1C1B1F)
private val InkDark = Color(0xFFE6E1E5)

/**
 * Box colours fill containers; each On colour is the text drawn on the box of the same hue and
 * scheme, such as OnRedBoxLight on RedBoxLight.
 */
private val RedBoxLight = Color(0xFFFFDAD6)
private val OnRedBoxLight = Color(0xFF410002)
private val RedBoxDark = Color(0xFF93000A)
private val OnRedBoxDark = Color(0xFFFFDAD6)
private val GreenBoxLight = Color(0xFFC8F0CF)
private val OnGreenBoxLight = Color(0xFF00210B)
private val GreenBoxDark = Color(0xFF0F5223)
private val OnGreenBoxDark = Color(0xFFC8F0CF)
private val AmberBoxLight = Color(0xFFFFDDB8)
private val OnAmberBoxLight = Color(0xFF2B1700)
private val AmberBoxDark = Color(0xFF6A3C00)
private val OnAmberBoxDark = Color(0xFFFFDDB8)
private val BlueBoxLight = Color(0xFFD8E2FF)
private val OnBlueBoxLight = Color(0xFF001A41)
private val BlueBoxDark = Color(0xFF0842A0)
private val OnBlueBoxDark = Color(0xFFD8E2FF)

/** The app's own colours beside the Material scheme: status inks and their containers. */
@Immutable
data class AppColors(
    val accent: Color,
    val dark: Color,
    val muted: Color,
    val neutral: Color,
    val success: Color,
    val warning: Color,
    val warn: Color,
    val danger: Color,
    val error: Color,
    val notice: Color,
    val amber: Color,
    val pending: Color,
    /** Text of an alert-band reading and fill of a selected button. */
    val selected: Color,
    /** Text of a good reading ("card" colour of the advanced screens). */
    val card: Color,
    /** Text of a gauge in its alert band. */
    val darkSurface: Color,
    /** Text of a gauge in its warning band. */
    val lightSurface: Color,
    val fixNowInk: Color,
    val fixNowContainer: Color,
    val soonInk: Color,
    val soonContainer: Color,
    val laterInk: Color,
    val laterContainer: Color,
    val badContainer: Color,
    val onBadContainer: Color,
    val goodContainer: Color,
    val onGoodContainer: Color,
    val warnContainer: Color,
    val onWarnContainer: Color,
    val infoContainer: Color,
    val onInfoContainer: Color,
    val noticeContainer: Color,
)

/**
 * Many roles share one tone. success and card are both GreenInkLight, and warning, warn, notice,
 * amber, pending and lightSurface are all AmberInkLight, so changing one tone moves every role
 * that uses it.
 */
internal val LightAppColors = AppColors(
    accent = Teal40, dark = InkLight, muted = GreyInkLight, neutral = GreyInkLight,
    success = GreenInkLight, warning = AmberInkLight, warn = AmberInkLight, danger = RedInkLight,
    error = RedInkLight, notice = AmberInkLight, amber = AmberInkLight, pending = AmberInkLight,
    selected = RedInkLight, card = GreenInkLight, darkSurface = RedInkLight, lightSurface = AmberInkLight,
    fixNowInk = OnRedBoxLight, fixNowContainer = RedBoxLight, soonInk = OnAmberBoxLight,
    soonContainer = AmberBoxLight, laterInk = OnBlueBoxLight, laterContainer = BlueBoxLight,
    badContainer = RedBoxLight, onBadContainer = OnRedBoxLight, goodContainer = GreenBoxLight,
    onGoodContainer = OnGreenBoxLight, warnContainer = AmberBoxLight, onWarnContainer = OnAmberBoxLight,
    infoContainer = BlueBoxLight, onInfoContainer = OnBlueBoxLight, noticeContainer = AmberBoxLight,
)

/**
 * Mirrors LightAppColors role for role with the dark tones, with Teal80 as the accent. AppColors
 * has no defaults, so a new field fails to compile until both instances set it.
 */
internal val DarkAppColors = AppColors(
    accent = Teal80, dark = InkDark, muted = GreyInkDark, neutral = GreyInkDark,
    success = GreenInkDark, warning = AmberInkDark, warn = AmberInkDark, danger = RedInkDark,
    error = RedInkDark, notice = AmberInkDark, amber = AmberInkDark, pending = AmberInkDark,
    selected = RedInkDark, card = GreenInkDark, darkSurface = RedInkDark, lightSurface = AmberInkDark,
    fixNowInk = OnRedBoxDark, fixNowContainer = RedBoxDark, soonInk = OnAmberBoxDark,
    soonContainer = AmberBoxDark, laterInk = OnBlueBoxDark, laterContainer = BlueBoxDark,
    badContainer = RedBoxDark, onBadContainer = OnRedBoxDark, goodContainer = GreenBoxDark,
    onGoodContainer = OnGreenBoxDark, warnContainer = AmberBoxDark, onWarnContainer = OnAmberBoxDark,
    infoContainer = BlueBoxDark, onInfoContainer = OnBlueBoxDark, noticeContainer = AmberBoxDark,
)

/** Brand colours: the primary action colour and the customer avatar. */
@Immutable
data class BrandColors(val primary: Color, val accent: Color, val avatarBackground: Color)

/** Colours of a vehicle's last-scan status line. */
@Immutable
data class StatusColors(
    val ok: Color,
    val success: Color,
    val fault: Color,
    val muted: Color,
    val milBackground: Color,
)

/** Colour of text links and text buttons. */
@Immutable
data class LinkColors(val color: Color)

/** Colours of the information banner. */
@Immutable
data class Palette(val info: Color, val infoSurface: Color, val onInfo: Color)

/** Fill and text colour of a primary button (the vehicle card's scan button). */
@Immutable
data class AppTypography(val primary: Color, val onPrimary: Color)

/** Fill and text colour of an accented button. */
@Immutable
data class AccentColors(val container: Color, val content: Color)

/**
 * In each scheme, primary and accent are the same teal; the avatar takes Teal90 in light and
 * Teal30 in dark.
 */
internal val LightBrandColors = BrandColors(Teal40, Teal40, Teal90)
internal val DarkBrandColors = BrandColors(Teal80, Teal80, Teal30)
/**
 * ok and success are the same green, and milBackground reuses the red box fill of its scheme.
 */
internal val LightStatusColors = StatusColors(GreenInkLight, GreenInkLight, RedInkLight, GreyInkLight, RedBoxLight)
internal val DarkStatusColors = StatusColors(GreenInkDark, GreenInkDark, RedInkDark, GreyInkDark, RedBoxDark)
/**
 * The banner uses the blue ink for info, with the blue box and its On colour for the surface and
 * the text on it.
 */
internal val LightPalette = Palette(BlueInkLight, BlueBoxLight, OnBlueBoxLight)
internal val DarkPalette = Palette(BlueInkDark, BlueBoxDark, OnBlueBoxDark)

/**
 * These are static locals, so providing a new value recomposes everything under the provider, not
 * only the readers. That suits theme values that change only on a theme switch.
 */
val LocalAppColors = staticCompositionLocalOf { LightAppColors }
val LocalBrandColors = staticCompositionLocalOf { LightBrandColors }
val LocalStatusColors = staticCompositionLocalOf { LightStatusColors }
/**
 * LinkColors and AppTypography have no dark instance here; their defaults are Teal40, with white
 * text for the button, unless a provider sets other values.
 */
val LocalLinkColors = staticCompositionLocalOf { LinkColors(Teal40) }
val LocalPalette = staticCompositionLocalOf { LightPalette }
val LocalAppStyles = staticCompositionLocalOf { AppTypography(Teal40, Color.White) }
