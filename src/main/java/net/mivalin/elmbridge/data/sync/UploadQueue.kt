package net.mivalin.elmbridge.data.sync

import androidx.work.ListenableWorker
import app.garage.ApiError
import app.garage.ErrResult
import app.garage.PhotoApi
import app.garage.Result
import app.garage.ScanRef
import app.garage.ScanTargetInfo
import app.garage.Success
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import net.mivalin.elmbridge.data.local.AutoraDb
import net.mivalin.elmbridge.data.local.PendingScanEntity
import java.util.UUID
import java.util.concurrent.CancellationException

class UploadQueue(
    private val db: AutoraDb,
    private val scans: PhotoApi,
    private val scheduler: UploadScheduler,
    private val keys: () -> String = { UUID.randomUUID().toString() },
    private val now: () -> Long = { System.currentTimeMillis() },
) {
    private val job = SupervisorJob()
    internal val scope = CoroutineScope(job + Dispatchers.IO)

    init {
        SyncGraph.queue = this
    }

    /** Persist a diagnostic result, then ask the scheduler for an upload worker. */
    suspend fun enqueue(vehicleId: Long, payloadJson: String): Long {
        // The idempotency key is made once, here, and stored with the row, so every re-send of
        // this row carries the same key.
        val id = db.pending().insert(
            PendingScanEntity(
                idempotencyKey = keys(),
                vehicleId = vehicleId,
                payloadJson = payloadJson,
                createdAt = now(),
                attempts = 0,
                state = "queued",
                lastError = null,
                serverScanId = null,
                savedTo = null,
            ),
        )
        scheduler.schedule()
        return id
    }

    /** Worker entry point: upload everything ready, stopping when a failure should be retried later. */
    suspend fun drain(): ListenableWorker.Result {
        for (row in db.pending().claimable()) {
            // The row is marked before the request so a cancellation can find it at 'uploading'
            // and put it back.
            db.pending().markUploading(row.localId)
            when (val r = post(row)) {
                is Success -> db.pending().markDone(row.localId, r.value.scanId, r.value.vehicle.savedToLabel())
                // Failures are classified: retry later, stop for now, or reject the row.
                is ErrResult -> when (val step = r.error.classify()) {
                    UploadStep.Retry -> {
                        // At most five tries per row: a row with 3 attempts is retried, one with 4
                        // is marked failed and the loop moves on.
                        if (row.attempts + 1 < 5) {
                            db.pending().markRetry(row.localId, r.error.errorCode())
                            // Returning ends this drain, so later rows wait for the next run.
                            return ListenableWorker.Result.retry()
                        } else {
                            db.pending().markFailed(row.localId, r.error.errorCode())
                        }
                    }
                    UploadStep.Stop -> {
                        db.pending().requeue(row.localId)
                        // Reporting success rather than retry avoids a backoff; the requeued row
                        // is picked up by a later drain.
                        return ListenableWorker.Result.success()
                    }
                    is UploadStep.Reject ->
                        db.pending().markRejected(row.localId, step.code, step.label)
                }
            }
        }
        return ListenableWorker.Result.success()
    }

    /** Live status for one queued row (null when it has been cleared). */
    fun observe(localId: Long): Flow<PendingScanUi?> =
        db.pending().observe(localId).map { it?.toUi() }

    /** All pending rows as UI models. */
    fun observeAll(): Flow<List<PendingScanUi>> =
        db.pending().observeAll().map { rows -> rows.map { it.toUi() } }

    fun close() {
        scope.cancel()
        db.close()
        // Clear the shared reference only if a newer queue has not replaced it.
        if (SyncGraph.queue === this) SyncGraph.queue = null
    }

    private suspend fun post(row: PendingScanEntity): Result<ScanRef> = try {
        scans.upload(row.vehicleId, row.idempotencyKey, row.payloadJson)
    } catch (e: CancellationException) {
        // Don't strand a row at 'uploading' when the worker is cancelled mid-request —
        // set it back to queued so the next drain re-sends it.
        if (db.pending().get(row.localId)?.state == "uploading") {
            db.pending().requeue(row.localId)
        }
        throw e
    } catch (e: Exception) {
        // Any other failure becomes Unknown and goes through the same classification.
        ErrResult(ApiError.Unknown)
    }
}

private val ScanRef.scanId: Long get() = id

/** Where the scan was filed, as the scan screen names a vehicle. */
private fun ScanTargetInfo.savedToLabel(): String = displayName()

private fun PendingScanEntity.toUi() = PendingScanUi(
    localId = localId,
    vehicleId = vehicleId,
    state = state,
    errorCode = lastError,
    serverScanId = serverScanId,
    savedTo = savedTo,
    attempts = attempts,
    otherVehicleLabel = otherVehicleLabel,
)
