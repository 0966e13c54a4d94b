/*
 * Runs OBD-II sessions over an ELM327 adapter transport: timed PID sampling, a VIN read, a gated
 * Mode 04 clear, and a one-shot read scan that returns one ordered result map. Each entry point
 * wraps the transport in a new Elm327 and initializes it before any request; collectSamples
 * instead expects an instance that is already initialized. Each request returns an ElmResponse
 * whose status string decides whether a mode is recorded as read, skipped or failed. Private
 * helpers pick a preferred ECU payload, walk support bitmaps in 32-PID steps, and decode VIN text,
 * calibration IDs, CVNs, IPT counters, freeze frames and Mode 06 records. During a scan one
 * mutable set of responding ECU headers is passed through the helpers, and at the end the adapter
 * trace is trimmed to a byte cap.
 */
package net.mivalin.elmbridge.obd

import java.time.Instant
import java.time.temporal.ChronoUnit
import net.mivalin.elmbridge.json.Json

// End-to-end scan orchestration on a single open port.

const val EDGE_VERSION = "1.0.0"

/** Bases of the supported-PID bitmap requests, one every 32 PIDs. */
private val SUPPORT_BASES = intArrayOf(0x00, 0x20, 0x40, 0x60, 0x80, 0xA0, 0xC0)

/**
 * Sixteen names matched to counters by position; readIpt uses them only when exactly 16 counters
 * arrive.
 */
private val IPT = listOf(
    "OBD monitoring conditions",
    "Ignition cycles",
    "Catalyst monitor completions, bank 1",
    "Catalyst monitor conditions, bank 1",
    "Catalyst monitor completions, bank 2",
    "Catalyst monitor conditions, bank 2",
    "Oxygen sensor monitor completions, bank 1",
    "Oxygen sensor monitor conditions, bank 1",
    "Oxygen sensor monitor completions, bank 2",
    "Oxygen sensor monitor conditions, bank 2",
    "EGR monitor completions",
    "EGR monitor conditions",
    "Secondary air monitor completions",
    "Secondary air monitor conditions",
    "EVAP monitor completions",
    "EVAP monitor conditions",
)

/** PIDs polled by default when logging samples. */
val LOG_PIDS = intArrayOf(0x0C, 0x0D, 0x05, 0x04, 0x11, 0x06, 0x07, 0x10, 0x2F, 0x42, 0x5E)

/** Poll the requested PIDs for the duration; unanswered and non-numeric PIDs are left out. */
@Throws(InterruptedException::class, ElmError::class)
fun pollSamples(
    transport: ElmTransport,
    durationMs: Long = 0L,
    intervalMs: Long = 250L,
    pids: IntArray = LOG_PIDS,
): List<Map<String, Any?>> {
    // A fresh Elm327 is initialized here because collectSamples sends requests at once and does no
    // setup of its own.
    val elm = Elm327(transport)
    elm.initialize()
    return collectSamples(elm, durationMs, intervalMs, pids)
}

/** One pass over the PIDs at least once, repeated until the duration has passed. */
@Throws(InterruptedException::class)
fun collectSamples(elm: Elm327, durationMs: Long, intervalMs: Long, pids: IntArray): List<Map<String, Any?>> {
    val samples = mutableListOf<Map<String, Any?>>()
    val start = System.currentTimeMillis()
    // A zero or negative duration clamps to 0, so the do-while still makes exactly one pass.
    val budget = maxOf(0L, durationMs)
    do {
        // Taken once per pass, so every row from one pass carries the same t_ms even though the
        // PIDs are read one after another.
        val elapsed = System.currentTimeMillis() - start
        for (pid in pids) {
            // readPid returns null for a non-ok status, a missing matching payload or a failed
            // decode, so those PIDs add nothing.
            val row = readPid(elm, pid) ?: continue
            val v = row["value"]
            // Rows whose decoded value is text or null are dropped; only numbers become samples.
            if (v is Number) {
                samples.add(
                    linkedMapOf(
                        "t_ms" to elapsed,
                        "pid" to row["pid"],
                        "name" to row["name"],
                        "value" to v,
                        "unit" to (row["unit"]?.toString() ?: ""),
                    ),
                )
            }
        }
        // Checked before sleeping, so a pass that ends past the budget returns without a final
        // interval. Example: with a 1000 ms budget, a 250 ms interval and 100 ms passes, passes
        // start near 0, 350 and 700 ms; the third ends at 800, sleeps to 1050, and the loop
        // condition then stops it.
        if (System.currentTimeMillis() - start >= budget) break
        Thread.sleep(intervalMs)
    } while (System.currentTimeMillis() - start < budget)
    return samples
}

/**
 * Reads one Mode 01 PID and returns the decoded row from the preferred ECU. It returns null when
 * the status is not ok, when no payload echoes service 0x41 and this PID, or when decodePid yields
 * nothing.
 */
fun readPid(elm: Elm327, pid: Int): Map<String, Any?>? {
    val resp = elm.request("01" + hexPid(pid), 0x41, expectedPid = pid)
    if (resp.status != "ok") return null
    val payload = prefer(resp, 0x41, pid) ?: return null
    if (payload.data.size < 2) return null
    // The first two bytes are the service and PID echo that prefer matched on, so the decoder sees
    // only the value bytes.
    return decodePid(pid, payload.data.sub(2))
}

/** Reads the VIN through Mode 09, falling back to OBDonUDS DID F190. */
@Throws(ElmError::class)
fun readVinFromAdapter(transport: ElmTransport): String? {
    val elm = Elm327(transport)
    elm.initialize()
    // Mode 09 PID 02 is asked first; the UDS data identifier is tried only when this reply gave no
    // VIN text.
    val resp = elm.request("0902", 0x49, expectedPid = 0x02)
    var vin = if (resp.status == "ok") vinFromPayloads(resp.payloads, 0x49, 0x02, null) else null
    if (vin == null) {
        val uds = elm.request("22F190", 0x62, did = 0xF190)
        // udsFailed names failure statuses, so an unlisted status still reaches parsing;
        // vinFromPayloads then keeps only payloads starting 62 F1 90.
        vin = if (udsFailed(uds)) null else vinFromPayloads(uds.payloads, 0x62, null, 0xF190)
    }
    // normalizeVin can still reject the text, and the result is then null.
    return vin?.let { normalizeVin(it) }?.vin
}

