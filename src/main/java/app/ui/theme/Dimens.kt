/*
 * Fixed dp sizes shared by the screens, reachable through the Dimens object and through top-level
 * Min* aliases. MinRowHeight is the only alias that holds its own value rather than one read from
 * Dimens.
 */
package app.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The sizes the screens share. Touch targets never go below 48 dp. */
object Dimens {
    val touchTarget: Dp = 48.dp
    val minTouchTarget: Dp = 48.dp
    val controlHeight: Dp = 48.dp
    val controlMinHeight: Dp = 48.dp
    val fieldMinHeight: Dp = 56.dp
    val buttonHeight: Dp = 52.dp
    val buttonMinHeight: Dp = 48.dp
    val primaryButtonHeight: Dp = 56.dp
    val primaryButtonMinHeight: Dp = 56.dp
    val secondaryButtonHeight: Dp = 48.dp
    val spaceXl: Dp = 48.dp
    val keySize: Dp = 72.dp

    /** Corner radius of banners and chips. */
    val r2: Dp = 12.dp
}

/**
 * Each alias copies a Dimens value, so changing the entry in Dimens changes the alias with it.
 */
val MinTouchTarget: Dp = Dimens.minTouchTarget
val MinButtonHeight: Dp = Dimens.buttonMinHeight
val MinControlHeight: Dp = Dimens.controlMinHeight
val MinRowHeight: Dp = 56.dp
