package app.vehicle

import androidx.compose.ui.graphics.Color

/** One colour the vehicle details offer: its label, the colour of its swatch and the value saved. */
data class PlateColourSwatch(val label: Int, val hex: Color, val key: String) {
    /** The value a pick of this swatch stores as the form's colour. */
    val colour: String get() = key
}