/** Adapter-layer Mode 04 clear, gated on confirmation, reason and user id. */
@Throws(ElmError::class)
fun runClear(transport: ElmTransport, confirm: Boolean, reason: String, userId: Int): Map<String, Any?> {
    // All three gates are checked in this order before the adapter is touched, each throwing
    // ClearRejected with its own message.
    if (!confirm) throw ClearRejected("confirmation flag required")
    // A reason made only of whitespace counts as missing.
    if (reason.trim().isEmpty()) throw ClearRejected("reason required")
    // Only zero is refused; any other id, negative ones included, passes.
    if (userId == 0) throw ClearRejected("user id required")

    val elm = Elm327(transport)
    elm.initialize()

    // A cold key-on may take longer than the default timeout to answer 0100.
    val probe = elm.request("0100", 0x41, expectedPid = 0x00, timeout = elm.wakeupTimeout)
    if (probe.status != "ok") {
        // Clear was not sent: a request nobody answered is a status, never an
        // empty result set claimed as clean.
        throw ElmError("The adapter did not answer 0100 (${probe.status}). Clear was not sent.")
    }
    // The ATDPN answer replaces the adapter's protocol id, so the returned protocol fields
    // describe the link actually used.
    val protoId = parseProtocolId(elm.send("ATDPN"))
    elm.protocolId = protoId

    // The VIN is read for the report before the clear; a failed read leaves vin null and does not
    // stop Mode 04.
    val vinResp = elm.request("0902", 0x49, expectedPid = 0x02)
    var vinValue = if (vinResp.status == "ok") vinFromPayloads(vinResp.payloads, 0x49, 0x02, null) else null
    val vinDecoded = vinValue?.let { normalizeVin(it) }

    // Mode 04 carries no PID. Only an ok status is reported as accepted, and any other status
    // still returns normally instead of throwing.
    val cleared = elm.request("04", 0x44)
    val detail = if (cleared.status == "ok") "ECU accepted Mode 04." else "Mode 04 was not accepted (${cleared.status})."

    return linkedMapOf(
        "ok" to (cleared.status == "ok"),
        "detail" to detail,
        "adapter_identity" to elm.identity,
        "protocol" to protocolName(elm.protocolId),
        "protocol_id" to elm.protocolId,
        "vin" to vinDecoded?.vin,
    )
}

