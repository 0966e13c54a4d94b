package app.scan

import app.scan.FaultLine as Fault

/**
 * Immutable snapshot of the scanner's state.
 */
data class ScanState(
    val vehicleId: Long?,
    /** Active step, see [ReaderMode]. */
    val step: ReaderMode,
    val car: ScanCar?,
    val bay: List<ScanCar>,
    val results: List<ScanCar>,
    val query: String,
    val readers: List<ReaderGuide>,
    val selected: ReaderGuide?,
    val wifiAddress: String,
    val faults: List<Fault>,
    val mil: Boolean?,
    val vin: String?,
    val ready: Int,
    val monitors: Int,
    val mileage: String,
    val mileageAuto: String,
    val save: ReaderEvent?,
    val error: String?,
    val acknowledged: Boolean,
    val bayLoading: Boolean,
    val bayRefreshing: Boolean,
    val liveCommand: String,
    val liveSeconds: Int,
    val liveWaiting: Boolean,
    val liveTimeouts: Int,
    val adapterNotes: String,
    val bluetoothOff: Boolean,
    val bayError: Boolean,
    val signals: List<LiveSignal>,
    val pack: PackSummary?,
    val packMissing: String?,
    val modules: ModuleTally?,
    val progress: List<SystemStatus>,
    val percent: Int,
    val secondsLeft: Int?,
)
