package net.mivalin.elmbridge.obd

/**
 * Build (t_ms, value) points from a sample list for one [pid]. Keeps only numeric rows for that
 * PID; a missing or non-numeric t_ms becomes 0.
 */
fun chartPoints(samples: List<Map<String, Any?>>, pid: String): List<Pair<Long, Double>> =
    samples.mapNotNull { s ->
        val v = s["value"]
        // The pid is compared as text, so a numeric pid matches its string form.
        if (s["pid"]?.toString() == pid && v is Number) {
            val t = (s["t_ms"] as? Number)?.toLong() ?: 0L
            Pair(t, v.toDouble())
        } else null
    }

fun groupReadiness(monitors: List<Map<*, *>>): ReadinessGroups {
    val continuous = monitors.filter { it["continuous"] == true }
    // Anything not exactly true, including a missing key, counts as one-shot.
    val oneShot = monitors.filter { it["continuous"] != true }
    val supported = monitors.filter { it["supported"] == true }
    // Ready is counted only among supported monitors.
    val ready = supported.count { it["ready"] == true }
    return ReadinessGroups(continuous, oneShot, supported.size, ready)
}