/** One-shot read scan over an open adapter. */
fun runReadScan(
    transport: ElmTransport,
    source: String = "adapter",
    traceCap: Int = 256 * 1024,
    plan: ReadPlan? = null,
    onOpen: ((Elm327) -> Unit)? = null,
): LinkedHashMap<String, Any?> {
    // Any other source is refused before an adapter is created.
    if (source != "adapter") throw ElmError("source must be adapter")
    // Instant.toString gives an ISO-8601 UTC timestamp, here cut to milliseconds.
    val started = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString()
    val elm = Elm327(transport)
    // The plan's protocol is used only when it is a single character 0-9 or A after uppercasing;
    // null, empty or longer values fall back to "0". Example: "a" becomes "A", and "10" becomes
    // "0".
    elm.initialize((plan?.protocol ?: "").uppercase().let { if (it.matches(Regex("^[0-9A]$"))) it else "0" })
    // A null set list means no selection, so allow admits every mode.
    val sets = plan?.sets

    // A mode is read when no selection was made or the selection names it.
    fun allow(key: String): Boolean = sets == null || key in sets

    // The probe uses the longer wake-up timeout; any non-ok status ends the scan before other
    // modes run.
    val probe = elm.request("0100", 0x41, expectedPid = 0x00, timeout = elm.wakeupTimeout)
    if (probe.status != "ok") {
        throw ElmError("The adapter did not answer 0100 (${probe.status}).")
    }
    val protoId = parseProtocolId(elm.send("ATDPN"))
    elm.protocolId = protoId
    // The probe has already passed the status check above, so the flag given to classifyAdapter is
    // true here.
    val adapterState = classifyAdapter(elm.identity, probe.status == "ok").name.lowercase()

    // The callback runs after the ATDPN protocol id is stored and before the check below, so it is
    // still called when the scan then aborts for lack of a protocol.
    onOpen?.invoke(elm)
    if (elm.protocolId.isEmpty() || elm.protocolId == "0") {
        throw ElmError("The adapter did not report a protocol after 0100.")
    }

    // Shared with every helper below; each one adds the uppercased headers of the replies it
    // receives.
    val ecus = mutableSetOf<String>()
    noteEcus(probe, ecus)

    // Declared var so the fallback below can replace both the support set and the bitmap.
    var (supported, bitmap, bitmapStatus) = readSupport(elm, "01")
    // A failed range walk falls back to the bitmap carried by the 0100 answer.
    if (bitmapStatus != "ok") {
        // The probe carries only the 0100 answer, so the fallback covers just the first 32-PID
        // range.
        val fallback = bitmapUnion(probe, 0x41, 0x00)
        if (fallback != null) {
            bitmap = fallback
            supported = LinkedHashSet(bitsFromBitmap(0, fallback).first)
        }
    }

    // Answering ECUs from the 0100 headers.
    for (p in probe.payloads) if (p.header.isNotEmpty()) ecus.add(p.header.uppercase())

    // Reads every supported PID that has a decoder, in numeric order, with one request each.
    val snapshot = snapshotFrom(elm, supported, ecus)

    // PIDs the plan expects that the snapshot does not hold yet are probed one by one.
    val expected = plan?.expectedPids ?: emptyList()
    // probeExpected adds rows to snapshot in place; its return value is the same list.
    probeExpected(elm, snapshot, expected, ecus)

    // The raw text of the PID 01 monitor status row, if one was read.
    val status = valueRow(snapshot, "01")?.get("raw") as? String
    // hexOrNull yields null for empty, odd-length or unparsable text, which leaves mil, readiness
    // and dtc_count null rather than false or 0.
    val statusBytes = status?.let { hexOrNull(it) }
    var mil: Boolean? = null
    var readiness: Map<String, Any?>? = null
    var dtcCount: Int? = null
    if (statusBytes != null) {
        readiness = decodeMonitorStatus(statusBytes)
        if (readiness != null) {
            mil = readiness["mil"] as? Boolean
            dtcCount = readiness["dtc_count"] as? Int
        }
    }

    // Freeze frames get no modes_read entry; when not allowed, the list is simply empty.
    val frames = if (allow("mode02")) freezeFrames(elm, ecus) else emptyList()

    // The framing chosen from the protocol id tells Dtc.parseMode how to split each DTC reply.
    val framing = Dtc.framing(elm.protocolId)
    val dtcs = mutableListOf<Map<String, Any?>>()

    // Per-mode status. "skipped" = left out by selection, structurally
    // distinct from "ok" — an absent payload under a selection is never read
    // as a zero-count answer.
    val modesRead = linkedMapOf<String, String>()
    // Mode 01 counts as ok when any PID was decoded or any support bit was found, the 0100
    // fallback included; otherwise the support walk's status is kept. Example: the walk returns
    // no_data but the probe bitmap lists PIDs, so the mode is ok.
    modesRead["01"] = if (snapshot.isNotEmpty() || supported.isNotEmpty()) "ok" else bitmapStatus

    // Stored / pending / permanent DTCs.
    for ((cmd, label, service, modeKey) in listOf(
        Quad("03", "stored", 0x43, "mode03"),
        Quad("07", "pending", 0x47, "mode07"),
        Quad("0A", "permanent", 0x4A, "mode0A"),
    )) {
        if (!allow(modeKey)) {
            modesRead[cmd] = "skipped"
            continue
        }
        val resp = elm.request(cmd, service)
        // Headers are noted before the unfinished check, so ECUs that began a truncated reply
        // still count as responding.
        noteEcus(resp, ecus)
        if (resp.unfinished) {
            // A truncated multi-ECU reply is not an answer, never an empty
            // result set claimed as clean.
            modesRead[cmd] = "unfinished"
            continue
        }
        // A non-ok status string is stored as the mode's outcome, and no DTC rows are taken from
        // that reply.
        modesRead[cmd] = if (resp.status == "ok") "ok" else resp.status
        // collectDtcs removes duplicates only within one reply, so a code that is both stored and
        // pending appears once under each label.
        if (resp.status == "ok") dtcs.addAll(collectDtcs(resp, label, framing))
    }

    val mode06: List<Map<String, Any?>>
    if (!allow("mode06")) {
        modesRead["06"] = "skipped"
        mode06 = emptyList()
    } else if (isCanProtocol(elm.protocolId)) {
        // readMode06 reports the support walk's status when that walk fails, and ok otherwise.
        val (rows, mode06Status) = readMode06(elm, ecus)
        mode06 = rows
        modesRead["06"] = mode06Status
    } else {
        modesRead["06"] = "skipped"
        mode06 = emptyList()
    }

    var mode09Support: Set<Int> = emptySet()
    // Stays skipped when the selection excludes mode09; otherwise the support walk's status
    // replaces it.
    var mode09Status = "skipped"
    // VIN and calibration IDs from service 0x09.
    if (allow("mode09")) {
        val scanned = readSupport(elm, "09")
        mode09Support = scanned.first
        mode09Status = scanned.third
    }
    modesRead["09"] = mode09Status
    // When the walk fails, the fixed list 02, 04, 06, 08 and 0A is still tried one request at a
    // time. Example: a walk returning no_data still sends all five requests.
    val mode09Supported = when {
        !allow("mode09") -> emptySet()
        mode09Status == "ok" -> mode09Support
        else -> setOf(0x02, 0x04, 0x06, 0x08, 0x0A)
    }
    var vin: String? = null
    // A non-ok VIN reply overwrites the 09 status only when the walk had already failed, so a
    // working walk keeps ok.
    if (0x02 in mode09Supported) {
        val v = elm.request("0902", 0x49, expectedPid = 0x02)
        noteEcus(v, ecus)
        if (v.status == "ok") vin = vinFromPayloads(v.payloads, 0x49, 0x02, null)
        else if (mode09Status != "ok") modesRead["09"] = v.status
    }
    var calibration = emptyList<String>()
    if (0x04 in mode09Supported) {
        val c = elm.request("0904", 0x49, expectedPid = 0x04)
        noteEcus(c, ecus)
        // calibrationIds merges text from every answering ECU.
        if (c.status == "ok") calibration = calibrationIds(c)
    }
    var extendedInfo = emptyList<String>()
    if (0x06 in mode09Supported) {
        // CVNs are read as 4-byte groups after the 49 06 header and count byte.
        val x = elm.request("0906", 0x49, expectedPid = 0x06)
        noteEcus(x, ecus)
        // cvns reads groups from every payload, not only the preferred ECU's.
        if (x.status == "ok") extendedInfo = cvns(x)
    }
    var ipt = emptyList<Map<String, Any?>>()
    if (0x08 in mode09Supported) {
        val i = elm.request("0908", 0x49, expectedPid = 0x08)
        noteEcus(i, ecus)
        // readIpt and readEcuName use only the preferred payload.
        if (i.status == "ok") ipt = readIpt(i)
    }
    var ecuName: String? = null
    if (0x0A in mode09Supported) {
        val e = elm.request("090A", 0x49, expectedPid = 0x0A)
        noteEcus(e, ecus)
        if (e.status == "ok") ecuName = readEcuName(e)
    }

    // OBDonUDS (SAE J1979-2 service 0x22).
    var obdonuds = "unsupported"
    if (vin == null) {
        val p = elm.request("22F190", 0x62, did = 0xF190)
        noteEcus(p, ecus)
        // Any status outside udsFailed's list marks OBDonUDS supported, even when no VIN text is
        // found in the reply.
        if (!udsFailed(p)) {
            vin = vinFromPayloads(p.payloads, 0x62, null, 0xF190)
            obdonuds = "supported"
        }
    } else {
        val p = elm.request("22F400", 0x62, did = 0xF400)
        noteEcus(p, ecus)
        // On this route only an ok status marks support.
        if (p.status == "ok") obdonuds = "supported"
    }
    val udsValues: List<Map<String, Any?>> = if (obdonuds == "supported") {
        // The UDS walk reads DIDs F400, F420 and onward; on success each decodable PID is read as
        // DID F400 plus the PID.
        val scanned = readSupport(elm, "uds")
        if (scanned.third == "ok") {
            udsSnapshot(elm, scanned.first)
        } else {
            // A failed walk withdraws support only while no VIN has been found by either route; a
            // VIN already found keeps the mark.
            if (vin == null) obdonuds = "unsupported"
            emptyList()
        }
    } else emptyList()
    modesRead["22"] = obdonuds

    // OBDonUDS fills gaps; mode 01 wins on a pid collision.
    val seen = snapshot.map { it["pid"] }.toMutableSet()
    for (d in udsValues) if (d["pid"] !in seen) { snapshot.add(d); seen.add(d["pid"]) }
    // Sorted by the text of each pid, so mode 01 and UDS rows interleave by that text.
    snapshot.sortWith(compareBy { it["pid"].toString() })

    val fuel = value(snapshot, "51") as? String
    // Missing, empty and "Not available" fuel types all map to null.
    val fuelType = if (fuel.isNullOrEmpty() || fuel == "Not available") null else fuel
    var odometerKm = value(snapshot, "A6") as? Number
    // The source label is set only when PID A6 gave a number; the pack fallback below may replace
    // both fields.
    var odometerSource: String? = if (odometerKm != null) "mode 01 · PID A6" else null

    val parsedVin = vin?.let { normalizeVin(it) }
    // Supported PIDs without a decoder are listed in ascending order in the unsupported notes.
    val undecoded = supported.filter { !hasDecoder(it) }.sorted()
    // Saved custom reads run together with the built-in read.
    val customReads = queryCustom(elm, plan?.customPids ?: emptyList())

    // Vehicle signal pack: read only when the plan names one.
    var signals: SignalReadout? = null
    if (plan != null) {
        val pack = plan.pack
        if (pack != null) {
            // ScanPhase.say is called only when a pack is actually read.
            ScanPhase.say("signals")
            try {
                // LinkLost propagates and ends the scan; any other exception leaves signals null,
                // and packMeta then reports zero counts.
                signals = readPackSignals(elm, pack, plan.signalLimit)
            } catch (e: LinkLost) {
                throw e
            } catch (e: Exception) {
                signals = null
            }
        }
    }
    // Passed through from the plan unchanged.
    var packMissing = plan?.packMissing

    // Odometer fallback — a pack fills it only when PID A6 was not reported.
    if (odometerKm == null && plan?.pack != null) {
        var read: OdometerReading? = null
        try {
            // Failures other than LinkLost are ignored; a reading with no km leaves both odometer
            // fields null.
            read = readOdometer(elm, plan.pack)
        } catch (e: LinkLost) {
            throw e
        } catch (e: Exception) {
        }
        if (read != null && read.km != null) {
            odometerKm = read.km
            odometerSource = read.source
        }
    }

    var moduleSweep = "skipped_off_can"
    var modules = emptyList<ModuleProbe>()
    // The sweep runs when protocolIsCan accepts the id. An exception other than LinkLost leaves
    // modules empty, but the sweep is still marked probed.
    if (protocolIsCan(elm.protocolId)) {
        try {
            modules = sweepModules(elm)
        } catch (e: LinkLost) {
            throw e
        } catch (e: Exception) {
        }
        moduleSweep = "probed"
    }

    // Trimmed last, so the trace holds every request of the scan.
    val (traceOut, traceTrunc) = capTrace(elm.trace, traceCap)

    // A LinkedHashMap keeps the keys in this order. freeze_frame repeats the first of
    // freeze_frames, or is null when none were kept. unsupported_notes sees odometerKm after the
    // pack fallback.
    return linkedMapOf(
        "started_at" to started,
        "protocol" to protocolName(elm.protocolId),
        "protocol_id" to elm.protocolId,
        "adapter_identity" to elm.identity,
        "adapter_state" to adapterState,
        "vin" to parsedVin?.vin,
        "vin_check_digit_valid" to parsedVin?.checkDigitValid,
        "mil" to mil,
        "dtc_count" to dtcCount,
        "readiness" to readiness,
        "pid_snapshot" to snapshot,
        "freeze_frame" to frames.firstOrNull(),
        "freeze_frames" to frames,
        "dtcs" to dtcs,
        "mode06" to mode06,
        "raw_trace" to traceOut,
        "trace_truncated" to traceTrunc,
        "custom_reads" to customReads,
        "signals" to signals?.rows,
        "pack" to packMeta(plan?.pack, signals),
        "pack_missing" to packMissing,
        "modules" to modules.map { m ->
            linkedMapOf("header" to m.header, "state" to m.state, "nrc" to m.nrc)
        },
        "module_sweep" to moduleSweep,
        "edge_version" to EDGE_VERSION,
        "source" to source,
        "obdonuds" to obdonuds,
        "odometer_km" to odometerKm,
        "odometer_source" to odometerSource,
        "fuel_type" to fuelType,
        "responding_ecus" to ecus.sorted(),
        "calibration_ids" to calibration,
        "supported_pid_bitmap_hex" to bitmap.toHex(),
        "modes_read" to modesRead,
        "unsupported_notes" to contractNotes(elm.protocolId, obdonuds, odometerKm == null, undecoded),
        "ecu_name" to ecuName,
        "cvn" to extendedInfo,
        "ipt" to ipt,
        "reply_unfinished" to elm.replyUnfinished,
        "schema_version" to 1,
    )
}

