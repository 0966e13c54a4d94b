/*
 * Holds a clock and a per-key table of delay bounds, and computes retry delays from them.
 * Equality, hashing and toString all cover both fields.
 */
package scheduler;

import java.util.HashMap;

import keys.SchedulerKey;
import timing.ActionSink;

public final class SchedulerConfig {
    public final ActionSink clock;
    public final HashMap values;

    public SchedulerConfig(ActionSink clock, HashMap valueMap) {
        this.clock = clock;
        this.values = valueMap;
    }

    /**
     * The key must be present in values, or reading the bounds throws. The growth factor is ln
     * 10000 divided by ln(effectiveBase times retry), never below 1. For attempt 1, retry is 0,
     * the log is negative infinity and the factor is 1, so the result is base. For base 1000 and
     * attempt 3, the factor is about 9.21 / 7.60 = 1.21, giving 9 × 1000 × 1.21 ≈ 10900 before the
     * clamps.
     */
    public final long computeDelay(SchedulerKey key, long targetTime, int attempt) {
        long minDelay = targetTime - this.clock.now();
        DelayBounds bounds = (DelayBounds) this.values.get(key);
        long base = bounds.base;
        int retry = attempt - 1;
        long effectiveBase = base > 1 ? base : 2L;
        double growth = Math.max(1.0, Math.log(10000.0) / Math.log(effectiveBase * retry));
        // Exponential backoff from the base delay, no shorter than the time left and no longer than the cap.
        return Math.min(Math.max((long) (Math.pow(3.0, retry) * base * growth), minDelay), bounds.cap);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj != this) {
            if (obj instanceof SchedulerConfig) {
                SchedulerConfig other = (SchedulerConfig) obj;
                if (this.clock.equals(other.clock) && this.values.equals(other.values)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Mixes the clock hash and the map hash with the multiplier 1000003.
        return (this.clock.hashCode() ^ 1000003) * 1000003 ^ this.values.hashCode();
    }

    @Override
    public final String toString() {
        return "SchedulerConfig{clock=" + this.clock + ", values=" + this.values + "}";
    }
}
