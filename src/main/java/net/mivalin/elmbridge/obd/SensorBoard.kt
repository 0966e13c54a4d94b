/*
 * Turns decoded PID rows into one display line per PID, each with a name, value, unit, raw text,
 * state, custom flag and label. The rows are first keyed by normalised PID through pidKey, keeping
 * at most one row per PID. Lines are then emitted in three passes: every PID in the name map, then
 * PIDs that appear only in rows, then custom PIDs that appear in neither. A shared seen set stops
 * the second and third passes from repeating a PID. The nested line function decides each PID's
 * state from the model confirmation, the expected pack and the custom entries.
 */
package net.mivalin.elmbridge.obd

/** Sensor board: one line per known PID with its short name, value, unit and read state. */
object SensorBoard {

    /** Short display names by PID; extended PIDs fill in the ones not listed here. */
    val shortNames = linkedMapOf(
        "04" to "Calculated engine load",
        "05" to "Engine coolant temperature",
        "06" to "Short term fuel trim, bank 1",
        "07" to "Long term fuel trim, bank 1",
        "0B" to "Intake manifold absolute pressure",
        "0C" to "Engine speed",
        "0D" to "Vehicle speed",
        "0E" to "Timing advance",
        "0F" to "Intake air temperature",
        "10" to "Mass air flow",
        "11" to "Throttle position",
        "1C" to "OBD standard",
        "1F" to "Run time since engine start",
        "21" to "Distance with the lamp on",
        "2F" to "Fuel tank level",
        "33" to "Barometric pressure",
        "42" to "Control module voltage",
        "46" to "Ambient air temperature",
        "5C" to "Engine oil temperature",
        "5E" to "Engine fuel rate",
        "A6" to "Odometer",
    ).apply { extendedShortNames().forEach { (pid, name) -> putIfAbsent(pid, name) } }

    /**
     * Maps each set id to its description; publishedSets filters stored ids against these keys and
     * falls back to all of them in this insertion order.
     */
    val sets = linkedMapOf(
        "mode01" to "SAE J1979 Mode 01 current data",
        "mode02" to "SAE J1979 Mode 02 freeze frame 0",
        "mode03" to "SAE J1979 Mode 03 stored codes",
        "mode07" to "SAE J1979 Mode 07 pending codes",
        "mode0A" to "SAE J1979 Mode 0A permanent codes",
        "mode06" to "SAE J1979 Mode 06 monitors on ISO 15765-4",
        "mode09" to "SAE J1979 Mode 09 vehicle information",
    )

    fun board(
        rows: List<Map<String, Any?>>,
        confirmed: Boolean,
        expected: List<String>?,
        jobCustom: Map<String, Map<String, Any?>>,
        names: Map<String, String> = shortNames,
    ): List<Map<String, Any?>> {
        // Normalising with pidKey lets " c" and "0C" match: the text is trimmed and uppercased,
        // and a single character gets a leading zero.
        val expectedSet = (expected ?: emptyList()).map { pidKey(it) }.toSet()
        val customByPid = LinkedHashMap<String, Map<String, Any?>>()
        // Custom keys are normalised too, so two spellings of the same PID collapse and the later
        // entry wins.
        for ((pid, entry) in jobCustom) customByPid[pidKey(pid)] = entry

        val rowsByPid = LinkedHashMap<String, Map<String, Any?>>()
        for (row in rows) {
            val pid = pidKey(row["pid"]?.toString() ?: "")
            // A row with a missing or blank pid normalises to "" and is dropped.
            if (pid.isEmpty()) continue
            val existing = rowsByPid[pid]
            // A later blank row does not replace an earlier row that carried a value.
            if (existing != null && Formula.present(existing) && !Formula.present(row)) continue
            rowsByPid[pid] = row
        }

        val lines = ArrayList<Map<String, Any?>>()
        val seen = LinkedHashSet<String>()

        // Closes over rowsByPid, customByPid, expectedSet and confirmed, so all three passes below
        // judge PIDs the same way.
        fun line(pid: String, path: String): Map<String, Any?> {
            val row = rowsByPid[pid]
            val perfect = row != null && Formula.present(row)
            val custom = pid in customByPid || row?.get("custom") == true
            val customName = customByPid[pid]?.get("name")?.toString().orEmpty()
            val state: String
            var label = ""
            // Branch order matters. For example, with confirmed true, expected ["0c"], no custom
            // entry and no value, PID "0D" gets outside_pack and "0C" gets no_signal. With
            // expected empty, both get not_read.
            when {
                perfect -> state = "value"
                !confirmed -> { state = "unconfirmed"; label = "Model is not confirmed" }
                expectedSet.isEmpty() && !custom -> { state = "not_read"; label = "not read" }
                !custom && pid !in expectedSet -> { state = "outside_pack"; label = "Not in the model pack" }
                else -> { state = "no_signal"; label = "No signal" }
            }
            // Name priority runs lowest to highest: the path argument, then the custom name, then
            // the row's own name, which wins only when the row has a value.
            var name = customName.orEmpty()
            if (name.isEmpty()) name = path
            if (row != null && perfect) {
                val rowName = row["name"]?.toString().orEmpty()
                if (rowName.isNotEmpty()) name = rowName
            }
            val value = if (row != null && perfect) row["value"] else null
            val unit = if (row != null && perfect) (row["unit"]?.toString() ?: "") else ""
            val raw = row?.get("raw")?.toString().orEmpty()
            return linkedMapOf(
                "pid" to pid,
                "name" to name,
                "value" to value,
                "unit" to unit,
                "raw" to raw,
                "state" to state,
                "custom" to custom,
                "label" to label,
            )
        }

        for ((raw, path) in names) {
            val pid = pidKey(raw)
            seen += pid
            lines += line(pid, path)
        }
        // Row-only PIDs use the row's name, or the PID itself when the row has none.
        for ((pid, row) in rowsByPid) {
            if (pid !in seen) {
                seen += pid
                lines += line(pid, row["name"]?.toString() ?: pid)
            }
        }
        // This pass does not add to seen, but the keys of customByPid are unique, so no PID is
        // emitted twice.
        for ((pid, entry) in customByPid) {
            if (pid !in seen) {
                lines += line(pid, entry["name"]?.toString() ?: pid)
            }
        }
        return lines
    }
}