/** Honest contract delta: what the chip-edge reader never does, and why a
 *  blank field is a true statement. */
private fun contractNotes(
    protoId: String,
    obdonuds: String,
    odometerMissing: Boolean,
    undecoded: List<Int>,
): List<String> {
    // The first four notes are always present; the checks below add notes for the protocol,
    // OBDonUDS, the odometer and undecoded PIDs.
    val notes = mutableListOf(
        "OEM module coding, ABS and SRS adaptation, transmission adaptation, " +
            "immobilizer, key programming, and ECU flashing are not performed. " +
            "The ELM327 standard driver cannot do that work.",
        "DoIP, J2534, and secured UDS sessions are not used.",
        "Mode 08 is not sent. It can actuate components.",
        "Freeze frames 0 and 1 are requested when the ECU reports them; a frame " +
            "the ECU does not store is left out, not invented.",
    )
    if (!isCanProtocol(protoId)) {
        notes.add(
            "Mode 06 unit-and-scaling records are read on ISO 15765-4 CAN. " +
                "This session's protocol is not that family, so Mode 06 was not requested.",
        )
    }
    // Any value other than "supported" adds this note.
    if (obdonuds != "supported") {
        notes.add(
            "OBDonUDS (SAE J1979-2 service 0x22) did not answer through the adapter. " +
                "It is marked unsupported.",
        )
    }
    if (odometerMissing) {
        notes.add("Odometer was not reported by standard PID 0xA6. The field is blank.")
    }
    if (undecoded.isNotEmpty()) {
        // At most 24 PIDs are named. Example: 30 undecoded PIDs list the first 24 in hex and end
        // with " and 6 more".
        val hex = undecoded.take(24).joinToString(", ") { hexPid(it) } +
            (if (undecoded.size > 24) " and ${undecoded.size - 24} more" else "")
        notes.add("Supported PIDs with no formula in this build, left blank: $hex.")
    }
    return notes
}

