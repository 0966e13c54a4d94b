package net.mivalin.elmbridge.obd

/**
 * Trims, uppercases and left-pads one character, so " c " gives "0C"; blank gives "" and longer
 * ids stay unchanged.
 */
fun pidKey(pid: String): String {
    val upper = pid.trim().uppercase()
    if (upper.isEmpty()) return ""
    return if (upper.length == 1) "0$upper" else upper
}

/** The stored set ids that are known sets; all known set ids when none is stored or none is known. */
fun publishedSets(stored: List<String>?): List<String> =
    if (stored.isNullOrEmpty()) SensorBoard.sets.keys.toList()
    else stored.filter { it in SensorBoard.sets }.ifEmpty { SensorBoard.sets.keys.toList() }

/** Board lines for the PIDs of a saved scan and its rows; empty when the scan cannot be presented. */
fun reportedBoard(
    scan: Map<String, Any?>?,
    rows: List<Map<String, Any?>>,
    samples: List<Map<String, Any?>>,
    expected: List<String>?,
): List<Map<String, Any?>> {
    if (!presentableScan(scan)) return emptyList()
    val hexValue = scan?.get("supported_pid_bitmap_hex")?.toString().orEmpty()
    val supported = supportedFromHex(hexValue)

    val byPid = LinkedHashMap<String, Map<String, Any?>>()
    for (row in rows) {
        val pid = pidKey(row["pid"]?.toString() ?: "")
        // Only two-character PIDs are kept, so longer ids never reach this board.
        if (pid.length == 2) {
            // Keep an earlier value over a later blank, the SensorBoard rule.
            val existing = byPid[pid]
            if (existing != null && Formula.present(existing) && !Formula.present(row)) continue
            byPid[pid] = row
        }
    }

    val pids = LinkedHashSet<String>()
    for (pid in supported) pids += hexPid(pid)
    // The union of supported and saved PIDs, so a saved row still shows when the bitmap lacks its
    // PID.
    pids.addAll(byPid.keys)

    val expectedSet = (expected ?: emptyList()).map { pidKey(it) }.toSet()
    val sampleByPid = LinkedHashMap<String, Map<String, Any?>>()
    for (s in samples) {
        val pid = pidKey(s["pid"]?.toString() ?: "")
        // Only numeric sample values count; a later sample for the same PID replaces an earlier
        // one.
        if (pid.isNotEmpty() && s["value"] is Number) sampleByPid[pid] = s
    }

    val lines = ArrayList<Map<String, Any?>>()
    // For two uppercase hex digits, text order equals numeric order: "09" before "0A" before "10".
    for (pid in pids.sorted()) {
        // PIDs that are not hex are dropped.
        val iv = pid.toIntOrNull(16) ?: continue
        val row = byPid[pid]
        val custom = row?.get("custom") == true
        // Only PIDs the module reports as supported, custom PIDs, or PIDs with a saved row.
        if (iv !in supported && !custom && row == null) continue
        // A custom PID outside the supported set needs a value or raw response text.
        if (iv !in supported && custom) {
            val present = row ?: emptyMap<String, Any?>()
            if (!Formula.present(present)) {
                val raw = row?.get("raw")?.toString()
                if (raw.isNullOrBlank()) continue
            }
        }
        // Prefer a value sampled this session over the saved row's.
        val sample = sampleByPid[pid]
        var interpreted = sample?.get("value") is Number
        if (!interpreted && row != null && Formula.present(row)) interpreted = true
        // unsupported only when nothing gives a value; a sampled or saved value overrides the
        // saved status.
        val unsupported = !interpreted && row?.get("status") == "unsupported"
        val value = if (interpreted) {
            if (sample?.get("value") is Number) sample["value"] else row?.get("value")
        } else null
        // A label from sensorName wins; a row name equal to the PID is treated as no name.
        val name = sensorName(iv)
            ?: row?.get("name")?.toString()?.takeIf { it.isNotBlank() && it != pid }
            ?: "No standard label"
        val unit = when {
            !interpreted -> ""
            sample?.get("value") is Number -> sample["unit"]?.toString().orEmpty()
            else -> row?.get("unit")?.toString().orEmpty()
        }
        val raw = row?.get("raw")?.toString().orEmpty()
        val state = when {
            interpreted -> "value"
            unsupported -> "unsupported"
            else -> "not_read"
        }
        val label = when {
            interpreted -> ""
            unsupported -> "unsupported"
            else -> "not read"
        }
        // The expected mark does not depend on state, so an unread PID can still carry it.
        val expectedMark = if (pid in expectedSet) "Expected for this model" else ""
        lines += linkedMapOf(
            "pid" to pid,
            "name" to name,
            "value" to value,
            "unit" to unit,
            "raw" to raw,
            "state" to state,
            "label" to label,
            "mark" to expectedMark,
            "custom" to custom,
        )
    }
    return lines
}
