package net.mivalin.elmbridge.data

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import net.mivalin.elmbridge.json.Json
import java.io.File

/**
 * Persists the desk URL, the vehicle/job fields and the gauge/custom/profile/alert
 * sets as JSON in the app's private storage; the token is kept in its own file.
 */
class Store(ctx: Context) {
    private val dir = ctx.filesDir
    private val tokenFile = File(ctx.noBackupFilesDir, "token")
    /** Bumps whenever the store is touched. */
    val generation: MutableStateFlow<Int> = MutableStateFlow(0)

    var deskUrl: String = "https://desk.example"
    val gaugeBook = GaugeBook()
    /** Gauges of the active layout; assigning replaces them in place. */
    var gauges: List<GaugeSpec>
        get() = gaugeBook.active().gauges
        set(value) {
            // The active layout's own list is refilled, so GaugeBook keeps the same list object.
            val list = gaugeBook.active().gauges
            list.clear()
            list.addAll(value)
        }
    var customs: List<PidSpec> = mutableListOf()
    var jobCustoms: List<PidSpec> = mutableListOf()
    var profiles: List<ProfileSpec> = mutableListOf()
    var alerts: MutableList<AlertSpec> = mutableListOf()
    var selectedProfile: String = ""
    var make: String = ""
    var model: String = ""
    var year: String = ""
    var vin: String = ""
    var modelSource: String = ""
    var phoneHint: String = ""
    var jobVin: String = ""
    var customerId: String = ""
    var vehicleId: String = ""
    var jobId: String = ""
    var userId: String = ""
    /** Protocol id remembered per vehicle. */
    val protocolHints: MutableMap<String, String> = mutableMapOf()

    var modelDecided: Boolean = false
    var modelConfirmed: Boolean = false
    var mirrorHud: Boolean = false

    init {
        load()
    }

    private fun load() {
        val f = File(dir, "prefs.json")
        if (!f.isFile) return
        // Any exception stops loading without a report. Fields read before the failure keep their
        // loaded values, and the rest keep their defaults.
        try {
            @Suppress("UNCHECKED_CAST")
            val m = Json.parse(f.readText()) as? Map<String, Any?> ?: return
            // A missing or blank URL keeps the built-in default.
            deskUrl = m["deskUrl"]?.toString()?.takeIf { it.isNotBlank() } ?: deskUrl
            selectedProfile = m["selectedProfile"]?.toString() ?: ""
            make = m["make"]?.toString() ?: ""
            model = m["model"]?.toString() ?: ""
            year = m["year"]?.toString() ?: ""
            vin = m["vin"]?.toString() ?: ""
            modelSource = m["modelSource"]?.toString() ?: ""
            phoneHint = m["phoneHint"]?.toString() ?: ""
            // Only a JSON boolean true counts, so the string "true" reads as false.
            modelDecided = m["modelDecided"] == true
            modelConfirmed = m["modelConfirmed"] == true
            jobVin = m["jobVin"]?.toString() ?: ""
            customerId = m["customerId"]?.toString() ?: ""
            vehicleId = m["vehicleId"]?.toString() ?: ""
            jobId = m["jobId"]?.toString() ?: ""
            userId = m["userId"]?.toString() ?: ""
            mirrorHud = m["mirrorHud"] == true
            protocolHints.clear()
            ((m["protocolHints"] as? Map<*, *>)?.entries ?: emptyList()).forEach {
                val key = it.key?.toString().orEmpty()
                val value = it.value?.toString().orEmpty().uppercase().trim()
                // Only a single character 0-9 or A is kept; other values and blank keys are
                // dropped silently.
                if (key.isNotBlank() && Regex("^[0-9A]$").matches(value)) protocolHints[key] = value
            }
            // Saved layouts win. The flat "gauges" list is read only when no layout row parses,
            // and it lands in the active layout through the gauges setter.
            val persisted = maps(m["gaugeLayouts"]).mapNotNull { layoutRow(it) }
            if (persisted.isNotEmpty()) {
                gaugeBook.replaceFromSaved(persisted, m["activeGaugeLayout"]?.toString().orEmpty())
            } else {
                gauges = maps(m["gauges"]).mapNotNull { gauge(it) }.toMutableList()
            }
            customs = maps(m["customs"]).mapNotNull { pid(it) }.toMutableList()
            jobCustoms = maps(m["jobCustoms"]).mapNotNull { pid(it) }.toMutableList()
            profiles = maps(m["profiles"]).mapNotNull { profile(it) }.toMutableList()
            alerts = maps(m["alerts"]).mapNotNull { alert(it) }.toMutableList()
        } catch (e: Exception) {
        }
    }

    private fun maps(v: Any?): List<Map<*, *>> = v.maps()

    private fun pidMap(spec: PidSpec): LinkedHashMap<String, String> = linkedMapOf(
        "name" to spec.name,
        "header" to spec.header,
        "mode" to spec.mode,
        "pid" to spec.pid,
        "formula" to spec.formula,
        "unit" to spec.unit,
    )

