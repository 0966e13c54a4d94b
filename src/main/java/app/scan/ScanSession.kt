/*
 * Runs one car's trouble-code scan and exposes everything the screen shows through the single
 * `state` flow. `start` either loads the car list for picking or jumps straight to `startScan` for
 * a fixed car, and `startScan` calls `connectAndScan` once a reader is remembered. A `generation`
 * counter ties each scan attempt to its coroutine, so `cancelScan` or a newer scan makes stale
 * attempts stop quietly. Step progress is rebuilt from whole lists made by `stepsRunningAt`,
 * `stepsFailedAt` or `allStepsDone` and fed through `publishProgress`, which also keeps the timing
 * samples behind the remaining-time estimate. After a successful save, `watchSave` keeps
 * collecting the save's status in `scope`.
 */
package app.scan

import app.garage.ScanTargetInfo
import app.scan2.DtcUtils.encodeWithMileage as buildReport
import app.scan2.DtcUtils.buildDtcEntries as codeRows
import app.scan2.parseAnswerTally as parseModules
import app.scan2.parseReportSummary as parsePack
import app.scan2.DtcUtils.countReadyMonitors as parseReadiness
import app.scan2.parseMetrics as parseSignals
import app.scan2.DtcUtils.extractDtcMaps as readCodes
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlin.math.round
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.mivalin.elmbridge.obd.ElmTransport
import net.mivalin.elmbridge.obd.ScanLive
import net.mivalin.elmbridge.obd.ScanPhase
import net.mivalin.elmbridge.obd.ScanTarget

/**
 * One car's trouble-code scan: pick a reader, connect, read the car and save
 * the report for that car.
 */
