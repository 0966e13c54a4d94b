package net.mivalin.elmbridge.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Local Room database. Two concerns:
 *   - read cache: customers, vehicles, scan history
 *   - scan outbox ([PendingScanEntity])
 */
@Database(
    entities = [
        CustomerEntity::class,
        VehicleEntity::class,
        ScanSummaryEntity::class,
        PendingScanEntity::class,
    ],
    version = 3,
    exportSchema = false,
)
abstract class AutoraDb : RoomDatabase() {
    abstract fun cache(): CacheDao
    abstract fun pending(): PendingScanDao

    companion object {
        /**
         * Renaming this opens a new, empty file.
         */
        const val NAME = "autora.db"
    }
}

// v1 -> v2: adds the nullable `otherVehicleLabel` column to the outbox, keeping queued rows.
internal val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL(
            "ALTER TABLE pending_scans ADD COLUMN otherVehicleLabel TEXT",
        )
    }
}

// v2 -> v3: adds the `plates` column to customers. DEFAULT '' backfills existing rows.
internal val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // SQLite refuses to add a NOT NULL column to an existing table without a non-null default.
        db.execSQL("ALTER TABLE customers ADD COLUMN plates TEXT NOT NULL DEFAULT ''")
    }
}

/**
 * No destructive fallback is set, so raising the version without a matching migration makes
 * opening fail instead of discarding queued outbox rows.
 */
fun openAutoraDb(context: Context): AutoraDb =
    Room.databaseBuilder(context, AutoraDb::class.java, AutoraDb.NAME)
        .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
        .build()
