/*
 * Holds a start value, a duration and an optional end value, and vectorizes them by converting the
 * end value when present and passing all three to t4.c_2.
 */
package animation

internal class KeyframeSpec(
    initialValue: Float,
    delayMillis: Float,
    finalValue: Any?
) : FiniteAnimationSpec {

    val startValue = initialValue
    val durationMillis = delayMillis
    val endValue = finalValue

    /**
     * The one-argument form fixes startValue at 1.0f and durationMillis at 1500f.
     */
    constructor(finalValue: Any?) : this(1.0f, 1500f, finalValue)

    override fun vectorize(converter: TwoWayConverter): VectorizedAnimationSpec {
        val v0 = endValue
        val v1 = if (v0 ==null) null else converter.convertToVector(v0)
        return t4.c_2(startValue, durationMillis, v1)
    }

    override fun equals(other: Any?) =
        other is KeyframeSpec &&
            other.startValue == startValue &&
            other.durationMillis == durationMillis &&
            other.endValue == endValue

    /**
     * A null endValue hashes as 0, so for start s and duration d the result is 31 * (31 * 0 +
     * hash(s)) + hash(d).
     */
    override fun hashCode(): Int =
        31 *
            (
                31 *
                    (endValue?.hashCode() ?: 0) +
                    startValue.hashCode()
                ) +
            durationMillis.hashCode()
}