class ScanSession(
    private val links: LinkPicker,
    private val connector: TransportConnector,
    private val directory: ScanRepository,
    private val memory: ConnectionMemory,
    private val saver: ResultSaver,
    /** The car this session belongs to, or null when the user picks one. */
    private val fixedId: Long?,
    initialReaders: List<ReaderChoice>,
) {
    /**
     * Guards `start` so its loading or scanning runs only on the first call.
     */
    var started = false

    /** Set once this car's scan has been saved; later reads only refresh the odometer. */
    private var hasReadiness = false

    /**
     * Coroutine that collects the saved report's status; replaced by `watchSave` and cancelled
     * when a new car's scan starts.
     */
    private var scanJob: Job? = null

    /**
     * The open link to the reader; only `connectAndScan` sets it and `closeTransport` clears it.
     */
    private var transport: ElmTransport? = null

    /** Bumped on every scan start and on [cancelScan]; a scan whose number is stale stops. */
    private var generation = 0

    /**
     * How many finished steps already have a duration in `samples`; compared with the finished
     * count in `publishProgress`.
     */
    private var sampleCount = 0

    /**
     * Clock time at which the last step duration was recorded; each new sample is measured from
     * here.
     */
    private var lastTick = 0L

    private var readers: List<ReaderChoice> = initialReaders

    private val clock: () -> Long = { System.currentTimeMillis() }

    /**
     * Holds the whole screen state; a fixed car starts on the reader step, otherwise the user
     * first picks a car.
     */
    val state = MutableStateFlow(
        ScanState(
            fixedId,
            if (fixedId != null) ScanStage.Reader else ScanStage.Pick,
            null,
            emptyList(),
            emptyList(),
            "",
            emptyList(),
            null,
            "192.168.0.10:35000",
            emptyList(),
            null,
            null,
            0,
            0,
            "",
            "",
            null,
            null,
            false,
            false,
            false,
            "",
            0,
            false,
            0,
            "",
            false,
            false,
            emptyList(),
            null,
            null,
            null,
            emptyList(),
            0,
            null,
        ),
    )

    private val job = SupervisorJob()

    /**
     * The SupervisorJob keeps a failing save watcher from cancelling the scope itself.
     */
    val scope = CoroutineScope(job + Dispatchers.Default)

    /** Time each finished step took, used for the remaining-time estimate. */
    private val samples = ArrayList<Long>()

    /**
     * Steps shown as Skipped in every progress list; set per reader kind in `connectAndScan`.
     */
    private var skipped: Set<StepKind> = emptySet()

    init {
        // A default reader choice wins over the last used one; the Wi-Fi address is taken from it
        // only for a Wi-Fi reader.
        val reader = memory.loadDefaultChoice() ?: memory.loadChoice()
        state.value =
            state.value.copy(
                readers = readers,
                selected = reader,
                wifiAddress = reader?.takeIf { it.kind == ReaderType.Wifi }?.address ?: state.value.wifiAddress,
            )
    }

    /**
     * Raising `generation` makes a running `connectAndScan` treat its own number as stale and
     * stop; only the Connecting and Reading screens fall back to the reader step, so a result or
     * failure stays shown.
     */
    fun cancelScan() {
        generation++
        closeTransport()
        state.update {
            if (it.step == ScanStage.Connecting || it.step == ScanStage.Reading) {
                it.copy(step = ScanStage.Reader)
            } else {
                it
            }
        }
    }

    /**
     * A null item list keeps the current cars, and search results are replaced only while no query
     * is typed, so an active search survives a reload; `fromCache` drives the error flag.
     */
    fun applyStatus(c: ScanLoadResult) {
        state.update {
            val cars = c.items ?: it.bay
            it.copy(
                bay = cars,
                results = if (it.query.isBlank()) cars else it.results,
                bayLoading = false,
                bayRefreshing = false,
                bayError = c.fromCache,
            )
        }
    }

    /**
     * Cancels the previous car's save watcher, resets the saved flag and clears all result fields
     * before the new car is shown; the scan starts by itself only when a reader choice is
     * remembered.
     */
    suspend fun startScan(target: ScanTargetInfo) {
        scanJob?.cancel()
        scanJob = null
        ScanTarget.set(target.id, target.make, target.model, null)
        hasReadiness = false
        val reader = memory.loadDefaultChoice() ?: memory.loadChoice()
        state.update {
            it.copy(
                vehicleId = target.id,
                step = ScanStage.Reader,
                car = target,
                selected = reader,
                wifiAddress = reader?.takeIf { r -> r.kind == ReaderType.Wifi }?.address ?: it.wifiAddress,
                faults = emptyList(),
                mil = null,
                vin = null,
                monitors = 0,
                ready = 0,
                acknowledged = false,
                mileage = "",
                mileageAuto = "",
                error = null,
                save = null,
            )
        }
        if (reader != null) {
            connectAndScan(reader)
        }
    }

    /**
     * Clears the timing samples for a fresh estimate and returns the new generation number that
     * the caller compares against later.
     */
    fun beginScan(): Int {
        sampleCount = 0
        samples.clear()
        lastTick = clock()
        val gen = ++generation
        state.update { it.copy(error = null, progress = emptyList(), percent = 0, secondsLeft = null) }
        return gen
    }

    suspend fun connectAndScan(reader: ReaderChoice) {
        // Without a chosen car there is nothing to scan, so the call does nothing.
        val target = state.value.car ?: return

        val gen = beginScan()
        memory.saveChoice(reader)
        state.update { it.copy(selected = reader, bluetoothOff = false) }

        // Readers that are not Bluetooth never need the phone's Bluetooth switched on, so that
        // step is skipped.
        skipped =
            if (reader.kind ==
                ReaderType.Bluetooth
            ) {
                emptySet()
            } else {
                setOf(
                    StepKind.BLUETOOTH_ON,
                )
            }
        publishProgress(stepsRunningAt(StepKind.BLUETOOTH_ON), ScanStage.Connecting)
        when (links.connect(reader)) {
            ConnectAttempt.BluetoothOff -> {
                state.update { it.copy(bluetoothOff = true) }
                publishProgress(
                    stepsFailedAt(StepKind.BLUETOOTH_ON),
                    ScanStage.Failed,
                    "Bluetooth is off on this phone. Turn it on, then scan again.",
                )
                return
            }
            ConnectAttempt.Unsupported -> {
                publishProgress(
                    stepsFailedAt(StepKind.BLUETOOTH_ON),
                    ScanStage.Failed,
                    "This phone has no Bluetooth. Use a Wi-Fi reader instead.",
                )
                return
            }
            else -> Unit
        }
        // Opening runs on the IO dispatcher. A cancellation is rethrown only while this attempt is
        // still current; a failure from a stale attempt is dropped, and a null link ends the
        // attempt.
        val opened =
            try {
                withContext(Dispatchers.IO) { links.open(reader) }
            } catch (e: CancellationException) {
                if (gen == generation) throw e
                return
            } catch (e: Exception) {
                if (gen != generation) return
                publishProgress(stepsFailedAt(StepKind.READER_FOUND), ScanStage.Failed, e.message)
                return
            } ?: return
        // A different earlier link is closed first; reopening returns the same object without
        // closing it.
        if (transport !== opened) closeTransport()
        transport = opened
        // `cancelScan` may have run while the link was opening, so the fresh link is closed again.
        if (gen != generation) {
            closeTransport()
            return
        }
        // The outer finally closes the link only when the scan ended on the failure screen; after
        // a result the link stays assigned.
        try {
            try {
                if (gen != generation) throw CancellationException("stopped")
                publishProgress(stepsRunningAt(StepKind.READER_FOUND))
                publishProgress(stepsRunningAt(StepKind.CAR_IDENTIFIED))
                publishProgress(stepsRunningAt(StepKind.FAULT_CODES), ScanStage.Reading)
                // The reader's phase callback moves the progress list to the signals step when
                // that phase begins.
                ScanPhase.listen { phase -> if (phase == ScanPhase.SIGNALS) publishProgress(stepsRunningAt(StepKind.SIGNALS)) }
                // The once-a-second ticker gets its own Main scope, which is torn down in the
                // finally below whether reading succeeds or throws.
                val tickScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
                val startedAt = clock()
                ScanLive.reset()
                val ticker =
                    tickScope.launch {
                        while (isActive) {
                            // The command on the wire counts as stalled once it waited 2.5 s
                            // without timing out.
                            val sentAt = ScanLive.sentAt
                            // For example, a command sent at 10 000 ms and still open at 12 600 ms
                            // is 2 600 ms old and counts as stalled unless it already timed out; a
                            // send time of 0 means nothing is waiting.
                            val stalled = sentAt > 0L && System.currentTimeMillis() - sentAt > 2500L && !ScanLive.timedOut
                            state.update {
                                it.copy(
                                    liveSeconds = ((clock() - startedAt) / 1000L).toInt(),
                                    liveCommand = ScanLive.command,
                                    liveWaiting = stalled,
                                )
                            }
                            delay(1000L)
                        }
                    }
                val answers =
                    try {
                        // `connector` does the actual reading on the open link and returns the
                        // answers keyed by name.
                        connector(opened)
                    } finally {
                        ticker.cancel()
                        tickScope.cancel()
                        ScanPhase.listen(null)
                    }
                // A cancel during the long read is turned into a CancellationException, which the
                // catch below swallows for a stale generation.
                if (gen != generation) throw CancellationException("stopped")
                publishProgress(stepsRunningAt(StepKind.READINESS))
                publishProgress(stepsRunningAt(StepKind.SAVING))
                if (gen != generation) throw CancellationException("stopped")
                // The report combines the typed mileage with the answers; it is built before the
                // already-saved branch below.
                val report = buildReport(state.value.mileage, answers)
                // On a repeat read of an already saved car, nothing is saved again; the odometer
                // fills the mileage only if the user left it blank.
                if (hasReadiness) {
                    // Already saved for this car: only the odometer is refreshed.
                    val km = (answers["odometer_km"] as? Number)?.toInt()
                    if (km != null) {
                        state.update {
                            it.copy(
                                mileage = if (it.mileage.isBlank()) km.toString() else it.mileage,
                                mileageAuto = answers["odometer_source"]?.toString() ?: "",
                            )
                        }
                    }
                    publishProgress(allStepsDone())
                    state.update { it.copy(step = ScanStage.Result) }
                    return
                }
                // A failure while queuing the save marks the saving step failed and ends the scan
                // there.
                val saveId =
                    try {
                        saver.enqueue(target.id, report)
                    } catch (e: Exception) {
                        publishProgress(
                            stepsFailedAt(StepKind.SAVING),
                            ScanStage.Failed,
                            e.message ?: "The scan could not be saved on this phone.",
                        )
                        return
                    }
                // Set only after the save is queued, so a later rescan of the same car only
                // refreshes the odometer.
                hasReadiness = true
                val (readyCount, applicableCount) = parseReadiness(answers["readiness"])
                val signals = parseSignals(answers["signals"])
                val pack = parsePack(answers["pack"])
                // Both a blank value and the literal text "null" count as no answer, here and for
                // the VIN below.
                val packMissing = answers["pack_missing"]?.toString()?.takeUnless { it.isBlank() || it == "null" }
                val modules = parseModules(answers["modules"])
                val vin = answers["vin"]?.toString()?.takeUnless { it.isBlank() || it == "null" }
                publishProgress(allStepsDone())
                // Publishes the decoded answers as the result screen; the MIL flag is passed to
                // the fault rows as well as stored on its own.
                state.update {
                    it.copy(
                        vehicleId = target.id,
                        step = ScanStage.Result,
                        car = target,
                        faults = codeRows(readCodes(answers) as List<Map<String, Any?>>, answers["mil"] == true),
                        mil = answers["mil"] as? Boolean,
                        vin = vin,
                        monitors = readyCount,
                        ready = applicableCount,
                        acknowledged = false,
                        error = null,
                        signals = signals,
                        pack = pack,
                        packMissing = packMissing,
                        modules = modules,
                    )
                }
                // Follows the queued save so its status keeps reaching the state after the scan
                // returns.
                watchSave(saveId, target.id)
            } catch (e: CancellationException) {
                // A cancellation belonging to a stale generation ends the attempt silently instead
                // of propagating.
                if (gen == generation) throw e
            } catch (e: Exception) {
                if (gen == generation) {
                    // The step that was running when the error hit is marked failed; if none was
                    // running, the fault-code step takes the blame.
                    val failedAt =
                        state.value.progress.firstOrNull { it.state == StepState.Running }?.step
                            ?: StepKind.FAULT_CODES
                    state.update { it.copy(adapterNotes = ScanLive.initNotes) }
                    publishProgress(stepsFailedAt(failedAt), ScanStage.Failed, e.message)
                }
            }
        } finally {
            if (state.value.step == ScanStage.Failed) {
                closeTransport()
            }
        }
    }

    fun closeTransport() {
        // The field is cleared before closing, so a second call finds nothing; an exception from
        // close is dropped.
        val o = transport ?: return
        transport = null
        try {
            o.close()
        } catch (e: Exception) {
        }
    }

    /**
     * Every step becomes Done except those in `skipped`.
     */
    fun allStepsDone(): ArrayList<ProgLine> {
        val t = skipped
        return StepKind.entries.mapTo(ArrayList()) {
            ProgLine(it, if (it in t) StepState.Skipped else StepState.Done)
        }
    }

    /**
     * Steps with a lower ordinal than `u` become Done, `u` itself Failed and later ones Pending,
     * with skipped steps overriding all three.
     */
    fun stepsFailedAt(u: StepKind): ArrayList<ProgLine> {
        val t = skipped
        return StepKind.entries.mapTo(ArrayList()) {
            ProgLine(
                it,
                if (it in t) {
                    StepState.Skipped
                } else if (it.ordinal < u.ordinal) {
                    StepState.Done
                } else if (it == u) {
                    StepState.Failed
                } else {
                    StepState.Pending
                },
            )
        }
    }

    /**
     * Cancels any earlier watcher, then collects the save's status flow through a collector bound
     * to this session and car.
     */
    fun watchSave(saveId: Long, vehicleId: Long) {
        scanJob?.cancel()
        scanJob = null
        scanJob = scope.launch { saver.observe(saveId).collect(ReaderStateCollector(this@ScanSession, vehicleId)) }
    }

    /**
     * Any failure other than cancellation becomes a result with no items and the cache flag set,
     * which `applyStatus` turns into the current list plus an error flag.
     */
    suspend fun loadCars(): ScanLoadResult =
        try {
            directory.loadWithSource()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ScanLoadResult(null, true)
        }

    /** Records how long each finished step took and estimates the seconds left. */
    fun publishProgress(
        list: ArrayList<ProgLine>,
        h: ScanStage? = null,
        s2: String? = null,
    ) {
        // When several steps finish at once, the first new sample gets all the time since
        // `lastTick` and the rest get zero; zero gaps are filtered out below.
        val t = clock()
        val finished = list.count { it.state == StepState.Done || it.state == StepState.Skipped }
        while (sampleCount < finished) {
            samples.add((t - lastTick).coerceAtLeast(0L))
            lastTick = t
            sampleCount++
        }
        val total = StepKind.entries.size
        // With gaps of 4 000 and 2 000 ms and 4 steps left, the average of 3 000 ms gives 12 s,
        // and 12 / 5 = 2.4 rounds to 2, so the estimate is 10 s.
        val etaSeconds: Int? =
            if (finished < 1) {
                null
            } else {
                val gaps = samples.toList().map { it.coerceAtLeast(0L) }.filter { it > 0L }
                if (gaps.isEmpty()) {
                    0
                } else {
                    val remaining = (total - finished).coerceAtLeast(0)
                    // Average step time times the steps left, rounded to 5 seconds.
                    (round(gaps.sum().toDouble() / gaps.size * remaining / 1000.0 / 5.0).toInt() * 5)
                        .coerceAtLeast(0)
                }
            }
        state.update { current ->
            val floor = current.percent.coerceAtLeast(0)
            val byStep =
                StepKind.entries.associateWith { kind ->
                    list.firstOrNull { it.step == kind }?.state ?: StepState.Pending
                }
            // Only a finished saving step gives 100; otherwise the share of Done or Skipped steps
            // is capped at 99, e.g. 3 of 7 steps gives 300 / 7 = 42. Taking the max with the
            // previous value keeps the bar from moving back within one scan.
            val percent =
                if (byStep[StepKind.SAVING] == StepState.Done) {
                    100
                } else {
                    (byStep.values.count { it == StepState.Done || it == StepState.Skipped } * 100 /
                        StepKind.entries.size).coerceIn(0, 99)
                }
            current.copy(
                step = h ?: current.step,
                error = s2,
                progress = list,
                percent = max(floor, percent),
                secondsLeft = etaSeconds,
            )
        }
    }

    /**
     * The full loading indicator shows only for an empty list on the pick screen with no query; an
     * existing list gets the lighter refreshing flag instead.
     */
    suspend fun refreshCars() {
        val empty = state.value.bay.isEmpty()
        state.update {
            it.copy(
                bayLoading = empty && it.query.isBlank() && it.step == ScanStage.Pick,
                bayRefreshing = !empty,
                bayError = false,
            )
        }
        applyStatus(loadCars())
    }

    /**
     * Same ordinal rule as `stepsFailedAt`, but step `u` is marked Running.
     */
    fun stepsRunningAt(u: StepKind): ArrayList<ProgLine> {
        val t = skipped
        return StepKind.entries.mapTo(ArrayList()) {
            ProgLine(
                it,
                if (it in t) {
                    StepState.Skipped
                } else if (it.ordinal < u.ordinal) {
                    StepState.Done
                } else if (it == u) {
                    StepState.Running
                } else {
                    StepState.Pending
                },
            )
        }
    }

    /**
     * The query is stored before loading; the result is applied only if the query is still the
     * same, so a slower, older search cannot overwrite a newer one.
     */
    suspend fun search(query: String) {
        state.update { it.copy(query = query) }
        val found =
            if (query.isBlank()) {
                // A blank query reloads every car and also replaces the car list.
                directory.loadAll()
            } else {
                directory.searchScans(query)
            }
        state.update {
            if (it.query == query) {
                it.copy(
                    bay = if (query.isBlank()) found else it.bay,
                    results = found,
                )
            } else {
                it
            }
        }
    }

    suspend fun start() {
        if (started) return
        started = true
        try {
            val id = fixedId
            // Without a fixed car, the user first picks from the loaded car list.
            if (id == null) {
                state.update { it.copy(step = ScanStage.Pick, bayLoading = true, bayError = false) }
                applyStatus(loadCars())
                return
            }
            // An unknown id still gets scanned under a target that has the id but blank text
            // fields.
            val target = directory.findById(id) ?: ScanTargetInfo(id, null, "", "", "", "", "")
            startScan(target)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other failure while loading or starting leaves the session on the failure screen
            // with the exception's message.
            state.update { it.copy(step = ScanStage.Failed, error = e.message) }
        }
    }
}
