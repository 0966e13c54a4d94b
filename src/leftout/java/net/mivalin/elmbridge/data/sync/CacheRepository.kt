package net.mivalin.elmbridge.data.sync

import androidx.room.withTransaction
import app.garage.CustomerDetail
import app.garage.CustomerRow
import app.garage.PhotoApi
import app.garage.ScanSummary
import app.garage.SearchApi
import app.garage.Success
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import net.mivalin.elmbridge.data.local.AutoraDb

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
