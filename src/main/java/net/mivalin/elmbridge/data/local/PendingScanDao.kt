/*
 * Room access to the pending_scans upload queue, whose rows move through the states queued,
 * uploading, done, failed and rejected. A sender reads claimable rows oldest first and marks one
 * uploading. It then ends that row with markDone, markRetry, markFailed or markRejected. markRetry
 * returns the row to queued and adds one to attempts, while requeue returns it to queued without
 * counting. The observe flows let screens follow one row or the whole queue.
 */
package net.mivalin.elmbridge.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PendingScanDao {
    @Insert
    suspend fun insert(row: PendingScanEntity): Long

    @Query("SELECT * FROM pending_scans WHERE localId = :id")
    suspend fun get(id: Long): PendingScanEntity?

    /** Реактивное наблюдение за одной записью. */
    @Query("SELECT * FROM pending_scans WHERE localId = :id")
    fun observe(id: Long): Flow<PendingScanEntity?>

    /**
     * Все pending‑сканы в порядке создания — для списка статусов
     * (queued/uploading/failed/rejected/done). Реактивный поток.
     */
    @Query("SELECT * FROM pending_scans ORDER BY createdAt ASC, localId ASC")
    fun observeAll(): Flow<List<PendingScanEntity>>

    /**
     * Кандидаты на отправку: только queued и uploading, в порядке очереди.
     */
    @Query(
        """
        SELECT * FROM pending_scans
        WHERE state IN ('queued', 'uploading')
        ORDER BY createdAt ASC, localId ASC
        """,
    )
    /**
     * Rows already marked uploading are returned as well, so they are offered again on the next
     * read; rows with equal createdAt are ordered by localId.
     */
    suspend fun claimable(): List<PendingScanEntity>

    @Query("UPDATE pending_scans SET state = 'uploading' WHERE localId = :id")
    suspend fun markUploading(id: Long)

    @Query("UPDATE pending_scans SET state = 'queued' WHERE localId = :id")
    suspend fun requeue(id: Long)

    @Query(
        """
        UPDATE pending_scans
        SET state = 'done', serverScanId = :scanId, savedTo = :savedTo, lastError = NULL
        WHERE localId = :id
        """,
    )
    /**
     * Setting lastError to NULL means a finished row no longer shows an error from an earlier
     * retry.
     */
    suspend fun markDone(id: Long, scanId: Long, savedTo: String?)

    @Query(
        """
        UPDATE pending_scans
        SET state = 'queued', attempts = attempts + 1, lastError = :error
        WHERE localId = :id
        """,
    )
    suspend fun markRetry(id: Long, error: String)

    @Query("UPDATE pending_scans SET state = 'failed', lastError = :code WHERE localId = :id")
    suspend fun markFailed(id: Long, code: String)

    /**
     * The code goes into lastError, the same column markFailed and markRetry use; attempts is left
     * unchanged.
     */
    @Query("UPDATE pending_scans SET state = 'rejected', lastError = :code, otherVehicleLabel = :label WHERE localId = :id")
    suspend fun markRejected(id: Long, code: String, label: String?)
}
