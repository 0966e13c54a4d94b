package net.mivalin.elmbridge.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Cached vehicle record. */
@Entity(tableName = "vehicles")
data class VehicleEntity(
    @PrimaryKey
    val id: Long,
    val customerId: Long?,
    val vin: String?,
    val plate: String,
    val nickname: String,
    val make: String,
    val model: String,
    val modelYear: Int?,
    val colour: String,
    val mileageKm: Int?,
    val lastScanAt: String?,
    val lastScanFaultCount: Int?,
    val lastScanMil: Boolean?,
    val identityStatus: String,
    val vinCheckDigitValid: Boolean?,
    val catalogMatch: Boolean?,
)
