package app.session2

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.usb.UsbManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import app.advanced.AddGaugeAction
import app.advanced.AddVehicleAction
import app.advanced.ConnectionAction
import app.advanced.CustomPidAdder
import app.advanced.FieldChangeHandler
import app.advanced.HudToggleAction
import app.advanced.IssueAction
import app.advanced.ReleaseNoticeJob
import app.advanced.ScreenAction
import app.advanced.UsbPermissionReceiver
import app.advanced.VehicleActions
import app.common.AppServices
import app.auth.screens.formatReading
import app.http.ResponseHandler
import app.ui.ActionDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import net.mivalin.elmbridge.BridgeApp
import net.mivalin.elmbridge.HoldService
import net.mivalin.elmbridge.R
import net.mivalin.elmbridge.data.AlertSpec
import net.mivalin.elmbridge.data.DeskHttp
import net.mivalin.elmbridge.data.GaugeLayout
import net.mivalin.elmbridge.data.GaugeSpec
import net.mivalin.elmbridge.data.LinkHold
import net.mivalin.elmbridge.data.LiveGate
import net.mivalin.elmbridge.data.PidSpec
import net.mivalin.elmbridge.data.ProfileSpec
import net.mivalin.elmbridge.data.SignalPackStore
import net.mivalin.elmbridge.data.Store
import net.mivalin.elmbridge.json.Json
import net.mivalin.elmbridge.obd.AdapterState
import net.mivalin.elmbridge.obd.Elm327
import net.mivalin.elmbridge.obd.ElmTransport
import net.mivalin.elmbridge.obd.ExpectedSensors
import net.mivalin.elmbridge.obd.Formula
import net.mivalin.elmbridge.obd.LinkLost
import net.mivalin.elmbridge.obd.ReadPlan
import net.mivalin.elmbridge.obd.SignalPack
import net.mivalin.elmbridge.obd.classifyAdapter
import net.mivalin.elmbridge.obd.decodeVehicle
import net.mivalin.elmbridge.obd.hasDecoder
import net.mivalin.elmbridge.obd.isAdapterName
import net.mivalin.elmbridge.obd.parseWifi
import net.mivalin.elmbridge.obd.phoneModel
import net.mivalin.elmbridge.obd.pidKey
import net.mivalin.elmbridge.obd.presentableScan
import net.mivalin.elmbridge.obd.readPackSignals
import net.mivalin.elmbridge.obd.reportedBoard
import net.mivalin.elmbridge.obd.runReadScan
import net.mivalin.elmbridge.obd.supportedFromHex
import net.mivalin.elmbridge.obd.vdsModel
import java.net.URLEncoder
import java.time.LocalDate
import java.util.Locale
import java.util.concurrent.Executors

/**
 * The session-scoped scan driver: the adapter link, the background executors
 * and the OBD state.
 */
