/*
 * Builds a version 1 database file by hand with plain SQLiteDatabase, holding one customer and one
 * queued scan, then opens it through openAutoraDb so it is migrated. The checks show the queued
 * row survives with its key and attempt count. They also show the later columns exist with their
 * defaults, null otherVehicleLabel and empty customers.plates, and that the new column accepts
 * writes.
 */
package net.mivalin.elmbridge.data.local

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AutoraDbMigrationTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun aVersion1DatabaseMigratesToVersion3KeepingQueuedScans(): Unit = runBlocking {
        // The file must sit at the path openAutoraDb uses, and its parent directory may not exist
        // yet in a fresh sandbox.
        val file = ctx.getDatabasePath(AutoraDb.NAME).apply { parentFile!!.mkdirs() }
        // Version 1: no customers.plates, no pending_scans.otherVehicleLabel.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE `customers` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `phone` TEXT NOT NULL, `email` TEXT NOT NULL, `notes` TEXT NOT NULL, `vehicleCount` INTEGER NOT NULL, `lastScanAt` TEXT, `lastScanFaultCount` INTEGER, `lastScanMil` INTEGER, `updatedAt` TEXT NOT NULL, `createdAt` TEXT NOT NULL, PRIMARY KEY(`id`))")
            db.execSQL("CREATE TABLE `vehicles` (`id` INTEGER NOT NULL, `customerId` INTEGER, `vin` TEXT, `plate` TEXT NOT NULL, `nickname` TEXT NOT NULL, `make` TEXT NOT NULL, `model` TEXT NOT NULL, `modelYear` INTEGER, `colour` TEXT NOT NULL, `mileageKm` INTEGER, `lastScanAt` TEXT, `lastScanFaultCount` INTEGER, `lastScanMil` INTEGER, `identityStatus` TEXT NOT NULL, `vinCheckDigitValid` INTEGER, `catalogMatch` INTEGER, PRIMARY KEY(`id`))")
            db.execSQL("CREATE TABLE `scan_summaries` (`id` INTEGER NOT NULL, `vehicleId` INTEGER NOT NULL, `at` TEXT NOT NULL, `mil` INTEGER NOT NULL, `faultCount` INTEGER NOT NULL, `topSeverity` TEXT, `mechanicId` INTEGER, `mechanicName` TEXT, PRIMARY KEY(`id`))")
            db.execSQL("CREATE INDEX `index_scan_summaries_vehicleId` ON `scan_summaries` (`vehicleId`)")
            // The tables and indexes are written exactly as the version 1 schema had them, so the
            // migration starts from that shape.
            db.execSQL("CREATE TABLE `pending_scans` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `idempotencyKey` TEXT NOT NULL, `vehicleId` INTEGER NOT NULL, `payloadJson` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `attempts` INTEGER NOT NULL, `lastError` TEXT, `state` TEXT NOT NULL, `serverScanId` INTEGER, `savedTo` TEXT)")
            db.execSQL("CREATE UNIQUE INDEX `index_pending_scans_idempotencyKey` ON `pending_scans` (`idempotencyKey`)")
            db.execSQL(
                "INSERT INTO customers (id, name, phone, email, notes, vehicleCount, updatedAt, createdAt) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                arrayOf<Any>(5, "Omar Khalil", "+96890000001", "", "", 1, "2024-05-01", "2024-01-01"),
            )
            db.execSQL(
                "INSERT INTO pending_scans (idempotencyKey, vehicleId, payloadJson, createdAt, attempts, state) VALUES (?, ?, ?, ?, ?, ?)",
                arrayOf<Any>("k-1", 2, "{}", 1L, 1, "queued"),
            )
            // Setting the file's user version to 1 is what makes the open treat it as version 1
            // and run the migrations.
            db.version = 1
        }

        val room = openAutoraDb(ctx)
        try {
            // The queued row must be the only claimable one, and single fails if the migration
            // dropped or duplicated it.
            val queued = room.pending().claimable().single()
            assertEquals("k-1", queued.idempotencyKey)
            assertEquals(1, queued.attempts)
            assertNull(queued.otherVehicleLabel)
            // The customer was inserted without plates, so it reads back with the empty string
            // given to existing rows.
            assertEquals("", room.cache().customer(5)!!.plates)
            // markRejected with a label writes otherVehicleLabel, which shows the new column is
            // usable and not merely present.
            room.pending().markRejected(queued.localId, "vin_in_use", "Family car")
            assertEquals("Family car", room.pending().get(queued.localId)!!.otherVehicleLabel)
        } finally {
            room.close()
        }
    }
}
