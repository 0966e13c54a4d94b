package net.mivalin.elmbridge.data.sync

import androidx.room.withTransaction
import app.garage.CustomerDetail
import app.garage.CustomerRow
import app.garage.CustomerVehicle
import app.garage.LastScan
import app.garage.Mechanic
import app.garage.PhotoApi
import app.garage.Result
import app.garage.ScanSummary
import app.garage.SearchApi
import app.garage.Success
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import net.mivalin.elmbridge.data.local.AutoraDb
import net.mivalin.elmbridge.data.local.CustomerEntity
import net.mivalin.elmbridge.data.local.ScanSummaryEntity
import net.mivalin.elmbridge.data.local.VehicleEntity

/**
 * Cache-first read-through.
 *
 * Flow contract: emit the CACHED value immediately (may be null/empty on
 * first ever launch), then fetch from the network; on success, write it
 * and emit the fresh value. When the network call fails, the cached
 * emission is the only emission and the caller keeps showing it.
 */
class CacheRepository(
    private val db: AutoraDb,
    private val garage: SearchApi,
    private val scans: PhotoApi,
) {
    /**
     * Cache-first customer detail.
     *
     * Emits the cached CustomerDetail first (may be null on first run).
     * Then fetches the network; on success writes to cache in a single
     * transaction and emits the fresh value.
     */
    fun customer(id: Long): Flow<CustomerDetail?> = flow {
        emit(readCustomer(id))
        when (val fresh = call { garage.customer(id) }) {
            is Success -> {
                writeCustomerDetail(fresh.value)
                // Emits a fresh read of the cache rather than fresh.value, so the result is the
                // merged row, including fields this response did not carry.
                emit(readCustomer(id))
            }
            else -> Unit // Failure — the cached emission stays.
        }
    }

    /** Cache-first customer list with server-side search. */
    fun customers(q: String = "", page: Int = 1): Flow<List<CustomerRow>> = flow {
        emit(readCustomers(q))
        when (val fresh = call { garage.customers(q, page) }) {
            is Success -> {
                writeCustomerRows(fresh.value.items)
                emit(readCustomers(q))
            }
            else -> Unit
        }
    }

    /** Cache-first scan history for a vehicle. */
    fun vehicleScans(vehicleId: Long, page: Int = 1, perPage: Int = 25): Flow<List<ScanSummary>> = flow {
        emit(readScans(vehicleId))
        when (val fresh = call { scans.history(vehicleId, page, perPage) }) {
            is Success -> {
                writeScans(vehicleId, fresh.value.items)
                emit(readScans(vehicleId))
            }
            else -> Unit
        }
    }

    // ---- low-level reads (one suspend call per dao fetch) ----

    private suspend fun readCustomer(id: Long): CustomerDetail? {
        // A missing customer row returns null without querying vehicles.
        val row = db.cache().customer(id) ?: return null
        val vehicles = db.cache().vehiclesForCustomer(id).map { it.toCustomerVehicle() }
        return row.toDetail(vehicles)
    }

    private suspend fun readCustomers(q: String): List<CustomerRow> =
        db.cache().customers(q).map { it.toRow() }

    private suspend fun readScans(vehicleId: Long): List<ScanSummary> =
        db.cache().scans(vehicleId).map { it.toSummary() }

    // ---- low-level writes ----

    private suspend fun writeCustomerDetail(detail: CustomerDetail) {
        db.withTransaction {
            // Merges onto the stored row so fields outside the detail survive. A first-seen id
            // starts from blankCustomer.
            val existing = db.cache().customer(detail.id) ?: blankCustomer(detail.id)
            db.cache().upsertCustomer(existing.applyDetail(detail))
            // Replace this customer's vehicle set wholesale.
            db.cache().deleteVehiclesForCustomer(detail.id)
            db.cache().insertVehicles(detail.vehicles.map { it.toEntity(detail.id) })
        }
    }

    private suspend fun writeCustomerRows(rows: List<CustomerRow>) {
        db.withTransaction {
            // Each list row merges into its existing customer, so detail-only fields stay. An
            // empty page writes nothing.
            rows.forEach { row ->
                val existing = db.cache().customer(row.id) ?: blankCustomer(row.id)
                db.cache().upsertCustomer(existing.applyRow(row))
            }
        }
    }

    private suspend fun writeScans(vehicleId: Long, rows: List<ScanSummary>) {
        db.withTransaction {
            // All stored scans for the vehicle are dropped and replaced by this page's rows within
            // one transaction.
            db.cache().deleteScans(vehicleId)
            db.cache().insertScans(rows.map { it.toEntity(vehicleId) })
        }
    }
}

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
    notes = notes,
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
