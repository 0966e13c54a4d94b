/*
 * Room row caching one scan summary, keyed by its own id, with a non-unique vehicleId index for
 * per-vehicle lookups.
 */
package net.mivalin.elmbridge.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Cached scan history summary, indexed by vehicle.
 */
@Entity(
    tableName = "scan_summaries",
    indices = [Index(value = ["vehicleId"])],
)
data class ScanSummaryEntity(
    @PrimaryKey
    val id: Long,
    val vehicleId: Long,
    val at: String,
    val mil: Boolean,
    val faultCount: Int,
    val topSeverity: String?,
    val mechanicId: Long?,
    val mechanicName: String?,
)
