package app.scan2

import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

/**
 * Converts [value] from [sourceUnit] to [targetUnit].
 */
internal fun convertDuration(value: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long =
    targetUnit.toTimeUnit().convert(value, sourceUnit.toTimeUnit())
