/*
 * Reads a number from source: kind 0 passes it with bounds 0 and 1 to o7.y0_2.b, and other kinds
 * give 1.0 when it is at least 1, or 0.3 otherwise.
 */
package app.ui3

import kotlin.jvm.internal.Lambda

class FractionLambda(val kind: Int, val source: x8.a_2) : Lambda<Any?>(0), x8.a_2 {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> o7.y0_2.b((source.invoke() as Number).toFloat(), 0.0f, 1.0f)
            else -> if ((source.invoke() as Number).toFloat() >= 1.0f) 1.0f else 0.3f
        }
    }
}
