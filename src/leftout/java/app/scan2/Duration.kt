package app.scan2

import kotlin.time.DurationUnit

/**
 * Encodes a millisecond count in the raw duration form: shifted left by one with the low bit set.
 */
internal fun encodeMillis(millis: Long): Long = (millis shl 1) + 1L

/**
 * Encodes this value of [unit] in the raw duration form: as nanoseconds with the low bit clear
 * while it fits, else as milliseconds clamped to the encodable range.
 */
internal fun Long.toDuration(unit: DurationUnit): Long {
    val maxInUnit = convertDuration(4611686018426999999L, DurationUnit.NANOSECONDS, unit)
    if (-maxInUnit <= this && this <= maxInUnit) {
        // The left shift leaves the low bit clear, which marks the nanosecond form, and the range
        // check keeps the shift from overflowing.
        return convertDuration(this, unit, DurationUnit.NANOSECONDS) shl 1
    }
    return encodeMillis(
        convertDuration(this, unit, DurationUnit.MILLISECONDS)
            .coerceIn(-4611686018427387903L, 4611686018427387903L),
    )
}
