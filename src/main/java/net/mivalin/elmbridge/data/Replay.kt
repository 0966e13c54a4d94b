package net.mivalin.elmbridge.data

/**
 * The value a replay cursor shows for one PID: the value of the latest sample
 * for [pid] at or before [index], or null if there is no such sample.
 */
fun replayValue(samples: List<Map<String, Any?>>, index: Int, pid: String): Double? {
    if (samples.isEmpty() || index < 0) {
        return null
    }
    // An index past the end reads from the last sample.
    for (i in index.coerceAtMost(samples.lastIndex) downTo 0) {
        if (samples[i]["pid"]?.toString().equals(pid, ignoreCase = true)) {
            // A non-numeric value yields null without searching older samples.
            return (samples[i]["value"] as? Number)?.toDouble()
        }
    }
    return null
}
