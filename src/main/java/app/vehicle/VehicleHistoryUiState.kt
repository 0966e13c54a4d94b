package app.vehicle

import app.garage.VehicleReport

/**
 * State of the chassis-history screen: the vehicle heading, the scan list with
 * its paging flags, and the inline detail of the selected scan.
 */
data class VehicleHistoryUiState(
    val loading: Boolean,
    val error: Boolean = false,
    val vehicle: VehicleHeading? = null,
    val scans: List<GarageScanHistoryItem> = emptyList(),
    val hasMore: Boolean = false,
    val loadingMore: Boolean = false,
    /** The scan currently expanded inline, or null for the bare list. */
    val selectedId: Long? = null,
    val detail: VehicleReport? = null,
    val detailLoading: Boolean = false,
    val detailError: Boolean = false,
) {
    // The names the vehicle screens read.
    val heading: VehicleHeading get() = vehicle ?: VehicleHeading(0L, "", "", null)
    val selectedScanId: Long? get() = selectedId
    val vehicleId: Long? get() = vehicle?.id
}
