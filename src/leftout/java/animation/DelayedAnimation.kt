/*
 * Shifts another animation spec later in time. Before delayNanos of play time has passed, value
 * and velocity hold at their initial vectors. From then on, every query goes to delegate with the
 * play time reduced by delayNanos. Duration grows by the same amount, while infinity, equality and
 * hashing come from delegate combined with the delay.
 */
package animation

internal class DelayedAnimation(
    val delegate: VectorizedAnimationSpec,
    val delayNanos: Long
) : VectorizedAnimationSpec {
    override fun getValueFromNanos(
        playTimeNanos: Long,
        initialValue: AnimationVector,
        targetValue: AnimationVector,
        initialVelocity: AnimationVector
    ): AnimationVector {
        // Example: with delayNanos 100, play time 40 returns initialValue and play time 150 asks
        // delegate for time 50; at exactly 100 the delegate is queried at time 0.
        return if (playTimeNanos < delayNanos) {
            initialValue
        } else {
            delegate.getValueFromNanos(
                playTimeNanos - delayNanos,
                initialValue,
                targetValue,
                initialVelocity
            )
        }
    }

    override fun isInfinite(): Boolean {
        return delegate.isInfinite()
    }

    override fun equals(other: Any?): Boolean {
        return other is DelayedAnimation &&
            other.delayNanos == delayNanos &&
            other.delegate == delegate
    }

    override fun hashCode(): Int {
        return 31 * delegate.hashCode() + delayNanos.hashCode()
    }

    override fun getDurationNanos(
        initialValue: AnimationVector,
        targetValue: AnimationVector,
        initialVelocity: AnimationVector
    ): Long {
        return delegate.getDurationNanos(initialValue, targetValue, initialVelocity) + delayNanos
    }

    override fun getVelocityFromNanos(
        playTimeNanos: Long,
        initialValue: AnimationVector,
        targetValue: AnimationVector,
        initialVelocity: AnimationVector
    ): AnimationVector {
        return if (playTimeNanos < delayNanos) {
            initialVelocity
        } else {
            delegate.getVelocityFromNanos(
                playTimeNanos - delayNanos,
                initialValue,
                targetValue,
                initialVelocity
            )
        }
    }
}
