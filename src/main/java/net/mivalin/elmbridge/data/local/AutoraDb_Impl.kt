package net.mivalin.elmbridge.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AutoraDb_Impl : AutoraDb() {
  private val _cacheDao: Lazy<CacheDao> = lazy {
    CacheDao_Impl(this)
  }

  private val _pendingScanDao: Lazy<PendingScanDao> = lazy {
    PendingScanDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(3,
        "d854cb06256a62a4eb93fe2c6e10cac9", "893f702b419a186fc98bbbaf60b668ae") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `customers` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `phone` TEXT NOT NULL, `email` TEXT NOT NULL, `notes` TEXT NOT NULL, `vehicleCount` INTEGER NOT NULL, `lastScanAt` TEXT, `lastScanFaultCount` INTEGER, `lastScanMil` INTEGER, `updatedAt` TEXT NOT NULL, `createdAt` TEXT NOT NULL, `plates` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `vehicles` (`id` INTEGER NOT NULL, `customerId` INTEGER, `vin` TEXT, `plate` TEXT NOT NULL, `nickname` TEXT NOT NULL, `make` TEXT NOT NULL, `model` TEXT NOT NULL, `modelYear` INTEGER, `colour` TEXT NOT NULL, `mileageKm` INTEGER, `lastScanAt` TEXT, `lastScanFaultCount` INTEGER, `lastScanMil` INTEGER, `identityStatus` TEXT NOT NULL, `vinCheckDigitValid` INTEGER, `catalogMatch` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `scan_summaries` (`id` INTEGER NOT NULL, `vehicleId` INTEGER NOT NULL, `at` TEXT NOT NULL, `mil` INTEGER NOT NULL, `faultCount` INTEGER NOT NULL, `topSeverity` TEXT, `mechanicId` INTEGER, `mechanicName` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_scan_summaries_vehicleId` ON `scan_summaries` (`vehicleId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pending_scans` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `idempotencyKey` TEXT NOT NULL, `vehicleId` INTEGER NOT NULL, `payloadJson` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `attempts` INTEGER NOT NULL, `lastError` TEXT, `state` TEXT NOT NULL, `serverScanId` INTEGER, `savedTo` TEXT, `otherVehicleLabel` TEXT)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_pending_scans_idempotencyKey` ON `pending_scans` (`idempotencyKey`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd854cb06256a62a4eb93fe2c6e10cac9')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `customers`")
        connection.execSQL("DROP TABLE IF EXISTS `vehicles`")
        connection.execSQL("DROP TABLE IF EXISTS `scan_summaries`")
        connection.execSQL("DROP TABLE IF EXISTS `pending_scans`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsCustomers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCustomers.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomers.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomers.put("phone", TableInfo.Column("phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomers.put("email", TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomers.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomers.put("vehicleCount", TableInfo.Column("vehicleCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomers.put("lastScanAt", TableInfo.Column("lastScanAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomers.put("lastScanFaultCount", TableInfo.Column("lastScanFaultCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomers.put("lastScanMil", TableInfo.Column("lastScanMil", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomers.put("updatedAt", TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomers.put("createdAt", TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomers.put("plates", TableInfo.Column("plates", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCustomers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCustomers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCustomers: TableInfo = TableInfo("customers", _columnsCustomers,
            _foreignKeysCustomers, _indicesCustomers)
        val _existingCustomers: TableInfo = read(connection, "customers")
        if (!_infoCustomers.equals(_existingCustomers)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |customers(net.mivalin.elmbridge.data.local.CustomerEntity).
              | Expected:
              |""".trimMargin() + _infoCustomers + """
              |
              | Found:
              |""".trimMargin() + _existingCustomers)
        }
        val _columnsVehicles: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsVehicles.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVehicles.put("customerId", TableInfo.Column("customerId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVehicles.put("vin", TableInfo.Column("vin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVehicles.put("plate", TableInfo.Column("plate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVehicles.put("nickname", TableInfo.Column("nickname", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVehicles.put("make", TableInfo.Column("make", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVehicles.put("model", TableInfo.Column("model", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVehicles.put("modelYear", TableInfo.Column("modelYear", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVehicles.put("colour", TableInfo.Column("colour", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVehicles.put("mileageKm", TableInfo.Column("mileageKm", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVehicles.put("lastScanAt", TableInfo.Column("lastScanAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVehicles.put("lastScanFaultCount", TableInfo.Column("lastScanFaultCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVehicles.put("lastScanMil", TableInfo.Column("lastScanMil", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVehicles.put("identityStatus", TableInfo.Column("identityStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVehicles.put("vinCheckDigitValid", TableInfo.Column("vinCheckDigitValid", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVehicles.put("catalogMatch", TableInfo.Column("catalogMatch", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysVehicles: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesVehicles: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoVehicles: TableInfo = TableInfo("vehicles", _columnsVehicles,
            _foreignKeysVehicles, _indicesVehicles)
        val _existingVehicles: TableInfo = read(connection, "vehicles")
        if (!_infoVehicles.equals(_existingVehicles)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |vehicles(net.mivalin.elmbridge.data.local.VehicleEntity).
              | Expected:
              |""".trimMargin() + _infoVehicles + """
              |
              | Found:
              |""".trimMargin() + _existingVehicles)
        }
        val _columnsScanSummaries: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsScanSummaries.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScanSummaries.put("vehicleId", TableInfo.Column("vehicleId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScanSummaries.put("at", TableInfo.Column("at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScanSummaries.put("mil", TableInfo.Column("mil", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScanSummaries.put("faultCount", TableInfo.Column("faultCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScanSummaries.put("topSeverity", TableInfo.Column("topSeverity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScanSummaries.put("mechanicId", TableInfo.Column("mechanicId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScanSummaries.put("mechanicName", TableInfo.Column("mechanicName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysScanSummaries: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesScanSummaries: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesScanSummaries.add(TableInfo.Index("index_scan_summaries_vehicleId", false,
            listOf("vehicleId"), listOf("ASC")))
        val _infoScanSummaries: TableInfo = TableInfo("scan_summaries", _columnsScanSummaries,
            _foreignKeysScanSummaries, _indicesScanSummaries)
        val _existingScanSummaries: TableInfo = read(connection, "scan_summaries")
        if (!_infoScanSummaries.equals(_existingScanSummaries)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |scan_summaries(net.mivalin.elmbridge.data.local.ScanSummaryEntity).
              | Expected:
              |""".trimMargin() + _infoScanSummaries + """
              |
              | Found:
              |""".trimMargin() + _existingScanSummaries)
        }
        val _columnsPendingScans: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPendingScans.put("localId", TableInfo.Column("localId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingScans.put("idempotencyKey", TableInfo.Column("idempotencyKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingScans.put("vehicleId", TableInfo.Column("vehicleId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingScans.put("payloadJson", TableInfo.Column("payloadJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingScans.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingScans.put("attempts", TableInfo.Column("attempts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingScans.put("lastError", TableInfo.Column("lastError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingScans.put("state", TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingScans.put("serverScanId", TableInfo.Column("serverScanId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingScans.put("savedTo", TableInfo.Column("savedTo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingScans.put("otherVehicleLabel", TableInfo.Column("otherVehicleLabel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPendingScans: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPendingScans: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesPendingScans.add(TableInfo.Index("index_pending_scans_idempotencyKey", true,
            listOf("idempotencyKey"), listOf("ASC")))
        val _infoPendingScans: TableInfo = TableInfo("pending_scans", _columnsPendingScans,
            _foreignKeysPendingScans, _indicesPendingScans)
        val _existingPendingScans: TableInfo = read(connection, "pending_scans")
        if (!_infoPendingScans.equals(_existingPendingScans)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |pending_scans(net.mivalin.elmbridge.data.local.PendingScanEntity).
              | Expected:
              |""".trimMargin() + _infoPendingScans + """
              |
              | Found:
              |""".trimMargin() + _existingPendingScans)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "customers", "vehicles",
        "scan_summaries", "pending_scans")
  }

  public override fun clearAllTables() {
    super.performClear(false, "customers", "vehicles", "scan_summaries", "pending_scans")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(CacheDao::class, CacheDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PendingScanDao::class, PendingScanDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun cache(): CacheDao = _cacheDao.value

  public override fun pending(): PendingScanDao = _pendingScanDao.value
}