    private fun save() {
        val layouts = gaugeBook.layouts.map { l ->
            mapOf("id" to l.id, "name" to l.name, "gauges" to l.gauges.map { gaugeMap(it) })
        }
        // "gauges" is written next to the layouts, but load ignores it whenever at least one
        // layout row parses.
        val m = mapOf(
            "deskUrl" to deskUrl,
            "selectedProfile" to selectedProfile,
            "make" to make,
            "model" to model,
            "year" to year,
            "vin" to vin,
            "modelSource" to modelSource,
            "phoneHint" to phoneHint,
            "modelDecided" to modelDecided,
            "modelConfirmed" to modelConfirmed,
            "jobVin" to jobVin,
            "customerId" to customerId,
            "vehicleId" to vehicleId,
            "jobId" to jobId,
            "userId" to userId,
            "mirrorHud" to mirrorHud,
            "protocolHints" to protocolHints,
            "gauges" to gauges.map { gaugeMap(it) },
            "activeGaugeLayout" to gaugeBook.activeId,
            "gaugeLayouts" to layouts,
            "customs" to customs.map { pidMap(it) },
            "jobCustoms" to jobCustoms.map { pidMap(it) },
            "profiles" to profiles.map { p ->
                mapOf("id" to p.id, "name" to p.name, "protocol" to p.protocol, "sets" to p.sets)
            },
            "alerts" to alerts.map { a ->
                mapOf("id" to a.id, "pid" to a.pid, "op" to a.op, "threshold" to a.threshold)
            },
        )
        File(dir, "prefs.json").writeText(Json.encode(m))
    }

    /**
     * A missing file gives an empty token, and the stored value is trimmed.
     */
    fun token(): String = if (tokenFile.isFile) tokenFile.readText().trim() else ""
    fun saveToken(value: String) {
        tokenFile.parentFile?.mkdirs()
        tokenFile.writeText(value.trim())
        // Read access is cleared for everyone first, then read and write are granted to the owner
        // only.
        tokenFile.setReadable(false, false); tokenFile.setReadable(true, true); tokenFile.setWritable(true, true)
        touch()
    }

    fun clearToken() {
        if (tokenFile.exists()) tokenFile.delete()
        touch()
    }

    /**
     * Saving happens before the bump, so observers of generation see state already written to
     * disk.
     */
    fun touch() { save(); generation.value = generation.value + 1 }

    fun createGaugeLayout(name: String) {
        gaugeBook.create(name)
        touch()
    }

    fun selectGaugeLayout(id: String) {
        if (gaugeBook.select(id)) touch()
    }

    fun renameGaugeLayout(id: String, name: String) {
        if (gaugeBook.rename(id, name)) touch()
    }

    fun deleteGaugeLayout(id: String) {
        if (gaugeBook.delete(id)) touch()
    }

    fun updateAlert(id: String, op: String, threshold: Double, pid: String? = null): Boolean {
        // When replaceAlert returns false, nothing is saved and generation is not bumped.
        if (!replaceAlert(alerts, id, op, threshold, pid)) return false
        touch()
        return true
    }

    fun saveScan(json: String) {
        // The scan file is separate from prefs.json, and writing it does not bump generation.
        File(dir, "last-scan.json").writeText(json)
    }

    fun loadScan(): Map<String, Any?>? {
        val f = File(dir, "last-scan.json")
        if (!f.isFile) return null
        // An unreadable file or a non-object root yields null.
        return try {
            @Suppress("UNCHECKED_CAST")
            Json.parse(f.readText()) as? Map<String, Any?>
        } catch (e: Exception) { null }
    }

    /** Deletes the saved scan, if any. */
    fun discardScan() {
        val f = File(dir, "last-scan.json")
        if (f.exists()) f.delete()
    }

    fun protocolHint(vehicle: String): String =
        protocolHints[vehicle].orEmpty().uppercase().trim().takeIf { it.matches(Regex("^[0-9A]$")) }.orEmpty()

    fun rememberProtocol(vehicle: String, protocolId: String) {
        // After uppercasing and trimming, a longer id loses its first character, so "a6" stores "6",
        // while a one-character id such as "6" is kept as it is.
        val id = protocolId.uppercase().trim()
        val value = if (id.length > 1) id.drop(1) else id
        // Returning early when the hint is unchanged avoids rewriting prefs.json and bumping
        // generation.
        if (vehicle.isBlank() || !value.matches(Regex("^[0-9A]$")) || protocolHints[vehicle] == value) return
        protocolHints[vehicle] = value
        touch()
    }
}


/**
 * Replaces the alert [id] with one comparing [pid] (the alert's own when null) by [op] ("gt" or "lt")
 * against [threshold]. False, and the list untouched, when there is no such alert, the operator or
 * threshold is not one a rule can hold, or nothing would change.
 */
internal fun replaceAlert(alerts: MutableList<AlertSpec>, id: String, op: String, threshold: Double, pid: String?): Boolean {
    val i = alerts.indexOfFirst { it.id == id }
    if (i < 0 || (op != "gt" && op != "lt") || !threshold.isFinite()) return false
    val next = alerts[i].copy(op = op, threshold = threshold, pid = pid?.trim()?.uppercase()?.ifEmpty { null } ?: alerts[i].pid)
    if (next == alerts[i]) return false
    alerts[i] = next
    return true
}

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
