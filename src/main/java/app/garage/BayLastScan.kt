package app.garage

/** The most recent scan of a [BayVehicle]. */
data class BayLastScan(
    val id: Long,
    val at: String,
    val mil: Boolean,
    val faultCount: Int,
    val topSeverity: String?,
)
