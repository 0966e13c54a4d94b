package net.mivalin.elmbridge.obd

import java.util.Locale

/**
 * 0-60 and 0-100 acceleration times from SPEED samples.
 *
 * [samples] is a list of (t_ms, value_kmh). Finds the last sample at or below 1 km/h before the
 * car moves off, then measures when speed reaches 100 km/h and 60 mph (96.56064 km/h).
 */
fun accelTimes(samples: List<Pair<Long, Double>>): AccelResult {
    if (samples.isEmpty()) return AccelResult("Speed was not read.", "Speed was not read.")
    // The first stop's last standstill sample, just before the car moves off, starts the timing, so
    // a wait after Start is not counted; a later stop does not restart it.
    var stopIdx = samples.indexOfFirst { it.second <= 1.0 }
    if (stopIdx < 0) return AccelResult("Speed never showed a stop.", "Speed never showed a stop.")
    while (stopIdx < samples.lastIndex && samples[stopIdx + 1].second <= 1.0) stopIdx++
    val tStop = samples[stopIdx].first

    fun cross(target: Double, label: String): String {
        // Only samples at or after the stop count, taken in list order.
        val hit = samples.firstOrNull { it.first >= tStop && it.second >= target }
            ?: return "Speed did not reach $label."
        // Example: stop at 1200 ms, hit at 8450 ms gives "7.25 s".
        val secs = (hit.first - tStop) / 1000.0
        return "%.2f s".format(Locale.US, secs)
    }
    return AccelResult(
        to100 = cross(100.0, "100 km/h"),
        to60 = cross(96.56064, "60 mph"),
    )
}
