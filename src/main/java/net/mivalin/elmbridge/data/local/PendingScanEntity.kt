package net.mivalin.elmbridge.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A completed diagnostic scan waiting to be delivered.
 *
 * idempotencyKey is unique per row.
 *
 * payloadJson is the serialized report, carried along as-is.
 */
@Entity(
    tableName = "pending_scans",
    indices = [Index(value = ["idempotencyKey"], unique = true)],
)
/**
 * localId 0 lets Room generate the key on insert; the unique index means a second row with an
 * existing idempotencyKey is rejected.
 */
data class PendingScanEntity(
    @PrimaryKey(autoGenerate = true)
    val localId: Long = 0,
    val idempotencyKey: String,
    val vehicleId: Long,
    val payloadJson: String,
    val createdAt: Long,
    val attempts: Int,
    val lastError: String?,
    val state: String,
    /** Server-assigned scan id. */
    val serverScanId: Long?,
    val savedTo: String?,
    /** Display label of the other vehicle a scan is attached to. */
    val otherVehicleLabel: String? = null,
)
