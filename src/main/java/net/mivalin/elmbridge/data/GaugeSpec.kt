package net.mivalin.elmbridge.data

/**
 * One dashboard dial: which live PID it shows, its scale from [min] to [max], and optional
 * [warnLow]/[warnHigh] and [alertLow]/[alertHigh] bounds that decide its band.
 */
data class GaugeSpec(
    val pid: String,
    val min: Double,
    val max: Double,
    val warnLow: Double? = null,
    val warnHigh: Double? = null,
    val alertLow: Double? = null,
    val alertHigh: Double? = null,
) {
    /**
     * The band this value falls in. Alert bounds are checked before warn bounds, and a gauge with
     * no bounds set is always normal.
     */
    fun band(value: Double): GaugeBand = when {
        // Bounds are inclusive, and alert wins over warn: with alertLow 0 and warnLow 10, a value
        // of 5 is Warn and a value of 0 is Alert.
        alertLow != null && value <= alertLow -> GaugeBand.Alert
        alertHigh != null && value >= alertHigh -> GaugeBand.Alert
        warnLow != null && value <= warnLow -> GaugeBand.Warn
        warnHigh != null && value >= warnHigh -> GaugeBand.Warn
        else -> GaugeBand.Normal
    }

    /**
     * The next PID from the caller's list. A PID not in [pids] jumps to the first candidate.
     */
    fun cycle(pids: List<String>): GaugeSpec {
        // Matching ignores case, and the new pid comes back upper-cased.
        val options = pids.map { it.uppercase() }.distinct()
        if (options.isEmpty()) return this
        // Wraps from the last option to the first: with options A, B, C and pid C, the index is (2
        // + 1) % 3 = 0, which gives A.
        val current = options.indexOf(pid.uppercase()).let { if (it < 0) 0 else (it + 1) % options.size }
        return copy(pid = options[current])
    }
}

/** Where a gauge's value stands against its bounds. */
enum class GaugeBand { Normal, Warn, Alert }
