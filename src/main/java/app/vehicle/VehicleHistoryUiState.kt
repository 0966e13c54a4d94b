package app.vehicle

import app.garage.VehicleReport

/**
 * State of the chassis-history screen: the vehicle heading, the scan list with
 * its paging flags, and the inline detail of the selected scan.
 */
internal data class VehicleHistoryUiState(
    val loading: Boolean,
    val error: Boolean,
    val vehicle: VehicleHeading?,
    val scans: List<GarageScanHistoryItem>,
    val hasMore: Boolean,
    val loadingMore: Boolean,
    /** The scan currently expanded inline, or null for the bare list. */
    val selectedId: Long?,
    val detail: VehicleReport?,
    val detailLoading: Boolean,
    val detailError: Boolean,
)
