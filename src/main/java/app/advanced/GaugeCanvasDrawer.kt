/*
 * Draws a half-circle gauge: a full upper arc in the primary color, then a secondary-colored arc
 * swept in proportion to where currentValue lies between rangeMin and rangeMax.
 */
package app.advanced

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import app.scan2.MathUtils

class GaugeCanvasDrawer(
    private val rangeMax: Double,
    private val rangeMin: Double,
    private val currentValue: Double,
    private val primaryLayer: Color,
    private val secondaryLayer: Color
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        // A zero span becomes 1 so the division stays finite; with min 0, max 200 and value 50,
        // fill is 0.25 and the sweep 45 degrees.
        val span = (rangeMax - rangeMin).takeIf { it != 0.0 } ?: 1.0
        val fill = MathUtils.clamp(((currentValue - rangeMin) / span).toFloat(), 0f, 1f)
        val rim  = Stroke(width = 10f)
        scope.drawArc(primaryLayer, 180f, 180f, false, style = rim)
        scope.drawArc(secondaryLayer, 180f, 180f * fill, false, style = rim)
    }
}
