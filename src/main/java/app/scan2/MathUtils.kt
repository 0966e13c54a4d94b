/*
 * Clamps floats for drawing; coerceIn throws when min exceeds max.
 */
package app.scan2

/** Number helpers the drawing code shares. */
object MathUtils {
    fun clamp(value: Float, min: Float, max: Float): Float = value.coerceIn(min, max)
}