// region Internals

/** Printable ASCII runs in the data, trimmed, empty runs left out. */
private fun asciiChunks(data: ByteArray): List<String> {
    // Repeated runs are all kept; calibrationIds removes duplicates itself.
    val chunks = mutableListOf<String>()
    val current = StringBuilder()
    for (b in data) {
        val c = b.u8()
        // Only bytes 32 to 126, printable ASCII including space, extend the current run; any other
        // byte closes it. Example: "AB", 0x00, " ", 0x00, "CD" gives ["AB", "CD"], because the
        // space-only run trims to nothing.
        if (c in 32 until 127) {
            current.append(c.toChar())
        } else if (current.isNotEmpty()) {
            val chunk = current.toString().trim()
            if (chunk.isNotEmpty()) chunks.add(chunk)
            current.setLength(0)
        }
    }
    // The last run has no closing byte, so it is flushed here.
    if (current.toString().trim().isNotEmpty()) chunks.add(current.toString().trim())
    return chunks
}

/** OR of the 4-byte support bitmaps all ECUs returned for one base, or null when none did. */
private fun bitmapUnion(response: ElmResponse, service: Int, pid: Int): ByteArray? {
    var union = 0L
    var found = false
    for (p in response.payloads) {
        val d = p.data
        // A payload counts only with at least 6 bytes: the service, the base PID echo and four
        // bitmap bytes. Payloads from other services or bases are skipped.
        if (d.size >= 6 && d[0].u8() == service && d[1].u8() == pid) {
            // OR-ing marks a PID supported when any ECU sets its bit. Example: one ECU sends 80 00
            // 00 00 and another 00 00 00 01, giving 80 00 00 01.
            union = union or d.u32(2)
            found = true
        }
    }
    // Returns null rather than an all-zero bitmap, so callers can tell no answer apart from no
    // support.
    if (!found) return null
    val out = ByteArray(4)
    for (i in 0 until 4) {
        // Splits the 32-bit value back into bytes, most significant first: i = 0 takes bits 24 to
        // 31.
        out[i] = ((union shr ((3 - i) * 8)) and 0xFFL).toInt().toByte()
    }
    return out
}

/**
 * Collects calibration ID text from every payload, in first-seen order and without duplicates.
 */
private fun calibrationIds(response: ElmResponse): List<String> {
    val ids = mutableListOf<String>()
    for (p in response.payloads) {
        var d = p.data
        // The header and count byte are stripped only from payloads that start 49 04; other
        // payloads are scanned whole.
        if (d.size >= 2 && d[0].u8() == 0x49 && d[1].u8() == 0x04) {
            d = d.sub(2)
            // Leading count byte.
            if (d.isNotEmpty() && d[0].u8() < 0x20) d = d.sub(1)
        }
        // asciiChunks splits on non-printable padding, so one payload can yield several IDs.
        for (chunk in asciiChunks(d)) {
            if (chunk !in ids) ids.add(chunk)
        }
    }
    return ids
}

/** Drops the oldest trace entries until the encoded trace fits the cap. */
private fun capTrace(trace: List<Map<String, String>>, cap: Int): Pair<List<Map<String, String>>, Boolean> {
    // Size is measured as the UTF-8 bytes of the JSON encoding. A trace that already fits is
    // returned untouched, with the flag false.
    if (Json.encode(trace).toByteArray(Charsets.UTF_8).size <= cap) return Pair(trace, false)
    // The marker is counted against the cap too, so the kept entries and the marker fit together.
    val marker = linkedMapOf("cmd" to "", "resp" to "[earlier trace truncated]")
    val kept = trace.toMutableList()
    // Each step re-encodes the whole list and drops the oldest entry. If even the marker alone
    // exceeds the cap, the list empties and only the marker is returned.
    while (kept.isNotEmpty()) {
        if (Json.encode(listOf(marker) + kept).toByteArray(Charsets.UTF_8).size <= cap) break
        kept.removeAt(0)
    }
    return Pair(listOf(marker) + kept, true)
}

private fun collectDtcs(response: ElmResponse, status: String, framing: String): List<Map<String, Any?>> {
    // Codes are deduplicated across all payloads of one reply; the header recorded is that of the
    // first ECU to report the code.
    val seen = mutableSetOf<String>()
    val rows = mutableListOf<Map<String, Any?>>()
    for (p in response.payloads) {
        for (code in Dtc.parseMode(p.data, framing)) {
            if (code in seen) continue
            seen.add(code)
            rows.add(
                linkedMapOf(
                    "code" to code,
                    "status" to status,
                    "description" to Dtc.describe(code),
                    "ecu" to p.header.uppercase(),
                ),
            )
        }
    }
    return rows
}

/**
 * Returns each 4-byte CVN as hex, from every payload in order.
 */
private fun cvns(response: ElmResponse): List<String> {
    val out = mutableListOf<String>()
    for (p in response.payloads) {
        var d = p.data
        if (d.size >= 2 && d[0].u8() == 0x49 && d[1].u8() == 0x06) d = d.sub(2)
        // Leading count byte.
        if (d.isNotEmpty() && d[0].u8() < 0x20) d = d.sub(1)
        var i = 0
        // Only whole groups are read; a trailing 1 to 3 bytes are ignored. Example: 9 bytes after
        // the count byte give two CVNs.
        while (i + 3 < d.size) {
            out.add(d.sub(i, i + 4).toHex())
            i += 4
        }
    }
    return out
}

