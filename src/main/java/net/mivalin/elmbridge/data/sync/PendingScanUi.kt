package net.mivalin.elmbridge.data.sync

/**
 * The slice of an outbox row the scan UI needs.
 *
 * [serverScanId] is set only once the upload has come back with the server id.
 * [otherVehicleLabel] names the other vehicle on a `rejected` row; null otherwise.
 */
data class PendingScanUi(
    val localId: Long,
    val vehicleId: Long,
    val state: String,
    val errorCode: String?,
    val serverScanId: Long?,
    val savedTo: String?,
    val attempts: Int,
    val otherVehicleLabel: String?,
)
