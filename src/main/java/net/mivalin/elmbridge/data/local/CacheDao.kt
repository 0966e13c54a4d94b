/*
 * Room access to the read cache: customer lookup with optional text search, plus per-customer
 * vehicle rows and per-vehicle scan summaries. Each of those two child tables has a
 * delete-by-parent query and a bulk insert that replaces rows by primary key.
 */
package net.mivalin.elmbridge.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface CacheDao {
    @Upsert
    suspend fun upsertCustomer(row: CustomerEntity)

    /**
     * An empty q returns every customer; otherwise it is a substring match on name or phone, so
     * "ann" matches "Joanna". Equal names sort by id.
     */
    @Query(
        """
        SELECT * FROM customers
        WHERE (:q = '' OR name LIKE '%' || :q || '%' OR phone LIKE '%' || :q || '%')
        ORDER BY name COLLATE NOCASE, id ASC
        """,
    )
    suspend fun customers(q: String): List<CustomerEntity>

    @Query("SELECT * FROM customers WHERE id = :id")
    suspend fun customer(id: Long): CustomerEntity?

    @Query("SELECT * FROM vehicles WHERE customerId = :customerId ORDER BY id ASC")
    suspend fun vehiclesForCustomer(customerId: Long): List<VehicleEntity>

    @Query("DELETE FROM vehicles WHERE customerId = :customerId")
    suspend fun deleteVehiclesForCustomer(customerId: Long)

    /**
     * REPLACE overwrites any existing vehicle with the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertVehicles(rows: List<VehicleEntity>)

    /**
     * `at` is TEXT, so ordering is lexical and newest-first; equal timestamps put the higher id
     * first.
     */
    @Query("SELECT * FROM scan_summaries WHERE vehicleId = :vehicleId ORDER BY at DESC, id DESC")
    suspend fun scans(vehicleId: Long): List<ScanSummaryEntity>

    @Query("DELETE FROM scan_summaries WHERE vehicleId = :vehicleId")
    suspend fun deleteScans(vehicleId: Long)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertScans(rows: List<ScanSummaryEntity>)
}
