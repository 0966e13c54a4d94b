/*
 * Pairs a keyframe vector with its easing; two instances are equal when both fields are equal, and
 * hashCode mixes the same two fields so equal instances hash alike.
 */
package animation

internal class VectorKeyframeInfo(
    val vectorValue: AnimationVector,
    val easing: Easing
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VectorKeyframeInfo) {
            return false
        }
        return vectorValue == other.vectorValue && easing == other.easing
    }

    // The arc mode is always ArcMode(value = 0), so its hash is a constant 0.
    override fun hashCode(): Int {
        return (easing.hashCode() + vectorValue.hashCode() * 31) * 31 + 0.hashCode()
    }

    override fun toString(): String {
        // The arc mode in this text is fixed, not read from a field.
        return "VectorizedKeyframeSpecElementInfo(vectorValue=$vectorValue, easing=$easing, arcMode=ArcMode(value=0))"
    }
}
