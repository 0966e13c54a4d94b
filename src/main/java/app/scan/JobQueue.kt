package app.scan

import kotlinx.coroutines.flow.Flow

/** Enqueues payloads by kind and lets callers observe the jobs of one kind. */
interface JobQueue {
    /** Keeps [payloadJson] for upload against [vehicleId]; returns the job's local id. */
    suspend fun enqueue(vehicleId: Long, payloadJson: String): Long

    /**
     * Takes the local id that enqueue returns, one stream per job.
     */
    fun observe(localId: Long): Flow<ReaderEvent>
}