/** First 17 VIN characters in the data, when they form a valid VIN. */
private fun findVinText(data: ByteArray): String? {
    val sb = StringBuilder()
    for (b in data) {
        val c = b.u8().toChar()
        // Keeps digits and uppercase letters other than I, O and Q; lowercase and every other byte
        // are skipped, so characters on either side of a dropped byte join up.
        if (c in "ABCDEFGHJKLMNPRSTUVWXYZ0123456789") sb.append(c)
    }
    val text = sb.toString()
    // Only the first 17 kept characters are checked; later text is not searched, and a rejection
    // from normalizeVin returns null.
    if (text.length >= 17) {
        val parsed = normalizeVin(text.substring(0, 17))
        if (parsed != null) return parsed.vin
    }
    return null
}

private fun freezeFrames(elm: Elm327, ecus: MutableSet<String>): List<Map<String, Any?>> {
    // The mode 02 support walk asks about frame 00, and its PID set is reused for both frames.
    val support = readSupport(elm, "02")
    if (support.third != "ok") return emptyList()
    val frames = mutableListOf<Map<String, Any?>>()
    for (frame in listOf(0, 1)) {
        val frameHex = frame.toString().padStart(2, '0')
        // PID 02 of a frame holds the DTC that stored it. Example: frame 1 sends "020201".
        val resp = elm.request("0202$frameHex", 0x42, expectedPid = 0x02)
        noteEcus(resp, ecus)
        val dtcPayload = if (resp.status == "ok") prefer(resp, 0x42, 0x02) else null
        // The two bytes after the service and PID echo form the DTC; a shorter payload gives no
        // DTC.
        val dtc = if (dtcPayload != null && dtcPayload.data.size >= 4) {
            Dtc.decodeBytes(dtcPayload.data[2].u8(), dtcPayload.data[3].u8())
        } else {
            null
        }
        val pids = mutableListOf<Map<String, Any?>>()
        for (pid in support.first.sorted()) {
            // PID 02 is skipped because it was read above as the DTC.
            if (pid == 0x02 || !hasDecoder(pid)) continue
            // Example: PID 0x0C in frame 1 is requested as "020C01".
            val r = elm.request("02" + hexPid(pid) + frameHex, 0x42, expectedPid = pid)
            noteEcus(r, ecus)
            if (r.status != "ok") continue
            val p = prefer(r, 0x42, pid) ?: continue
            if (p.data.size < 2) continue
            decodePid(pid, p.data.sub(2))?.let { pids.add(it) }
        }
        // A frame with neither a DTC nor any decoded PID is left out of the list.
        if (dtc == null && pids.isEmpty()) continue
        frames.add(
            linkedMapOf(
                "frame" to frame,
                "dtc" to dtc,
                "description" to dtc?.let { Dtc.describe(it) },
                "pid_snapshot" to pids,
            ),
        )
    }
    return frames
}

private fun hexOrNull(text: String): ByteArray? =
    try {
        // Empty or odd-length text returns null without calling hexToBytes; a parse exception also
        // becomes null.
        if (text.isEmpty() || text.length % 2 != 0) null else hexToBytes(text)
    } catch (e: Exception) {
        null
    }

private fun noteEcus(response: ElmResponse, ecus: MutableSet<String>) {
    for (p in response.payloads) {
        // Headers are uppercased so one ECU in different case is stored once; empty headers are
        // ignored.
        if (p.header.isNotEmpty()) ecus.add(p.header.uppercase())
    }
}

private fun packMeta(pack: SignalPack?, read: SignalReadout?): Map<String, Any?>? {
    if (pack == null) return null
    // With no readout, as when reading the pack threw, every count falls back to 0 and budget_hit
    // to false.
    val attempted = read?.attempted ?: 0
    val answered = read?.answered ?: 0
    return linkedMapOf(
        "slug" to pack.slug,
        "make" to pack.make,
        "model" to pack.model,
        "version" to 1,
        "source" to pack.source,
        "license" to pack.license,
        "commands_attempted" to attempted,
        "commands_answered" to answered,
        "commands_skipped" to (read?.skipped ?: 0),
        "signals_read" to (read?.signalsRead ?: 0),
        "signals_answered" to (read?.signalsAnswered ?: 0),
        "budget_hit" to (read?.budgetHit ?: false),
        "note" to "Vehicle pack ${pack.slug}: $answered of $attempted commands answered. " +
            "A command that did not answer is not a zero.",
    )
}

/** The matching payload, preferring headers ending in E8, then by header. */
private fun prefer(response: ElmResponse, service: Int, pid: Int? = null): Payload? {
    // Keeps payloads whose first byte is the reply service and, when a PID is given, whose second
    // byte echoes it.
    val matches = response.payloads.filter { p ->
        val d = p.data
        d.isNotEmpty() && d[0].u8() == service && (pid == null || (d.size >= 2 && d[1].u8() == pid))
    }
    if (matches.isEmpty()) return null
    // Headers ending in E8 sort first, then all sort by header text, and the first is taken.
    // Example: "7E9" and "7E8" pick "7E8"; "7E9" and "7EA" pick "7E9".
    return matches.sortedWith(
        compareBy<Payload> { if (it.header.uppercase().endsWith("E8")) 0 else 1 }.thenBy { it.header },
    )[0]
}

private fun probeExpected(
    elm: Elm327,
    snapshot: MutableList<Map<String, Any?>>,
    expected: List<String>,
    ecus: MutableSet<String>,
): List<Map<String, Any?>> {
    // Holds the pid values of rows already present; they are compared below with the normalized
    // hex text.
    val have = LinkedHashSet(snapshot.map { it["pid"] })
    for (raw in expected) {
        // Example: "c" becomes "0C", while "10C" fails the two-digit check and is skipped.
        val hex = raw.uppercase().padStart(2, '0')
        if (!Regex("^[0-9A-F]{2}$").matches(hex) || hex in have) continue
        val pid = hex.toInt(16)
        // PIDs without a decoder are never requested.
        if (!hasDecoder(pid)) continue
        val resp = elm.request("01$hex", 0x41, expectedPid = pid)
        noteEcus(resp, ecus)
        if (resp.status != "ok") continue
        val payload = prefer(resp, 0x41, pid) ?: continue
        if (payload.data.size < 2) continue
        val row = decodePid(pid, payload.data.sub(2)) ?: continue
        snapshot.add(row)
        // Added to have so a repeated entry in expected is not requested twice.
        have.add(hex)
    }
    return snapshot
}

