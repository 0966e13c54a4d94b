package net.mivalin.elmbridge.data.sync

import app.garage.CustomerDetail
import app.garage.CustomerRow
import app.garage.CustomerVehicle
import app.garage.LastScan
import app.garage.Mechanic
import app.garage.Result
import app.garage.ScanSummary
import java.util.concurrent.CancellationException
import net.mivalin.elmbridge.data.local.CustomerEntity
import net.mivalin.elmbridge.data.local.ScanSummaryEntity
import net.mivalin.elmbridge.data.local.VehicleEntity

/** An empty customer row that carries only its [id]. */
internal fun blankCustomer(id: Long) = CustomerEntity(
    id = id, name = "", phone = "", email = "", notes = "",
    vehicleCount = 0, lastScanAt = null, lastScanFaultCount = null,
    lastScanMil = null, updatedAt = "", createdAt = "",
)

/**
 * Runs [block] and returns its result, or null when it fails. Cancellation is rethrown.
 */
internal suspend fun <T> call(block: suspend () -> Result<T>): Result<T>? = try {
    block()
} catch (e: CancellationException) {
    // Rethrow cancellation so a cancelled coroutine stops instead of being reported as a failed
    // call that returned null.
    throw e
} catch (e: Exception) {
    // Any other thrown exception becomes null. A failure that the block returns as a Result is
    // passed back unchanged.
    null
}

// =====================================================================================================================
// Row / detail ↔ entity mapping
// =====================================================================================================================

internal fun CustomerEntity.toRow() = CustomerRow(
    id = id,
    name = name,
    phone = phone,
    vehicleCount = vehicleCount,
    lastScan = lastScanOf(lastScanAt, lastScanFaultCount, lastScanMil),
    updatedAt = updatedAt,
    lastActivityAt = "",              // not cached locally
    plates = decodePlates(plates),
    vehicles = emptyList(),
)

/** Entity → SDK CustomerDetail with the given [vehicles]. */
internal fun CustomerEntity.toDetail(vehicles: List<CustomerVehicle>) = CustomerDetail(
    id = id,
    name = name,
    phone = phone,
    email = email,
    notes = notes,
    createdAt = createdAt,
    vehicles = vehicles,
)

/** Apply a freshly fetched CustomerDetail onto a partial row without clobbering plates/lastScan (detail carries no lastScan). */
internal fun CustomerEntity.applyDetail(detail: CustomerDetail) = copy(
    notes = detail.notes, email = detail.email, name = detail.name, phone = detail.phone,
    createdAt = detail.createdAt, vehicleCount = detail.vehicles.size,
)

/** Apply a freshly fetched CustomerRow onto an existing entity — preserves notes/email from the detail. */
internal fun CustomerEntity.applyRow(row: CustomerRow) = copy(
    name = row.name, phone = row.phone, vehicleCount = row.vehicleCount,
    lastScanAt = row.lastScan?.at, lastScanFaultCount = row.lastScan?.faultCount,
    lastScanMil = row.lastScan?.mil, plates = encodePlates(row.plates),
    updatedAt = row.updatedAt,
)

/** CustomerVehicle → entity (id/vin/plate/nickname/make/model/year + last-scan cols). */
private fun CustomerVehicle.toEntity(customerId: Long) = VehicleEntity(
    id, customerId, vin, plate, nickname,
    make, model, modelYear, "", null,
    lastScan?.at, lastScan?.faultCount, lastScan?.mil, "", null, null,
)

/** Entity(id/vin/plate/nickname/make/model/year + last-scan cols) → SDK CustomerVehicle. */
internal fun VehicleEntity.toCustomerVehicle() = CustomerVehicle(
    id = id, vin = vin, plate = plate, nickname = nickname,
    make = make, model = model, modelYear = modelYear,
    lastScan = lastScanOf(lastScanAt, lastScanFaultCount, lastScanMil),
)

/** SDK ScanSummary → entity; nullable mechanic FK. */
private fun ScanSummary.toEntity(vehicleId: Long) = ScanSummaryEntity(
    id = id, vehicleId = vehicleId, at = at, mil = mil, faultCount = faultCount,
    topSeverity = topSeverity,
    mechanicId = mechanic?.id,
    mechanicName = mechanic?.name,
)

/** Entity → SDK ScanSummary. */
internal fun ScanSummaryEntity.toSummary() = ScanSummary(
    id = id, at = at, mil = mil, faultCount = faultCount, topSeverity = topSeverity,
    mechanic = mechanicId?.let { Mechanic(id = it, name = mechanicName ?: "") },
)

/** Helper: build SDK LastScan from nullable columns (returns null when no scan). */
private fun lastScanOf(at: String?, faultCount: Int?, mil: Boolean?): LastScan? =
    when {
        // No scan only when all three columns are null. If any one is set, a LastScan is built and
        // a null fault count becomes 0.
        at == null && faultCount == null && mil == null -> null
        else   -> LastScan(at = at, faultCount = faultCount ?: 0, mil = mil)
    }

/** Plates are stored trimmed and joined by the unit separator (U+001F). */
private const val PLATE_SEP = "\u001F"
/**
 * Blank entries are dropped so the stored text round-trips, e.g. [" AB1 ", "", "CD2"] → "AB1␟CD2"
 * → ["AB1", "CD2"]. An empty list stores "".
 */
private fun encodePlates(plates: List<String>) = plates.map { it.trim() }.filter { it.isNotEmpty() }.joinToString(PLATE_SEP)
/**
 * Splitting "" yields [""], so the filter turns an empty column back into an empty list.
 */
private fun decodePlates(stored: String): List<String> =
    stored.split(PLATE_SEP).map { it.trim() }.filter { it.isNotEmpty() }
