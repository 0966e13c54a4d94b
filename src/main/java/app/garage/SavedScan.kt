package app.garage

/** A saved scan with the vehicle it belongs to. */
data class SavedScan(
    val id: Long,
    val vehicleId: Long,
    val at: String,
    val mil: Boolean,
    val faultCount: Int,
    val vehicle: ScanTargetInfo,
    val vinUnverified: Boolean,
)

/** An uploaded scan, as the upload queue names it. */
typealias ScanRef = SavedScan
