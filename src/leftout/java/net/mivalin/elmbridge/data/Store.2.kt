package net.mivalin.elmbridge.data

/** Coerce a JSON number to Double, or null when it is not a number. */
private fun num(v: Any?): Double? = when (v) {
    is Number -> v.toDouble()
    else -> null
}

/** Parse a PID definition from its JSON map, or null if malformed. */
internal fun pid(m: Map<*, *>): PidSpec? {
    // The PID is uppercased so case differences in the JSON don't matter. A blank name falls back
    // to it, so an empty PID is rejected.
    val pid = m["pid"]?.toString()?.uppercase() ?: return null
    if (pid.isEmpty()) return null
    // A blank mode or formula falls back to "01" or "A". Header and unit may stay empty.
    return PidSpec(
        name = m["name"]?.toString()?.takeIf { it.isNotBlank() } ?: pid,
        header = m["header"]?.toString()?.uppercase() ?: "",
        mode = m["mode"]?.toString()?.uppercase()?.takeIf { it.isNotBlank() } ?: "01",
        pid = pid,
        formula = m["formula"]?.toString()?.takeIf { it.isNotBlank() } ?: "A",
        unit = m["unit"]?.toString() ?: "",
    )
}

/** Parse a monitor profile from its JSON map, or null if malformed. */
internal fun profile(m: Map<*, *>): ProfileSpec? = ProfileSpec(
    id = m["id"]?.toString() ?: return null,
    sets = (m["sets"] as? List<*>)?.map { it.toString() } ?: emptyList(),
    name = m["name"]?.toString() ?: "Profile",
    protocol = m["protocol"]?.toString()?.uppercase() ?: "",
)

/** Parse an alert rule from its JSON map, or null if malformed/invalid. */
internal fun alert(m: Map<*, *>): AlertSpec? {
    val id = m["id"]?.toString() ?: return null
    val op = m["op"]?.toString() ?: return null
    // Only the exact lowercase "gt" and "lt" are accepted. Any other operator drops the whole
    // rule.
    if (op != "gt" && op != "lt") return null
    val pid = m["pid"]?.toString()?.uppercase() ?: return null
    // The threshold must be a JSON number. A numeric string such as "90" rejects the rule, since
    // num() only takes Number.
    val threshold = num(m["threshold"]) ?: return null
    return AlertSpec(id, pid, op, threshold)
}

/** Parse a gauge spec from its JSON map, or null if it has no PID. */
internal fun gauge(m: Map<*, *>): GaugeSpec? {
    val pid = m["pid"]?.toString()?.uppercase() ?: return null
    // The range defaults to 0..100. Warn and alert bounds stay null when absent or non-numeric.
    return GaugeSpec(
        pid = pid,
        min = num(m["min"]) ?: 0.0,
        max = num(m["max"]) ?: 100.0,
        warnLow = num(m["warnLow"]),
        warnHigh = num(m["warnHigh"]),
        alertLow = num(m["alertLow"]),
        alertHigh = num(m["alertHigh"]),
    )
}

/** JSON map for a gauge. */
internal fun gaugeMap(g: GaugeSpec): LinkedHashMap<String, Any?> = linkedMapOf(
    "pid" to g.pid,
    "min" to g.min,
    "max" to g.max,
    "warnLow" to g.warnLow,
    "warnHigh" to g.warnHigh,
    "alertLow" to g.alertLow,
    "alertHigh" to g.alertHigh,
)

/** Parse a custom gauge layout from its JSON map, or null if malformed. */
internal fun layoutRow(m: Map<*, *>): GaugeLayout? {
    // A blank id rejects the layout, while a blank name only falls back to "Layout".
    val id = m["id"]?.toString()?.takeIf { it.isNotBlank() } ?: return null
    val name = m["name"]?.toString()?.takeIf { it.isNotBlank() } ?: "Layout"
    // Gauges without a PID are dropped one by one, so a layout may end up with no gauges and still
    // be returned.
    val gauges = m["gauges"].maps().mapNotNull { gauge(it) }.toMutableList()
    return GaugeLayout(id, name, gauges)
}

/** The elements that are JSON maps (lenient: non-map/null entries are skipped). */
internal fun Any?.maps(): List<Map<*, *>> = (this as? List<*>)?.mapNotNull { it as? Map<*, *> } ?: emptyList()