private fun queryCustom(elm: Elm327, definitions: List<Map<String, Any?>>): List<Map<String, Any?>> {
    val rows = mutableListOf<Map<String, Any?>>()
    for (definition in definitions) {
        // A missing field becomes empty text, which fails the checks below and skips the
        // definition.
        val mode = definition["mode"]?.toString()?.uppercase() ?: ""
        val pid = definition["pid"]?.toString()?.uppercase() ?: ""
        // Mode 04 clears codes and Mode 08 can actuate components; neither is sent here.
        if (!Regex("^[0-9A-F]{2}$").matches(mode) || mode == "04" || mode == "08") continue
        // The PID may be 2 to 6 hex digits; anything else skips the definition without adding a
        // row.
        if (!Regex("^[0-9A-F]{2,6}$").matches(pid)) continue
        val header = definition["header"]?.toString()?.uppercase() ?: ""
        // A header of 3 to 8 hex digits is set with ATSH before the request; nothing here restores
        // the previous header afterwards.
        if (Regex("^[0-9A-F]{3,8}$").matches(header)) elm.send("ATSH$header")
        val cmd = mode + pid
        val dataHex = try {
            // The reply service is the mode plus 0x40 within one byte. Example: mode "01" expects
            // 0x41, and mode "22" expects 0x62.
            val service = (mode.toInt(16) + 0x40) and 0xFF
            val did = if (mode == "22" && pid.length == 4) pid.toInt(16) else null
            // An expected PID is set only for a 2-digit PID outside the mode 22 DID case. Example:
            // mode 01 PID "0C" expects 12; mode 22 PID "F190" passes did 0xF190 and no PID; PID
            // "0C0D" passes neither.
            val expectedPid = if (mode == "22" && pid.length == 4 || pid.length != 2) null else pid.toInt(16)
            val resp = elm.request(cmd, service, expectedPid = expectedPid, did = did)
            if (resp.status == "ok") {
                val payload = prefer(resp, service, expectedPid)
                // Only the bytes after the first two are kept, and a payload of two bytes or fewer
                // gives empty data.
                if (payload != null && payload.data.size > 2) payload.data.sub(2).toHex() else ""
            } else {
                ""
            }
        } catch (e: Exception) {
            ""
        }
        // An empty or missing name falls back to the PID text.
        val name = definition["name"]?.toString()?.takeIf { it.isNotEmpty() } ?: pid
        rows.add(
            linkedMapOf(
                "mode" to mode,
                "pid" to pid,
                "header" to header,
                "name" to name,
                "unit" to (definition["unit"]?.toString() ?: ""),
                "formula" to (definition["formula"]?.toString() ?: ""),
                "data_hex" to dataHex,
            ),
        )
    }
    return rows
}

/**
 * Uses only the preferred ECU's payload: it drops the first two bytes and a count byte below 0x20,
 * then returns the first printable run, or null.
 */
private fun readEcuName(response: ElmResponse): String? {
    val payload = prefer(response, 0x49, 0x0A) ?: return null
    var d = payload.data
    if (d.size >= 2) d = d.sub(2)
    if (d.isNotEmpty() && d[0].u8() < 0x20) d = d.sub(1)
    return asciiChunks(d).firstOrNull()
}

private fun readIpt(response: ElmResponse): List<Map<String, Any?>> {
    val payload = prefer(response, 0x49, 0x08) ?: return emptyList()
    var d = if (payload.data.size >= 2) payload.data.sub(2) else ByteArray(0)
    if (d.isNotEmpty() && d[0].u8() < 0x20) d = d.sub(1)
    val counters = mutableListOf<Int>()
    var i = 0
    // Counters are read as 16-bit values, two bytes at a time, and an odd trailing byte is
    // ignored. Example: 32 data bytes give 16 named counters, while 36 give 18 counters named
    // "Counter 1" to "Counter 18".
    while (i + 1 < d.size) {
        counters.add(d.u16(i))
        i += 2
    }
    // Counter names are known only for the 16-counter layout.
    val names = if (counters.size == 16) IPT else null
    return counters.mapIndexed { index, v ->
        linkedMapOf("name" to (names?.get(index) ?: "Counter ${index + 1}"), "value" to v)
    }
}

private fun readMode06(elm: Elm327, ecus: MutableSet<String>): Pair<List<Map<String, Any?>>, String> {
    val support = readSupport(elm, "06")
    if (support.third != "ok") return Pair(emptyList(), support.third)
    val rows = mutableListOf<Map<String, Any?>>()
    // MID 0 is left out, and at most the 32 lowest supported MIDs are requested.
    for (mid in support.first.filter { it != 0 }.sorted().take(32)) {
        val resp = elm.request("06" + hexPid(mid), 0x46, expectedPid = mid)
        noteEcus(resp, ecus)
        if (resp.status != "ok") continue
        // Every answering ECU's payload is parsed, and each row is tagged with that ECU's header.
        for (p in resp.payloads) {
            for (row in parseMode06Payload(p.data)) {
                row["ecu"] = p.header.uppercase()
                rows.add(row)
            }
        }
    }
    // Reports ok once support was read, even if every MID request then failed.
    return Pair(rows, "ok")
}

