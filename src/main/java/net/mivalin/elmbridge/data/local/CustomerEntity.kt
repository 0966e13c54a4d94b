package net.mivalin.elmbridge.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Кеш клиента — последний известный снимок для отображения списка в «Клиенты».
 * Поле [plates] — номера ТС клиента (по умолчанию пустое).
 */
@Entity(tableName = "customers")
data class CustomerEntity(
    @PrimaryKey val id: Long,
    val name: String,
    val phone: String,
    val email: String,
    val notes: String,
    val vehicleCount: Int,
    val lastScanAt: String?,
    val lastScanFaultCount: Int?,
    val lastScanMil: Boolean?,
    val updatedAt: String,
    val createdAt: String,
    val plates: String = "",
)
