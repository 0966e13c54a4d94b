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
        // drop(1) removes the first character after uppercasing and trimming, so "a6" stores "6",
        // while a one-character id such as "6" becomes empty and is rejected below.
        val value = protocolId.uppercase().trim().drop(1)
        // Returning early when the hint is unchanged avoids rewriting prefs.json and bumping
        // generation.
        if (vehicle.isBlank() || !value.matches(Regex("^[0-9A]$")) || protocolHints[vehicle] == value) return
        protocolHints[vehicle] = value
        touch()
    }
}
