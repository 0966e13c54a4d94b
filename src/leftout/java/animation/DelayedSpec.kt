package animation

/**
 * DelayedSpec delays the start of the play time (absolute virtual time) by the specified amount.
 * This is done using a Delay animation without changing the target value during the delay period.
 * After the delay has passed, animation that's powered by the [spec] will play out normally.
 */

internal class DelayedSpec(
    val spec: FiniteAnimationSpec,
    val delayMillis: Long
) : AnimationSpec {
    override fun vectorize(converter: TwoWayConverter): VectorizedAnimationSpec {
        // The wrapped spec is vectorized with the same converter as the delay wrapper.
        val vectorizedDelayedSpec: VectorizedAnimationSpec = spec.vectorize(converter)
        return DelayedAnimation(vectorizedDelayedSpec, delayMillis)
    }

    /**
     * Equal only when the delay and the wrapped spec both match; hashCode combines the same two
     * fields.
     */
    override fun equals(other: Any?): Boolean {
        return other is DelayedSpec &&
            other.delayMillis == delayMillis &&
            other.spec == spec
    }

    override fun hashCode(): Int {
        return 31 * spec.hashCode() + delayMillis.hashCode()
    }
}