class ScanSession(
    val app: BridgeApp,
    val store: Store,
    val wmi: Map<String, String>,
) {
    var transport: ElmTransport? = null
    var elm: Elm327? = null
    // Separate executors for the adapter link and for workshop requests.
    val scanExecutor = Executors.newSingleThreadExecutor()
    val workExecutor = Executors.newSingleThreadExecutor()
    var pidCursor = 0
    // Trip accumulators.
    var distanceKm: Double? = null
    var fuelLitres: Double? = null
    var speedSample: Pair<Long, Double>? = null
    var fuelSample: Pair<Long, Double>? = null
    var startDistanceKm: Double? = null
    var endDistanceKm: Double? = null
    var paused = false
    var signalPack: SignalPack? = null
    var signalPackLoaded = false

    // A saved scan that is not presentable is discarded at start.
    val state: MutableStateFlow<BayState> =
        MutableStateFlow(BayState(scan = store.loadScan().let {
            // Clearing it in store as well keeps the unpresentable scan from being loaded again on
            // the next start.
            if (it != null && !presentableScan(it)) { store.discardScan(); null } else it
        }))

    val stateView: StateFlow<BayState> = state.asStateFlow()

    val gate = LiveGate()
    val firedAlerts = LinkedHashSet<Any?>()
    val appServices = AppServices(app)

    fun openJob(jobId: String) {
        store.jobId = jobId
        store.touch()
        postWorkshop("/api/edge/jobs/$jobId/issues", ResponseHandler(14))
    }

    fun findSelectedProfile(): ProfileSpec? {
        val key = store.selectedProfile
        // The "desk:" prefix selects a workshop profile from state; any other key names a locally
        // stored profile.
        return if (key.startsWith("desk:")) {
            val id = key.removePrefix("desk:")
            state.value.deskProfiles.firstOrNull { it.id == id }
        } else {
            store.profiles.firstOrNull { it.id == key }
        }
    }

    fun startLiveRead() {
        if (transport == null) { updateState { it.copy(notice = "Not connected.") }; return }
        if (!gate.beginLoop()) return
        scanExecutor.execute(BackgroundJob(this, 1))
    }

    fun supportedPids(): Set<Int> {
        val hex = state.value.scan?.get("supported_pid_bitmap_hex")?.toString() ?: ""
        return supportedFromHex(hex)
    }

    fun uploadScan() {
        val scan = state.value.scan?.takeIf { presentableScan(it) }
        if (scan == null) {
            updateState { it.copy(notice = "There is no scan to upload.") }; return
        }
        val t = store.token()
        if (t.isEmpty()) {
            val msg = "Paste the workshop token once. It stays on this phone."
            updateState { it.copy(notice = msg, uploadNote = msg) }; return
        }
        val samples = state.value.samples
        workExecutor.execute { sendScan(t, scan, samples) }
    }

    fun applyVehicleResponse(response: Any?) {
        @Suppress("UNCHECKED_CAST")
        val v = response as? Map<String, Any?> ?: return
        // Discard the model if the scan moved to another vehicle while the response was in flight.
        val sentVin = (v["vin"]?.toString()?.trim()?.uppercase() ?: "")
        val curVin = state.value.scan?.get("vin")?.toString() ?: store.vin
        // The VIN comparison is trimmed and case-insensitive. A response with no VIN is never
        // applied.
        if (sentVin.isEmpty() || sentVin != curVin.trim().uppercase()) return
        val model = v["model"]?.toString()?.trim() ?: ""
        val vehicle = decodeVehicle(sentVin, wmi, LocalDate.now().year)
        var changed = false
        // A model the user set keeps its make and year too.
        if (store.modelSource != "user") {
            val make = vehicle?.make ?: ""
            val year = vehicle?.year?.toString() ?: ""
            if (store.make != make) { store.make = make; changed = true }
            if (store.year != year) { store.year = year; changed = true }
        }
        val vds = vehicle?.let { vdsModel(it.vin) }
        // Precedence is user over vds over desk: a VDS model replaces a desk model but never a
        // user one.
        if (vds != null && vds.isNotBlank() && store.modelSource != "user") {
            if (store.model != vds || store.modelSource != "vds") {
                store.model = vds
                store.modelSource = "vds"
                store.modelDecided = true
                store.vin = sentVin
                store.modelConfirmed = ExpectedSensors.pids(
                    store.make, store.model, store.year.toIntOrNull()) != null
                changed = true
            }
        } else if ((vds == null || vds.isBlank()) && model.isNotEmpty() &&
            store.modelSource != "user" && store.modelSource != "vds" &&
            (store.model != model || !store.modelDecided)
        ) {
            // Without a VDS model the workshop's model is taken.
            store.model = model
            store.modelSource = "desk"
            store.modelDecided = true
            store.vin = sentVin
            store.modelConfirmed = ExpectedSensors.pids(
                store.make, store.model, store.year.toIntOrNull()) != null
            changed = true
        }
        if (changed) store.touch()
    }

    fun decodeVin(body: LinkedHashMap<String, Any?>) {
        val vinRaw = body["vin"]?.toString()
        val prior = decodeVehicle(vinRaw, wmi, LocalDate.now().year) ?: return
        val vin = prior.vin
        // A VIN only counts as known when a VIN was stored before, so the first decode always
        // clears the model fields.
        val keepKnown = vin.equals(store.vin, ignoreCase = true) && store.vin.isNotEmpty()
        val keepUserModel = keepKnown && store.modelSource == "user" &&
            store.model.isNotBlank()
        val keepDeskModel = keepKnown && store.modelSource == "desk" &&
            store.model.isNotBlank()
        if (!keepKnown) {
            // A different VIN must not inherit the previous car's details.
            store.model = ""
            store.modelSource = ""
            store.modelDecided = false
            store.modelConfirmed = false
            store.phoneHint = ""
        }
        store.vin = prior.vin
        if (!keepUserModel) {
            store.make = prior.make
            store.year = prior.year?.toString() ?: ""
        }
        // Names of bonded devices; the last known list when none can be read.
        val bonded = try {
            val manager = app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            manager.adapter?.bondedDevices
                ?.mapNotNull { it.name?.trim()?.takeIf { n -> n.isNotEmpty() } }
                ?.ifEmpty { state.value.bondedNames }
                ?: state.value.bondedNames
        } catch (_: SecurityException) { state.value.bondedNames }
        val hint = phoneModel(bonded, prior.year, store.make.ifBlank { prior.make })
        if (hint != null) store.phoneHint = hint.hint
        if (!prior.standard) {
            // For a non-standard VIN, only a kept user or desk model stays decided. Otherwise the
            // model is cleared and stays undecided.
            store.modelDecided = keepUserModel || keepDeskModel
            if (!keepUserModel && !keepDeskModel) { store.model = ""; store.modelSource = "" }
            store.touch(); return
        }
        if (!keepUserModel && !keepDeskModel) {
            val vds = vdsModel(prior.vin)
            // Standard chassis and no VDS model: no model rather than a wrong one.
            if (vds != null) { store.model = vds; store.modelSource = "vds"; store.modelDecided = true }
            else { store.model = ""; store.modelSource = ""; store.modelDecided = false }
            store.modelConfirmed = ExpectedSensors.pids(
                store.make, store.model, store.year.toIntOrNull()) != null
            store.touch(); return
        }
        store.modelDecided = true
        store.touch()
    }

    fun buildReport(): List<Map<String, Any?>> {
        val scan = state.value.scan
        val fromScan = Formula.merge(
            (scan?.get("pid_snapshot") as? List<*>)?.filterIsInstance<Map<String, Any?>>() ?: emptyList(),
            scan?.get("custom_reads"),
        )
        // The server's list wins; the model's list is used only once the model is decided.
        val serverList = state.value.serverExpected
        val expected = when {
            serverList.isNotEmpty() -> serverList
            // The report uses modelDecided, while the read plan below needs modelConfirmed. A
            // decided model without a known sensor list gives null here.
            store.modelDecided ->
                ExpectedSensors.pids(store.make, store.model, store.year.toIntOrNull())
            else -> null
        }
        return reportedBoard(scan, fromScan, state.value.samples, expected)
    }

    fun buildReadPlan(): ReadPlan {
        val sel = findSelectedProfile()
        val all = state.value.deskCustoms + store.customs + store.jobCustoms
        val customs = all.map {
            mapOf("name" to it.name, "header" to it.header, "mode" to it.mode,
                "pid" to it.pid, "formula" to it.formula, "unit" to it.unit)
        }
        // The server's list wins; otherwise the model's list once the model is confirmed.
        val serverList = state.value.serverExpected
        val expected = when {
            serverList.isNotEmpty() -> serverList
            // An unknown sensor list becomes an empty list rather than null.
            store.modelConfirmed -> ExpectedSensors.pids(store.make, store.model, store.year.toIntOrNull()) ?: emptyList()
            else -> emptyList()
        }
        // The signal pack needs both make and model.
        val pack = if (store.make.isBlank() || store.model.isBlank()) null else
            SignalPackStore.pick(store.make, store.model, store.year.toIntOrNull())
        return ReadPlan(
            sel?.protocol ?: "",
            sel?.sets,
            customs, expected,
            pack,
        )
    }

    // Fires once per alert; it re-arms when the value is back on the safe side.
    fun checkAlerts(pid: String, name: String, value: Double, unit: String) {
        for (alert in store.alerts) {
            if (!alert.pid.equals(pid, ignoreCase = true)) continue
            // Any op other than "gt" is treated as a below-threshold check.
            val over = if (alert.op == "gt") value > alert.threshold else value < alert.threshold
            if (over && !firedAlerts.contains(alert.id)) {
                firedAlerts.add(alert.id)
                val note = "$name ${formatReading(value)} $unit".trim()
                updateState { it.copy(alerts = it.alerts + note) }
                try {
                    val manager = app.getSystemService(NotificationManager::class.java)!!
                    manager.createNotificationChannel(
                        NotificationChannel("alerts", "Thresholds", NotificationManager.IMPORTANCE_DEFAULT),
                    )
                    val notification = Notification.Builder(app, "alerts")
                        .setSmallIcon(R.drawable.ic_stat)
                        .setContentTitle("Autora").setContentText(note).build()
                    // The id comes from the note text, so a repeat with the same name, value and
                    // unit replaces the earlier notification.
                    manager.notify(note.hashCode(), notification)
                } catch (_: Exception) { }
                // This skips the re-arm check below, which only runs when the value is not over.
                continue
            }
            if (!over) firedAlerts.remove(alert.id)
        }
    }

    fun connectBluetooth(address: String) {
        runTask("Bluetooth $address", BluetoothTask(this, address, 0))
    }

    fun connectWifi(spec: String) {
        val raw = spec.trim()
        if (raw.isEmpty()) { updateState { it.copy(notice = "Enter the WiFi adapter address.") }; return }
        val (host, port) = try { parseWifi(raw) } catch (_: Exception) {
            updateState { it.copy(notice = "WiFi address could not be read.") }; return
        }
        runTask("WiFi $host:$port", WifiTarget(host, port))
    }

    // Runs a workshop request with the stored token on the work executor.
    fun postWorkshop(path: String, then: Function2<*, *, *>) {
        val t = store.token()
        if (t.isEmpty()) { updateState { it.copy(notice = "Paste the workshop token once. It stays on this phone.") }; return }
        workExecutor.execute { deskReply(then) { DeskHttp.getJson(store.deskUrl, t, path) } }
    }

    // Same as postWorkshop, with a map of fields for the request.
    fun postWithFields(path: String, fields: Map<String, Any?>, then: Function2<*, *, *>) {
        val t = store.token()
        if (t.isEmpty()) { updateState { it.copy(notice = "Paste the workshop token once. It stays on this phone.") }; return }
        workExecutor.execute { deskReply(then) { DeskHttp.postJson(store.deskUrl, t, path, fields) } }
    }

    fun disconnect(reason: String) {
        gate.stopAll()
        LinkHold.drop(reason)
        // Close errors are ignored so that the transport and ELM client are always cleared. The
        // next ensureElm then builds and initializes a new client.
        try { transport?.close() } catch (_: Exception) { }
        transport = null
        elm = null
        toggleHoldService(on = false)
        updateState { it.copy(status = "disconnected", detail = reason, identity = "", busy = "", streaming = false) }
    }

    fun updateState(transform: (BayState) -> BayState) {
        state.update(transform)
    }

    fun withVehicleFields(source: LinkedHashMap<String, Any?>): LinkedHashMap<String, Any?> =
        linkedMapOf<String, Any?>().apply {
            // Vehicle fields are put after the source, so they replace any same-named keys from
            // it. Year, vehicle id and job id are only sent when they parse as integers.
            putAll(source)
            if (store.make.isNotBlank()) put("make", store.make)
            if (store.model.isNotBlank()) put("model", store.model)
            if (store.modelSource.isNotBlank()) put("model_source", store.modelSource)
            if (store.phoneHint.isNotBlank()) put("phone_hint", store.phoneHint)
            store.year.toIntOrNull()?.let { put("model_year", it) }
            store.vehicleId.toIntOrNull()?.let { put("vehicle_id", it) }
            store.jobId.toIntOrNull()?.let { put("job_id", it) }
        }

    fun ensureElm(): Elm327 {
        elm?.let { return it }
        val transport = transport ?: throw LinkLost("Not connected.")
        val client = Elm327(transport)
        // If initialize throws, elm stays null and the next call retries with a fresh client.
        client.initialize(protocolName())
        elm = client
        updateState { it.copy(identity = client.identity) }
        return client
    }

    // Fetches the workshop's read plan for the current vehicle. Returns an error
    // note, or null on success or when no token is set.
    fun downloadProfile(): String? {
        val token = store.token()
        if (token.isEmpty()) return null
        val plan: Map<String, Any?>
        val planPids: List<*>?
        try {
            val scanVin = state.value.scan?.get("vin") as? String
            val vinNow = scanVin ?: store.jobVin
            plan = DeskHttp.plan(store.deskUrl, token, vinNow)
            planPids = plan["expected_pids"] as? List<*>
        } catch (_: Exception) {
            return "Profile download failed. The scan continues with the standard read."
        }
        return try {
            val expected = planPids?.map { pidKey(it.toString()) }?.filter { it.isNotEmpty() } ?: emptyList()
            val packNote = plan["pack_note"]?.toString()?.trim() ?: ""
            val profiles = (plan["profiles"] as? List<*>)?.mapNotNull { item ->
                val m = item as? Map<*, *> ?: return@mapNotNull null
                // Profiles without an id are dropped. Customs default to mode "01" and formula
                // "A", and fall back to the PID as their name.
                val id = m["id"]?.toString() ?: return@mapNotNull null
                ProfileSpec(
                    id,
                    m["name"]?.toString() ?: "Profile",
                    m["protocol_hint"]?.toString()?.uppercase() ?: "",
                    (m["pid_sets"] as? List<*>)?.map { it.toString() } ?: emptyList(),
                )
            } ?: emptyList()
            val customs = (plan["custom_pids"] as? List<*>)?.mapNotNull { item ->
                val m = item as? Map<*, *>
                val pid = m?.get("pid")?.toString()?.uppercase() ?: return@mapNotNull null
                val name = m["name"]?.toString()?.takeIf { it.isNotBlank() } ?: pid
                val header = m["header"]?.toString()?.uppercase() ?: ""
                val mode = m["mode"]?.toString()?.uppercase()?.takeIf { it.isNotBlank() } ?: "01"
                val formula = m["formula"]?.toString() ?: "A"
                val unit = m["unit"]?.toString() ?: ""
                PidSpec(name, header, mode, pid, formula, unit)
            } ?: emptyList()
            // The vehicle fields are applied before the state change, so store values such as the
            // model are updated first.
            applyVehicleResponse(plan["vehicle"])
            updateState { it.copy(serverExpected = expected, serverPackNote = packNote, deskProfiles = profiles, deskCustoms = customs) }
            null
        } catch (_: Exception) {
            "Profile download failed. The scan continues with the standard read."
        }
    }

    fun uploadPendingScan() {
        val samples = state.value.samples
        // This returns silently when there are no samples or no token, unlike uploadScan, which
        // posts a notice.
        if (samples.isEmpty()) return
        val t = store.token()
        if (t.isEmpty()) return
        val deskScanId = state.value.deskScanId
        workExecutor.execute { sendSamples(t, samples, deskScanId) }
    }

    fun toggleHoldService(on: Boolean) {
        val intent = Intent(app, HoldService::class.java)
        try {
            // Start and stop failures are ignored, so the scan session does not depend on the
            // foreground service.
            if (on) app.startForegroundService(intent)
            else app.stopService(intent)
        } catch (_: Exception) { }
    }

    // Picks the vehicle's signal pack once and reads it on every call. Returns the
    // converted rows, or none when there is no pack or the read fails; a lost link
    // is passed on.
    fun readSignalPack(elm: Elm327, t0: Long): List<Map<String, Any?>> {
        val pack = if (signalPackLoaded) signalPack else {
            // The flag is set before picking, so a failed or empty pick is not retried. The pack
            // stays null for the whole session.
            signalPackLoaded = true
            signalPack = try { SignalPackStore.pick(store.make, store.model, store.year.toIntOrNull()) }
                catch (_: Exception) { null }
            signalPack
        } ?: return emptyList()
        val readout = try {
            readPackSignals(elm, pack, 14, 0.6, 1.5, { true })
        } catch (e: LinkLost) {
            throw e
        } catch (_: Exception) { return emptyList() }
        restoreHeader(elm)
        val decoded = readout.rows
        val out = ArrayList<Map<String, Any?>>()
        for (it in decoded) {
            val v = it["value"] as? Number ?: continue
            // Rows without a numeric value, with an error or without an id are dropped. t_ms is
            // measured from t0, not taken as wall-clock time.
            if (it["error"] != null) continue
            val id = it["id"]?.toString() ?: continue
            out.add(mapOf(
                "t_ms" to (System.currentTimeMillis() - t0),
                "pid" to "pack:$id",
                "name" to (it["name"]?.toString() ?: ""),
                "value" to v,
                "unit" to (it["unit"]?.toString() ?: ""),
            ))
        }
        return out
    }

    /**
     * Points the adapter back at the functional request header. The read's module sweep and the
     * pack's reads leave it on a module's own header, where the live loop's Mode 01 requests go
     * unanswered.
     */
    fun restoreHeader(elm: Elm327) {
        val header = when (elm.protocolId.uppercase().take(1)) {
            "6", "8" -> "7DF"
            "7", "9" -> "18DB33F1"
            else -> return
        }
        elm.send("ATSH$header")
    }

    // Mode-01 PIDs to read this iteration: RPM and speed first, then a rotating
    // slice of three other decodable supported PIDs. An empty supported set means
    // not probed, so RPM and speed are read anyway.
    fun pickPids(): IntArray {
        val supportedNow = supportedPids()
        val picked = ArrayList<Int>()
        for (anchor in intArrayOf(12, 13))
            // PID 12 and 13 are RPM and speed. An empty supported set, such as one read from a
            // missing bitmap, includes both.
            if (supportedNow.isEmpty() || anchor in supportedNow) picked.add(anchor)
        val ordered = supportedNow.filter { it != 12 && it != 13 && hasDecoder(it) }.sorted()
        val rotated = ArrayList<Int>()
        if (ordered.isNotEmpty()) repeat(3) {
            // The cursor carries over between calls, so the slice rotates. With ordered [4, 5, 6,
            // 15, 16], the first call takes 4, 5, 6 and the next takes 15, 16, 4.
            rotated.add(ordered[pidCursor % ordered.size]); pidCursor++
        }
        // distinct() is needed because with fewer than three other PIDs the rotation repeats one,
        // e.g. ordered [5] yields 5, 5, 5.
        return (picked + rotated).distinct().toIntArray()
    }

    // Integrates speed into km and fuel rate into litres (trapezoidal) and keeps
    // the first and last odometer reading.
    fun accumulateTrip(pid: String, t: Long, value: Double) {
        // Only while a trip is active.
        if (!gate.tripActive()) return
        when (pid) {
            "0D" -> { val s = speedSample
                if (s != null && t > s.first)
                    // Trapezoidal step: speed is km/h and t is in milliseconds, so dividing by
                    // 3,600,000 gives hours. For example, 50 and 70 km/h one second apart add (50
                    // + 70) / 2 × 1/3600 ≈ 0.0167 km. The first sample, or one whose time is not
                    // later than the last sample's, adds nothing but is still kept as the new last
                    // sample.
                    distanceKm = (distanceKm ?: 0.0) + (s.second + value) / 2 * ((t - s.first) / 3_600_000.0)
                else if (distanceKm == null) distanceKm = 0.0
                speedSample = t to value }
            "5E" -> { val s = fuelSample
                if (s != null && t > s.first)
                    // Same integration for fuel rate in L/h. A first sample starts the total at
                    // 0.0, so "not read" means no 5E reading was ever taken during the trip.
                    fuelLitres = (fuelLitres ?: 0.0) + (s.second + value) / 2 * ((t - s.first) / 3_600_000.0)
                else if (fuelLitres == null) fuelLitres = 0.0
                fuelSample = t to value }
            "A6" -> { if (startDistanceKm == null) startDistanceKm = value; endDistanceKm = value }
        }
    }

    fun runTask(label: String, action: Function0<*>) {
        // Nothing starts while a task is busy. The connect runs on the scan executor, and each
        // single-thread executor runs its jobs in submission order.
        if (state.value.busy.isNotEmpty()) return
        // Stop any live read before connecting.
        gate.stopAll()
        scanExecutor.execute { connectLink(label, action) }
        workExecutor.execute(BackgroundJob(this, 5))
    }

    fun protocolName(): String {
        val sel = findSelectedProfile()
        val n = (sel?.protocol ?: "").uppercase()
        // Accept only a single adapter select-word; anything else → AUTO (0).
        return if (Regex("^[0-9A]$").matches(n)) n else "0"
    }

    fun updateTripTotals() {
        val odo  = distanceKm?.let { "%.2f km".format(Locale.US, it) } ?: "not read"
        val fuel = fuelLitres?.let { "%.2f L".format(Locale.US, it) } ?: "not read"
        val a6   = if (startDistanceKm != null && endDistanceKm != null)
            "%.1f km".format(Locale.US, endDistanceKm!! - startDistanceKm!!) else "not read"
        updateState { it.copy(tripDistance = odo, tripFuel = fuel, tripOdo = a6, tripRunning = gate.tripActive()) }
    }

    fun startTrip() {
        if (transport == null) { updateState { it.copy(notice = "Not connected.") }; return }
        if (state.value.busy.isNotEmpty()) return
        // This is read before gate.stopAll(), so the value handed to the task is the one from
        // before the stop.
        val stopped = gate.requested()
        gate.stopAll()
        updateState { it.copy(busy = "Reading the car", notice = "") }
        scanExecutor.execute { readScan(stopped) }
    }

    // Lists paired Bluetooth devices (adapters first) and attached USB devices.
    fun listDevices() {
        val adapters = ArrayList<Pair<String, String>>()
        val others = ArrayList<Pair<String, String>>()
        val names = ArrayList<String>()
        try {
            val manager = app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            val adapter = manager.adapter
            if (adapter == null) {
                updateState { it.copy(notice = "Bluetooth is off.") }
            } else {
                for (device in adapter.bondedDevices) {
                    val name = device.name?.trim() ?: ""
                    // A device with a blank name is listed by its address, and only non-empty
                    // names go into the names list.
                    val entry = Pair(if (name.isBlank()) device.address else name, device.address)
                    if (isAdapterName(name)) adapters.add(entry) else others.add(entry)
                    if (name.isNotEmpty()) names.add(name)
                }
            }
        } catch (_: SecurityException) {
            updateState { it.copy(notice = "Bluetooth permission is required to list paired adapters.") }
        }
        val usb = ArrayList<Pair<String, String>>()
        val usbManager = app.getSystemService(Context.USB_SERVICE) as UsbManager
        for (device in usbManager.deviceList.values) {
            val label = device.productName
                ?: "USB %04x:%04x".format(Locale.US, device.vendorId, device.productId)
            usb.add(Pair(label, device.deviceName))
        }
        updateState { it.copy(paired = adapters, other = others, bondedNames = names, usb = usb) }
    }

    fun searchMakes(q: String) {
        // The query is trimmed and form-encoded, so spaces are sent as "+".
        postWorkshop("/api/edge/catalog/makes?q=" + URLEncoder.encode(q.trim(), "UTF-8"), ResponseHandler(13))
    }

    fun searchModels(make: String, year: String) {
        val query = ""
        val path = StringBuilder("/api/edge/catalog/models?make=")
        path.append(URLEncoder.encode(make.trim(), "UTF-8"))
        val modelYear = year.toIntOrNull()
        // A year is only sent when it is an integer, so a blank or malformed year searches all
        // years.
        if (modelYear != null) {
            path.append("&year=$modelYear")
        }
        if (query.isNotBlank()) {
            path.append("&q=" + URLEncoder.encode(query.trim(), "UTF-8"))
        }
        postWorkshop(path.toString(), ResponseHandler(9))
    }

    // ── Bodies of the session's runnables: the link on the scan executor, desk requests on the
    // work executor. ──

    /** The connect: a held link is reused; otherwise [opener] opens the transport and the adapter is set up. */
    private fun connectLink(address: String, opener: Function0<*>) {
        // The old link is closed and both fields cleared before reconnecting, so no stale
        // transport or Elm327 is left behind.
        try { transport?.close() } catch (_: Exception) { }
        transport = null
        elm = null
        // A link already held is reused as is, skipping adapter initialization.
        val live = LinkHold.live()
        if (live != null) {
            transport = live.transport
            elm = live.elm
            updateState { it.copy(status = "connected", detail = live.label, identity = live.identity, busy = "") }
            toggleHoldService(true)
            return
        }
        updateState { it.copy(status = "connecting", detail = "Connecting to $address", busy = address, notice = "") }
        try {
            val opened = opener.invoke() as ElmTransport
            // Held before initialization, so a failing init still closes it below.
            transport = opened
            val client = Elm327(opened)
            client.initialize(protocolName())
            elm = client
            // A blank identity falls back to the address.
            val identity = client.identity.ifBlank { address }
            val adapterNotice = when (classifyAdapter(identity, true)) {
                AdapterState.Clone -> " This adapter identified itself as " + identity +
                    " (a clone banner). Some commands may be ignored; use a genuine ELM327."
                AdapterState.NoElm -> " This adapter does not identify as ELM327 (" + identity +
                    "). Some commands may be ignored."
                else -> ""
            }
            // The link is shared only after initialization succeeded.
            LinkHold.attach(address, identity, opened, client)
            updateState { it.copy(status = "connected", detail = "Connected to $address.$adapterNotice", identity = identity, busy = "") }
            toggleHoldService(true)
        } catch (e: Exception) {
            // Any failure leaves the session with no link, reports the error and turns the hold
            // service off.
            try { transport?.close() } catch (_: Exception) { }
            transport = null
            elm = null
            updateState { it.copy(status = "disconnected", detail = "Connection failed: ${e.message ?: e.javaClass.simpleName}", busy = "") }
            toggleHoldService(false)
        }
    }

    /** Reads the whole car over the open link and keeps the scan; [restartLive] resumes the live read after it. */
    fun readScan(restartLive: Boolean) {
        val transport = transport
        // True only once the scan is read and saved, so the vehicle refresh runs only on success.
        var read = false
        if (transport == null) {
            updateState { it.copy(busy = "", notice = "Not connected.") }
        } else {
            try {
                val data = runReadScan(transport, plan = buildReadPlan())
                val pid = data["protocol_id"]?.toString().orEmpty()
                // An existing Elm327 is reused with headers forced on; a new one is built only when
                // none exists.
                val current = elm
                if (current == null) {
                    elm = Elm327(transport).apply { headersOn = true; protocolId = pid }
                } else {
                    current.headersOn = true
                    current.protocolId = pid
                }
                restoreHeader(elm!!)
                decodeVin(data)
                val readout = withVehicleFields(data)
                store.saveScan(Json.encode(readout))
                updateState { it.copy(scan = readout, busy = "") }
                read = true
            } catch (e: LinkLost) {
                disconnect(e.message ?: "The link closed.")
            } catch (e: Exception) {
                updateState { it.copy(busy = "", notice = "Read failed: ${e.message}") }
            }
        }
        // This reads transport again, so its value after the read decides.
        if (restartLive && this.transport != null) startLiveRead()
        // The desk's vehicle fields and read plan follow a successful read.
        if (read) workExecutor.execute(BackgroundJob(this, 5))
    }

    /** Files the scan at the desk with its live samples, then fetches the read plan. */
    private fun sendScan(token: String, scan: Map<String, Any?>, samples: List<Map<String, Any?>>) {
        // busy is set before the request starts and stays set until it succeeds or fails.
        updateState { it.copy(busy = "Uploading") }
        try {
            val result = DeskHttp.upload(store.deskUrl, token, scan, samples)
            // Null or blank notes are dropped: note "Saved" and no plan note give "Saved".
            val note = listOf(result.note, downloadProfile()).filter { !it.isNullOrBlank() }.joinToString(" ")
            updateState { it.copy(busy = "", uploadNote = note, deskScanId = result.scanId ?: it.deskScanId) }
        } catch (e: Exception) {
            val msg = (e.message ?: "Upload failed.") + " The scan is kept on this phone."
            updateState { it.copy(busy = "", uploadNote = msg, notice = msg) }
        }
    }

    /** Sends the live samples on their own, and to the desk scan when there is one. */
    private fun sendSamples(token: String, samples: List<Map<String, Any?>>, scanId: Int?) {
        val failures = ArrayList<String>()
        // Each upload is tried on its own; a failure only adds its message.
        try { DeskHttp.streamSamples(store.deskUrl, token, samples) }
        catch (e: Exception) { failures.add(e.message ?: "Live summary was not uploaded.") }
        if (scanId != null) {
            try { DeskHttp.scanSamples(store.deskUrl, token, scanId, samples) }
            catch (e: Exception) { failures.add(e.message ?: "The scan did not receive the live summary.") }
        }
        val note = if (failures.isEmpty()) "Live summary uploaded." else failures.joinToString(" ") + " The readings stay on this phone."
        updateState { it.copy(notice = note) }
    }

    /** Sends a desk [request] (a GET or a POST) and folds the answer into the state with [then]. */
    @Suppress("UNCHECKED_CAST")
    private fun deskReply(then: Function2<*, *, *>, request: () -> Map<String, Any?>) {
        val fold = then as (BayState, Map<String, Any?>) -> BayState
        try {
            val reply = request()
            state.update { fold(it, reply) }
        } catch (e: Exception) {
            updateState { it.copy(notice = e.message ?: "The desk did not answer.") }
        }
    }

    // ── The hub's actions, each run through the action class that holds its behaviour. ──

    /** The store, as the HUD reads its mirror setting. */
    val settings: Store get() = store

    /** On entering the hub, a link another screen holds open is taken over. */
    fun openAdvanced() {
        val live = LinkHold.live() ?: return
        if (transport != null) return
        transport = live.transport
        elm = live.elm
        updateState { it.copy(status = "connected", detail = live.label, identity = live.identity) }
    }

    fun refreshDevices() = listDevices()

    /** Lists the devices, asking first for the Bluetooth permissions the list needs. */
    fun requestDevices(context: Context, launcher: ActivityResultLauncher<Array<String>>) {
        val wanted = if (Build.VERSION.SDK_INT >= 31) {
            arrayOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        } else {
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        val missing = wanted.filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) listDevices() else launcher.launch(missing.toTypedArray())
    }

    fun scanBle() = ConnectionAction(this, 0).invoke()

    fun scanDevices() = scanBle()

    fun connectBle(address: String) {
        BluetoothTask(this, address, 4).invoke()
    }

    fun disconnect() = ConnectionAction(this, 8).invoke()

    /** Opens the USB adapter [deviceName], asking the user for permission first when it has none. */
    fun connectUsb(context: Context, deviceName: String) {
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        // deviceList is keyed by device name; an absent entry means the device is gone.
        val device = usbManager.deviceList[deviceName]
        if (device == null) {
            val msg = context.getString(R.string.adv_usb_gone)
            updateState { it.copy(notice = msg) }
        } else if (usbManager.hasPermission(device)) {
            runTask(device.productName ?: "USB", ActionDispatcher(this, 10, device))
        } else {
            // From API 31 a PendingIntent declares mutability; FLAG_MUTABLE lets the system add the
            // grant result to the broadcast, which is kept inside this app.
            val flags = if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
            val permissionIntent = PendingIntent.getBroadcast(context, 0, Intent(USB_PERMISSION).setPackage(context.packageName), flags)
            val receiver = UsbPermissionReceiver(context, this, device)
            ContextCompat.registerReceiver(context, receiver, IntentFilter(USB_PERMISSION), ContextCompat.RECEIVER_NOT_EXPORTED)
            usbManager.requestPermission(device, permissionIntent)
        }
    }

    fun readPlan(): ReadPlan = buildReadPlan()

    fun pickNextPlannedRead() = ConnectionAction(this, 4).invoke()

    fun updateVehicle(make: String, year: String) = FieldChangeHandler(this, mutableStateOf(""), mutableStateOf(year), true).invoke(make)

    fun saveIdentity(make: String, model: String, year: String) =
        VehicleActions(this, mutableStateOf(make), mutableStateOf(model), mutableStateOf(year), 0).invoke()

    fun saveJobVin(vin: String) = ScreenAction(this, mutableStateOf(vin), 2).invoke()

    fun saveDeskUrl(url: String) = ScreenAction(this, mutableStateOf(url), 6).invoke()

    fun saveToken(token: String) = ScreenAction(this, mutableStateOf(token), 7).invoke()

    fun removeToken() = ScreenAction(this, mutableStateOf(""), 8).invoke()

    fun upload() = ConnectionAction(this, 5).invoke()

    fun uploadBayEvidence() = ConnectionAction(this, 7).invoke()

    /** The Mode 04 clear with its audit; only mode 04 is sent. */
    fun sendCommand(mode: String, reason: String, userId: String, consent: Boolean) {
        if (mode != "04") return
        VehicleActions(this, mutableStateOf(reason), mutableStateOf(userId), mutableStateOf(consent), 1).invoke()
    }

    fun loadGarageCatalogMakes() = searchMakes("")

    fun loadGarageCatalogModels(make: String, year: String = "") = searchModels(make, year)

    fun searchGarageCustomers(query: String) = ScreenAction(this, mutableStateOf(query), 5).invoke()

    fun selectGarageCustomer(id: String) {
        BluetoothTask(this, id, 6).invoke()
    }

    fun selectGarageVehicle(id: String) {
        BluetoothTask(this, id, 7).invoke()
    }

    fun registerVehicle(plate: String, nickname: String, make: String, model: String, year: String) =
        AddVehicleAction(this, mutableStateOf(plate), mutableStateOf(nickname), mutableStateOf(make), mutableStateOf(model), mutableStateOf(year)).invoke()

    fun createGarageJob(title: String) = ScreenAction(this, mutableStateOf(title), 3).invoke()

    fun openGarageJob(id: String) {
        BluetoothTask(this, id, 5).invoke()
    }

    fun searchGarageParts(query: String) = ScreenAction(this, mutableStateOf(query), 4).invoke()

    /** Issues a part on the open job; [done] runs once the request is sent or refused. */
    fun issueGaragePart(sku: String, qty: String, reason: String, confirmed: Boolean, done: () -> Unit) {
        IssueAction(this, mutableStateOf(sku), mutableStateOf(qty), mutableStateOf(reason), mutableStateOf(confirmed)).invoke()
        done()
    }

    fun addGauge(pid: String, min: String, max: String, warnLow: String, warnHigh: String, alertLow: String, alertHigh: String) =
        AddGaugeAction(this, mutableStateOf(pid), mutableStateOf(min), mutableStateOf(max), mutableStateOf(warnLow),
            mutableStateOf(warnHigh), mutableStateOf(alertLow), mutableStateOf(alertHigh)).invoke()

    /** Moves [gauge] to the next of [pids]; nothing is written when that is the same PID. */
    fun cycleGauge(gauge: GaugeSpec, pids: List<String>) {
        val next = gauge.cycle(pids)
        if (next.pid != gauge.pid) {
            val index = store.gauges.indexOfFirst { it.pid == gauge.pid }
            // If the old pid is no longer in the list, no entry is replaced, but touch still runs.
            if (index >= 0) store.gauges = store.gauges.toMutableList().also { it[index] = next }
            store.touch()
        }
    }

    fun removeGauge(gauge: GaugeSpec) {
        ActionDispatcher(this, 13, gauge).invoke()
    }

    fun saveLayout(name: String) = ScreenAction(this, mutableStateOf(name), 1).invoke()

    fun applyLayout(layout: GaugeLayout) {
        ActionDispatcher(this, 11, layout).invoke()
    }

    fun deleteLayout(id: String) = store.deleteGaugeLayout(id)

    fun setMirrorHud(on: Boolean) = HudToggleAction(this, 3).invoke(on)

    /** Selects [spec]; a profile from the desk's list is stored under its "desk:" id. */
    fun applyProfile(state: BayState, spec: ProfileSpec) {
        store.selectedProfile = if (state.deskProfiles.any { it.id == spec.id }) "desk:" + spec.id else spec.id
        store.touch()
    }

    fun clearProfile() = ConnectionAction(this, 6).invoke()

    fun saveProfile(name: String, protocol: String, sets: Set<String>) =
        VehicleActions(this, mutableStateOf(name), mutableStateOf(protocol), mutableStateOf(sets), 3).invoke()

    /** Drops [spec] from the custom and the job PIDs, matched by PID and mode, then saves once. */
    fun removePid(spec: PidSpec) {
        ActionDispatcher(this, 16, spec).invoke()
    }

    fun removeAlert(spec: AlertSpec) {
        ActionDispatcher(this, 15, spec).invoke()
    }

    /** Stops a running trip, or clears the trip values and starts a new one with the live read. */
    fun toggleTrip(state: BayState) {
        ActionDispatcher(state, 14, this).invoke()
    }

    /** Adds a custom PID; [onStored] runs when it is kept, [onError] with the reason when it is refused. */
    fun saveAdvanced(context: Context, spec: PidSpec, onStored: () -> Unit, onError: (String) -> Unit) {
        val error = mutableStateOf("")
        CustomPidAdder(context, this, mutableStateOf(spec.mode), error, mutableStateOf(spec.pid), mutableStateOf(spec.formula),
            mutableStateOf(spec.name), mutableStateOf(spec.header), mutableStateOf(spec.unit)).invoke()
        if (error.value.isEmpty()) onStored() else onError(error.value)
    }

    /** The manual release check: a localized line saying whether a newer build is published. */
    suspend fun checkForUpdate(context: Context): String {
        val message = mutableStateOf("")
        ReleaseNoticeJob(this, context, message).run()
        return message.value
    }

    /** Fetches the desk's read plan again for the current vehicle. */
    fun refresh(state: BayState) {
        if (state.status == "connected") workExecutor.execute(BackgroundJob(this, 5))
    }

    companion object {
        /** The broadcast that carries the user's answer to a USB permission request. */
        const val USB_PERMISSION = "com.example.elmbridge.USB_PERMISSION"
    }
}
