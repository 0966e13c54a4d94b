package app.advanced

import net.mivalin.elmbridge.R

/**
 * Fixed option lists for the console screens, and small pure list helpers.
 */
object ObdLists {
    val hexDigits = listOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A")
    val pidCodes = listOf("01", "02", "03", "06", "07", "09", "0A", "22")
    val units = listOf("%", "°C", "V", "km/h", "rpm", "kPa", "Pa", "g/s", "L/h", "N·m", "count", "bitfield")
    val repairReasons = listOf(
        R.string.adv_reason_repair,
        R.string.adv_reason_customer,
        R.string.adv_reason_intermittent,
        R.string.adv_reason_service,
    )
    val fittedReasons = listOf(
        R.string.adv_reason_fitted,
        R.string.adv_reason_warranty,
        R.string.adv_reason_damaged,
        R.string.adv_reason_bay,
    )

    /** Years from [nowYear] + 1 down to 1950, newest first. */
    fun yearOptions(nowYear: Int): List<String> {
        val start = 1950
        val end = nowYear + 1
        // When nowYear + 1 is below 1950 there is nothing to list; otherwise nowYear 2024 gives
        // "2025" down to "1950", 76 entries.
        if (end < start) return emptyList()
        return (end downTo start).map { it.toString() }
    }

    /** Keeps the current value first and drops empties, the current value and dups from the remote list. */
    fun mergeWithCurrent(current: String, remote: List<String>): List<String> {
        val cur = current.trim()
        val merged = remote.map { it.trim() }
            .filter { it.isNotEmpty() && !it.equals(cur, ignoreCase = true) }
            .distinct()
        // A blank current value adds no first entry.
        return if (cur.isEmpty()) merged else listOf(cur) + merged
    }
}