/** Walks the supported-PID bitmaps of a mode: supported set, raw bitmaps, status. */
private fun readSupport(elm: Elm327, mode: String): Triple<Set<Int>, ByteArray, String> {
    val supported = LinkedHashSet<Int>()
    val bitmaps = mutableListOf<ByteArray>()
    var status = "no_data"
    // Bases are walked in order. The walk stops at the first failed request, at a reply with no
    // usable bitmap, or at a bitmap that does not flag the next range.
    for (index in SUPPORT_BASES.indices) {
        val base = SUPPORT_BASES[index]
        val service: Int
        // service is assigned in every branch, so bitmapUnion below matches the right reply byte.
        val resp = when (mode) {
            "01" -> {
                service = 0x41
                elm.request("01" + hexPid(base), 0x41, expectedPid = base)
            }
            "02" -> {
                service = 0x42
                // Mode 02 base requests carry frame number 00.
                elm.request("02" + hexPid(base) + "00", 0x42, expectedPid = base)
            }
            "06" -> {
                service = 0x46
                elm.request("06" + hexPid(base), 0x46, expectedPid = base)
            }
            "09" -> {
                service = 0x49
                elm.request("09" + hexPid(base), 0x49, expectedPid = base)
            }
            else -> {
                // For UDS, each base maps to a data identifier. Example: base 0x20 sends "22F420".
                val did = 0xF400 + base
                service = 0x62
                elm.request("22" + did.toString(16).uppercase().padStart(4, '0'), 0x62, did = did)
            }
        }
        if (resp.status != "ok") {
            // Only a failure on the first base sets the status; a later failure keeps the ok from
            // earlier ranges.
            if (index == 0) status = resp.status
            break
        }
        val bitmap = if (mode == "uds") {
            // A UDS reply must start 62 F4 and echo the base; its next four bytes are the bitmap.
            resp.payloads.firstOrNull { p ->
                val d = p.data
                d.size >= 7 && d[0].u8() == 0x62 && d[1].u8() == 0xF4 && d[2].u8() == base
            }?.let { it.data.sub(3, 7) }
        } else {
            bitmapUnion(resp, service, base)
        }
        if (bitmap != null) {
            bitmaps.add(bitmap)
            val (bits, more) = bitsFromBitmap(base, bitmap)
            supported.addAll(bits)
            // bitsFromBitmap's second value says the next range is flagged, and the walk then
            // continues with ok.
            if (more) {
                status = "ok"
                continue
            }
        }
        // An answered request without a usable bitmap still counts as ok, so the support set can
        // be empty with status ok.
        status = "ok"
        break
    }
    // The raw bitmaps are joined in range order for supported_pid_bitmap_hex.
    return Triple(supported, concat(bitmaps), status)
}

/**
 * Rows come in ascending PID order; PIDs whose status is not ok, that lack a matching payload or
 * that fail to decode are left out.
 */
private fun snapshotFrom(elm: Elm327, supported: Set<Int>, ecus: MutableSet<String>): MutableList<Map<String, Any?>> {
    val rows = mutableListOf<Map<String, Any?>>()
    for (pid in supported.sorted()) {
        if (!hasDecoder(pid)) continue
        val resp = elm.request("01" + hexPid(pid), 0x41, expectedPid = pid)
        noteEcus(resp, ecus)
        if (resp.status != "ok") continue
        val payload = prefer(resp, 0x41, pid) ?: continue
        if (payload.data.size < 2) continue
        decodePid(pid, payload.data.sub(2))?.let { rows.add(it) }
    }
    return rows
}

/**
 * "ok" and any status not in this set count as success.
 */
private fun udsFailed(response: ElmResponse): Boolean =
    response.status in setOf("no_data", "question", "unable", "negative", "can_error", "stopped", "buffer")

/**
 * Each decodable supported PID is read as DID F400 plus the PID. Example: PID 0x0C is requested as
 * "22F40C".
 */
private fun udsSnapshot(elm: Elm327, supported: Set<Int>): List<Map<String, Any?>> {
    val rows = mutableListOf<Map<String, Any?>>()
    for (pid in supported.sorted()) {
        if (!hasDecoder(pid)) continue
        val did = 0xF400 + pid
        val resp = elm.request("22" + Integer.toHexString(did).uppercase().padStart(4, '0'), 0x62, did = did)
        if (resp.status != "ok") continue
        for (p in resp.payloads) {
            val d = p.data
            if (d.size >= 3 && d[0].toInt() and 0xFF == 0x62 && d[1].toInt() and 0xFF == 0xF4 &&
                d[2].toInt() and 0xFF == pid
            ) {
                // Value bytes start after the three echo bytes; the source tag sets these rows
                // apart from mode 01 rows.
                decodePid(pid, d.sub(3))?.let { row ->
                    row["source"] = "obdonuds"
                    rows.add(row)
                }
                // Only the first matching payload is used, even when its decode gave no row.
                break
            }
        }
    }
    return rows
}

private fun value(snapshot: List<Map<String, Any?>>, pid: String): Any? =
    valueRow(snapshot, pid)?.get("value")

/**
 * pid keys are compared as text, so callers pass hex strings such as "A6"; the first matching row
 * wins.
 */
private fun valueRow(snapshot: List<Map<String, Any?>>, pid: String): Map<String, Any?>? =
    snapshot.firstOrNull { it["pid"] == pid }

/** First VIN found in the payloads, preferring headers ending in E8. */
private fun vinFromPayloads(payloads: List<Payload>, service: Int, pid: Int?, did: Int?): String? {
    // Uses the same order as prefer, E8-suffixed headers first and then header text; the first
    // payload that yields a valid VIN wins.
    val ordered = payloads.sortedWith(
        compareBy<Payload> { if (it.header.uppercase().endsWith("E8")) 0 else 1 }.thenBy { it.header },
    )
    for (p in ordered) {
        val d = p.data
        if (d.isEmpty()) continue
        val text = if (did != null) {
            // The DID route requires the reply to begin 62 F1 90 and searches only after those
            // bytes.
            if (d.size < 3 || d[0].u8() != 0x62 || d[1].u8() != 0xF1 || d[2].u8() != 0x90) continue
            findVinText(d.sub(3))
        } else {
            // The service route requires the service byte and, when a PID is given, its echo. The
            // whole payload is then searched, and findVinText drops bytes outside the VIN
            // alphabet.
            if (d[0].u8() != service || (pid != null && (d.size < 2 || d[1].u8() != pid))) continue
            findVinText(d)
        }
        if (text != null) return text
    }
    return null
}

/**
 * Named fields let the DTC loop destructure each entry as command, label, service and selection
 * key.
 */
private data class Quad(val command: String, val status: String, val service: Int, val setName: String)

// endregion
