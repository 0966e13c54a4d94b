package net.mivalin.elmbridge.data.sync

import app.scan.Failed
import app.scan.JobQueue
import app.scan.Queued
import app.scan.ReaderEvent
import app.scan.Rejected
import app.scan.SavedServerScanId
import app.scan.Uploading
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull

/**
 * [JobQueue] backed by the persistent [UploadQueue]. [enqueue] hands the job to the queue; [observe] follows the
 * queue row and maps it to [ReaderEvent]s via [toSaveState].
 */
class QueueScanSaver(private val queue: UploadQueue) : JobQueue {
    override suspend fun enqueue(vehicleId: Long, payloadJson: String): Long =
        queue.enqueue(vehicleId, payloadJson)

    /**
     * Nulls are skipped: a missing row, a `done` row without a server id, and unknown states emit
     * nothing.
     */
    override fun observe(localId: Long): Flow<ReaderEvent> =
        queue.observe(localId).mapNotNull { ui -> ui?.toSaveState() }
}

/**
 * Maps a queue row's state to a [ReaderEvent]:
 * `queued`/`retrying`→Queued, `uploading`→Uploading, `done` +serverScanId→SavedServerScanId,
 * `failed`→Failed(errorCode, attempts), `rejected`→Rejected. Returns null for `done` without a server id
 * and for any other state.
 */
internal fun PendingScanUi.toSaveState(): ReaderEvent? = when (state) {
    PendingScan.QUEUED    -> Queued
    PendingScan.UPLOADING -> Uploading
    "retrying"            -> Queued
    // With no server id yet, no event is emitted, and observers wait for the row's next update.
    PendingScan.DONE      -> serverScanId?.let { SavedServerScanId(it) }
    // The attempt count is passed as the failure status.
    PendingScan.FAILED    -> Failed(reason = errorCode ?: "error", attempts = attempts)
    // A rejection without an error code reports an empty code.
    PendingScan.REJECTED  -> Rejected(code = errorCode ?: "", otherVehicleLabel = otherVehicleLabel)
    else                  -> null
}
