package net.mivalin.elmbridge.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class CacheDao_Impl(
  __db: RoomDatabase,
) : CacheDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfVehicleEntity: EntityInsertAdapter<VehicleEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfVehicleEntity = object : EntityInsertAdapter<VehicleEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `vehicles` (`id`,`customerId`,`vin`,`plate`,`nickname`,`make`,`model`,`modelYear`,`colour`,`mileageKm`,`lastScanAt`,`lastScanFaultCount`,`lastScanMil`,`identityStatus`,`vinCheckDigitValid`,`catalogMatch`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: VehicleEntity) {
        statement.bindLong(index = 1, value = entity.id)
        val _tmpCustomerId: Long? = entity.customerId
        if (_tmpCustomerId == null) {
          statement.bindNull(index = 2)
        } else {
          statement.bindLong(index = 2, value = _tmpCustomerId)
        }
        val _tmpVin: String? = entity.vin
        if (_tmpVin == null) {
          statement.bindNull(index = 3)
        } else {
          statement.bindText(index = 3, value = _tmpVin)
        }
        statement.bindText(index = 4, value = entity.plate)
        statement.bindText(index = 5, value = entity.nickname)
        statement.bindText(index = 6, value = entity.make)
        statement.bindText(index = 7, value = entity.model)
        val _tmpModelYear: Int? = entity.modelYear
        if (_tmpModelYear == null) {
          statement.bindNull(index = 8)
        } else {
          statement.bindLong(index = 8, value = _tmpModelYear.toLong())
        }
        statement.bindText(index = 9, value = entity.colour)
        val _tmpMileageKm: Int? = entity.mileageKm
        if (_tmpMileageKm == null) {
          statement.bindNull(index = 10)
        } else {
          statement.bindLong(index = 10, value = _tmpMileageKm.toLong())
        }
        val _tmpLastScanAt: String? = entity.lastScanAt
        if (_tmpLastScanAt == null) {
          statement.bindNull(index = 11)
        } else {
          statement.bindText(index = 11, value = _tmpLastScanAt)
        }
        val _tmpLastScanFaultCount: Int? = entity.lastScanFaultCount
        if (_tmpLastScanFaultCount == null) {
          statement.bindNull(index = 12)
        } else {
          statement.bindLong(index = 12, value = _tmpLastScanFaultCount.toLong())
        }
        val _tmpLastScanMil: Boolean? = entity.lastScanMil
        val _tmp: Int? = when (_tmpLastScanMil) {
          null -> null
          true -> 1
          false -> 0
        }
        if (_tmp == null) {
          statement.bindNull(index = 13)
        } else {
          statement.bindLong(index = 13, value = _tmp.toLong())
        }
        statement.bindText(index = 14, value = entity.identityStatus)
        val _tmpVinCheckDigitValid: Boolean? = entity.vinCheckDigitValid
        val _tmp_1: Int? = when (_tmpVinCheckDigitValid) {
          null -> null
          true -> 1
          false -> 0
        }
        if (_tmp_1 == null) {
          statement.bindNull(index = 15)
        } else {
          statement.bindLong(index = 15, value = _tmp_1.toLong())
        }
        val _tmpCatalogMatch: Boolean? = entity.catalogMatch
        val _tmp_2: Int? = when (_tmpCatalogMatch) {
          null -> null
          true -> 1
          false -> 0
        }
        if (_tmp_2 == null) {
          statement.bindNull(index = 16)
        } else {
          statement.bindLong(index = 16, value = _tmp_2.toLong())
        }
      }
    }
  }

  private val __insertAdapterOfScanSummaryEntity: EntityInsertAdapter<ScanSummaryEntity>
  init {
    this.__insertAdapterOfScanSummaryEntity = object : EntityInsertAdapter<ScanSummaryEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `scan_summaries` (`id`,`vehicleId`,`at`,`mil`,`faultCount`,`topSeverity`,`mechanicId`,`mechanicName`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ScanSummaryEntity) {
        statement.bindLong(index = 1, value = entity.id)
        statement.bindLong(index = 2, value = entity.vehicleId)
        statement.bindText(index = 3, value = entity.at)
        val _tmp: Int = if (entity.mil) 1 else 0
        statement.bindLong(index = 4, value = _tmp.toLong())
        statement.bindLong(index = 5, value = entity.faultCount.toLong())
        val _tmpTopSeverity: String? = entity.topSeverity
        if (_tmpTopSeverity == null) {
          statement.bindNull(index = 6)
        } else {
          statement.bindText(index = 6, value = _tmpTopSeverity)
        }
        val _tmpMechanicId: Long? = entity.mechanicId
        if (_tmpMechanicId == null) {
          statement.bindNull(index = 7)
        } else {
          statement.bindLong(index = 7, value = _tmpMechanicId)
        }
        val _tmpMechanicName: String? = entity.mechanicName
        if (_tmpMechanicName == null) {
          statement.bindNull(index = 8)
        } else {
          statement.bindText(index = 8, value = _tmpMechanicName)
        }
      }
    }
  }

  // Upsert: plain insert first, falling back to an update by id on conflict.
  private val __upsertAdapterOfCustomerEntity: EntityUpsertAdapter<CustomerEntity> =
      EntityUpsertAdapter<CustomerEntity>(object : EntityInsertAdapter<CustomerEntity>() {
    protected override fun createQuery(): String = "INSERT INTO `customers` (`id`,`name`,`phone`,`email`,`notes`,`vehicleCount`,`lastScanAt`,`lastScanFaultCount`,`lastScanMil`,`updatedAt`,`createdAt`,`plates`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: CustomerEntity) {
      statement.bindLong(index = 1, value = entity.id)
      statement.bindText(index = 2, value = entity.name)
      statement.bindText(index = 3, value = entity.phone)
      statement.bindText(index = 4, value = entity.email)
      statement.bindText(index = 5, value = entity.notes)
      statement.bindLong(index = 6, value = entity.vehicleCount.toLong())
      val _tmpLastScanAt: String? = entity.lastScanAt
      if (_tmpLastScanAt == null) {
        statement.bindNull(index = 7)
      } else {
        statement.bindText(index = 7, value = _tmpLastScanAt)
      }
      val _tmpLastScanFaultCount: Int? = entity.lastScanFaultCount
      if (_tmpLastScanFaultCount == null) {
        statement.bindNull(index = 8)
      } else {
        statement.bindLong(index = 8, value = _tmpLastScanFaultCount.toLong())
      }
      val _tmpLastScanMil: Boolean? = entity.lastScanMil
      val _tmp: Int? = when (_tmpLastScanMil) {
        null -> null
        true -> 1
        false -> 0
      }
      if (_tmp == null) {
        statement.bindNull(index = 9)
      } else {
        statement.bindLong(index = 9, value = _tmp.toLong())
      }
      statement.bindText(index = 10, value = entity.updatedAt)
      statement.bindText(index = 11, value = entity.createdAt)
      statement.bindText(index = 12, value = entity.plates)
    }
  }, object : EntityDeleteOrUpdateAdapter<CustomerEntity>() {
    protected override fun createQuery(): String = "UPDATE `customers` SET `id` = ?,`name` = ?,`phone` = ?,`email` = ?,`notes` = ?,`vehicleCount` = ?,`lastScanAt` = ?,`lastScanFaultCount` = ?,`lastScanMil` = ?,`updatedAt` = ?,`createdAt` = ?,`plates` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: CustomerEntity) {
      statement.bindLong(index = 1, value = entity.id)
      statement.bindText(index = 2, value = entity.name)
      statement.bindText(index = 3, value = entity.phone)
      statement.bindText(index = 4, value = entity.email)
      statement.bindText(index = 5, value = entity.notes)
      statement.bindLong(index = 6, value = entity.vehicleCount.toLong())
      val _tmpLastScanAt: String? = entity.lastScanAt
      if (_tmpLastScanAt == null) {
        statement.bindNull(index = 7)
      } else {
        statement.bindText(index = 7, value = _tmpLastScanAt)
      }
      val _tmpLastScanFaultCount: Int? = entity.lastScanFaultCount
      if (_tmpLastScanFaultCount == null) {
        statement.bindNull(index = 8)
      } else {
        statement.bindLong(index = 8, value = _tmpLastScanFaultCount.toLong())
      }
      val _tmpLastScanMil: Boolean? = entity.lastScanMil
      val _tmp: Int? = when (_tmpLastScanMil) {
        null -> null
        true -> 1
        false -> 0
      }
      if (_tmp == null) {
        statement.bindNull(index = 9)
      } else {
        statement.bindLong(index = 9, value = _tmp.toLong())
      }
      statement.bindText(index = 10, value = entity.updatedAt)
      statement.bindText(index = 11, value = entity.createdAt)
      statement.bindText(index = 12, value = entity.plates)
      statement.bindLong(index = 13, value = entity.id)
    }
  })

  public override suspend fun insertVehicles(rows: List<VehicleEntity>): Unit = performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
    __insertAdapterOfVehicleEntity.insert(_connection, rows)
  }

  public override suspend fun insertScans(rows: List<ScanSummaryEntity>): Unit = performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
    __insertAdapterOfScanSummaryEntity.insert(_connection, rows)
  }

  public override suspend fun upsertCustomer(row: CustomerEntity): Unit = performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
    __upsertAdapterOfCustomerEntity.upsert(_connection, row)
  }

  public override suspend fun deleteVehiclesForCustomer(customerId: Long) {
    val _sql: String = "DELETE FROM vehicles WHERE customerId = ?"
    return performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(index = _argIndex, value = customerId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteScans(vehicleId: Long) {
    val _sql: String = "DELETE FROM scan_summaries WHERE vehicleId = ?"
    return performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(index = _argIndex, value = vehicleId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun customers(q: String): List<CustomerEntity> {
    val _sql: String = """
        |
        |        SELECT * FROM customers
        |        WHERE (? = '' OR name LIKE '%' || ? || '%' OR phone LIKE '%' || ? || '%')
        |        ORDER BY name COLLATE NOCASE, id ASC
        |        
        """.trimMargin()
    return performSuspending(db = __db, isReadOnly = true, inTransaction = false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(index = _argIndex, value = q)
        _argIndex = 2
        _stmt.bindText(index = _argIndex, value = q)
        _argIndex = 3
        _stmt.bindText(index = _argIndex, value = q)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(statement = _stmt, name = "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(statement = _stmt, name = "name")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(statement = _stmt, name = "phone")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(statement = _stmt, name = "email")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(statement = _stmt, name = "notes")
        val _columnIndexOfVehicleCount: Int = getColumnIndexOrThrow(statement = _stmt, name =
            "vehicleCount")
        val _columnIndexOfLastScanAt: Int = getColumnIndexOrThrow(statement = _stmt, name =
            "lastScanAt")
        val _columnIndexOfLastScanFaultCount: Int = getColumnIndexOrThrow(statement = _stmt,
            name = "lastScanFaultCount")
        val _columnIndexOfLastScanMil: Int = getColumnIndexOrThrow(statement = _stmt, name =
            "lastScanMil")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(statement = _stmt, name =
            "updatedAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(statement = _stmt, name =
            "createdAt")
        val _columnIndexOfPlates: Int = getColumnIndexOrThrow(statement = _stmt, name = "plates")
        val _result: MutableList<CustomerEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CustomerEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(index = _columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(index = _columnIndexOfName)
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(index = _columnIndexOfPhone)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(index = _columnIndexOfEmail)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(index = _columnIndexOfNotes)
          val _tmpVehicleCount: Int
          _tmpVehicleCount = _stmt.getLong(index = _columnIndexOfVehicleCount).toInt()
          val _tmpLastScanAt: String?
          if (_stmt.isNull(index = _columnIndexOfLastScanAt)) {
            _tmpLastScanAt = null
          } else {
            _tmpLastScanAt = _stmt.getText(index = _columnIndexOfLastScanAt)
          }
          val _tmpLastScanFaultCount: Int?
          if (_stmt.isNull(index = _columnIndexOfLastScanFaultCount)) {
            _tmpLastScanFaultCount = null
          } else {
            _tmpLastScanFaultCount = _stmt.getLong(index = _columnIndexOfLastScanFaultCount).toInt()
          }
          val _tmpLastScanMil: Boolean?
          val _tmp: Int?
          if (_stmt.isNull(index = _columnIndexOfLastScanMil)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(index = _columnIndexOfLastScanMil).toInt()
          }
          _tmpLastScanMil = _tmp?.let { it != 0 }
          val _tmpUpdatedAt: String
          _tmpUpdatedAt = _stmt.getText(index = _columnIndexOfUpdatedAt)
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(index = _columnIndexOfCreatedAt)
          val _tmpPlates: String
          _tmpPlates = _stmt.getText(index = _columnIndexOfPlates)
          _item =
              CustomerEntity(id = _tmpId,name = _tmpName,phone = _tmpPhone,email = _tmpEmail,notes = _tmpNotes,vehicleCount = _tmpVehicleCount,lastScanAt = _tmpLastScanAt,lastScanFaultCount = _tmpLastScanFaultCount,lastScanMil = _tmpLastScanMil,updatedAt = _tmpUpdatedAt,createdAt = _tmpCreatedAt,plates = _tmpPlates)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun customer(id: Long): CustomerEntity? {
    val _sql: String = "SELECT * FROM customers WHERE id = ?"
    return performSuspending(db = __db, isReadOnly = true, inTransaction = false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(index = _argIndex, value = id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(statement = _stmt, name = "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(statement = _stmt, name = "name")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(statement = _stmt, name = "phone")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(statement = _stmt, name = "email")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(statement = _stmt, name = "notes")
        val _columnIndexOfVehicleCount: Int = getColumnIndexOrThrow(statement = _stmt, name =
            "vehicleCount")
        val _columnIndexOfLastScanAt: Int = getColumnIndexOrThrow(statement = _stmt, name =
            "lastScanAt")
        val _columnIndexOfLastScanFaultCount: Int = getColumnIndexOrThrow(statement = _stmt,
            name = "lastScanFaultCount")
        val _columnIndexOfLastScanMil: Int = getColumnIndexOrThrow(statement = _stmt, name =
            "lastScanMil")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(statement = _stmt, name =
            "updatedAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(statement = _stmt, name =
            "createdAt")
        val _columnIndexOfPlates: Int = getColumnIndexOrThrow(statement = _stmt, name = "plates")
        val _result: CustomerEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(index = _columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(index = _columnIndexOfName)
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(index = _columnIndexOfPhone)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(index = _columnIndexOfEmail)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(index = _columnIndexOfNotes)
          val _tmpVehicleCount: Int
          _tmpVehicleCount = _stmt.getLong(index = _columnIndexOfVehicleCount).toInt()
          val _tmpLastScanAt: String?
          if (_stmt.isNull(index = _columnIndexOfLastScanAt)) {
            _tmpLastScanAt = null
          } else {
            _tmpLastScanAt = _stmt.getText(index = _columnIndexOfLastScanAt)
          }
          val _tmpLastScanFaultCount: Int?
          if (_stmt.isNull(index = _columnIndexOfLastScanFaultCount)) {
            _tmpLastScanFaultCount = null
          } else {
            _tmpLastScanFaultCount = _stmt.getLong(index = _columnIndexOfLastScanFaultCount).toInt()
          }
          val _tmpLastScanMil: Boolean?
          val _tmp: Int?
          if (_stmt.isNull(index = _columnIndexOfLastScanMil)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(index = _columnIndexOfLastScanMil).toInt()
          }
          _tmpLastScanMil = _tmp?.let { it != 0 }
          val _tmpUpdatedAt: String
          _tmpUpdatedAt = _stmt.getText(index = _columnIndexOfUpdatedAt)
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(index = _columnIndexOfCreatedAt)
          val _tmpPlates: String
          _tmpPlates = _stmt.getText(index = _columnIndexOfPlates)
          _result =
              CustomerEntity(id = _tmpId,name = _tmpName,phone = _tmpPhone,email = _tmpEmail,notes = _tmpNotes,vehicleCount = _tmpVehicleCount,lastScanAt = _tmpLastScanAt,lastScanFaultCount = _tmpLastScanFaultCount,lastScanMil = _tmpLastScanMil,updatedAt = _tmpUpdatedAt,createdAt = _tmpCreatedAt,plates = _tmpPlates)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun vehiclesForCustomer(customerId: Long): List<VehicleEntity> {
    val _sql: String = "SELECT * FROM vehicles WHERE customerId = ? ORDER BY id ASC"
    return performSuspending(db = __db, isReadOnly = true, inTransaction = false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(index = _argIndex, value = customerId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(statement = _stmt, name = "id")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(statement = _stmt, name =
            "customerId")
        val _columnIndexOfVin: Int = getColumnIndexOrThrow(statement = _stmt, name = "vin")
        val _columnIndexOfPlate: Int = getColumnIndexOrThrow(statement = _stmt, name = "plate")
        val _columnIndexOfNickname: Int = getColumnIndexOrThrow(statement = _stmt, name = "nickname")
        val _columnIndexOfMake: Int = getColumnIndexOrThrow(statement = _stmt, name = "make")
        val _columnIndexOfModel: Int = getColumnIndexOrThrow(statement = _stmt, name = "model")
        val _columnIndexOfModelYear: Int = getColumnIndexOrThrow(statement = _stmt, name =
            "modelYear")
        val _columnIndexOfColour: Int = getColumnIndexOrThrow(statement = _stmt, name = "colour")
        val _columnIndexOfMileageKm: Int = getColumnIndexOrThrow(statement = _stmt, name =
            "mileageKm")
        val _columnIndexOfLastScanAt: Int = getColumnIndexOrThrow(statement = _stmt, name =
            "lastScanAt")
        val _columnIndexOfLastScanFaultCount: Int = getColumnIndexOrThrow(statement = _stmt,
            name = "lastScanFaultCount")
        val _columnIndexOfLastScanMil: Int = getColumnIndexOrThrow(statement = _stmt, name =
            "lastScanMil")
        val _columnIndexOfIdentityStatus: Int = getColumnIndexOrThrow(statement = _stmt, name =
            "identityStatus")
        val _columnIndexOfVinCheckDigitValid: Int = getColumnIndexOrThrow(statement = _stmt, name =
            "vinCheckDigitValid")
        val _columnIndexOfCatalogMatch: Int = getColumnIndexOrThrow(statement = _stmt, name =
            "catalogMatch")
        val _result: MutableList<VehicleEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: VehicleEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(index = _columnIndexOfId)
          val _tmpCustomerId: Long?
          if (_stmt.isNull(index = _columnIndexOfCustomerId)) {
            _tmpCustomerId = null
          } else {
            _tmpCustomerId = _stmt.getLong(index = _columnIndexOfCustomerId)
          }
          val _tmpVin: String?
          if (_stmt.isNull(index = _columnIndexOfVin)) {
            _tmpVin = null
          } else {
            _tmpVin = _stmt.getText(index = _columnIndexOfVin)
          }
          val _tmpPlate: String
          _tmpPlate = _stmt.getText(index = _columnIndexOfPlate)
          val _tmpNickname: String
          _tmpNickname = _stmt.getText(index = _columnIndexOfNickname)
          val _tmpMake: String
          _tmpMake = _stmt.getText(index = _columnIndexOfMake)
          val _tmpModel: String
          _tmpModel = _stmt.getText(index = _columnIndexOfModel)
          val _tmpModelYear: Int?
          if (_stmt.isNull(index = _columnIndexOfModelYear)) {
            _tmpModelYear = null
          } else {
            _tmpModelYear = _stmt.getLong(index = _columnIndexOfModelYear).toInt()
          }
          val _tmpColour: String
          _tmpColour = _stmt.getText(index = _columnIndexOfColour)
          val _tmpMileageKm: Int?
          if (_stmt.isNull(index = _columnIndexOfMileageKm)) {
            _tmpMileageKm = null
          } else {
            _tmpMileageKm = _stmt.getLong(index = _columnIndexOfMileageKm).toInt()
          }
          val _tmpLastScanAt: String?
          if (_stmt.isNull(index = _columnIndexOfLastScanAt)) {
            _tmpLastScanAt = null
          } else {
            _tmpLastScanAt = _stmt.getText(index = _columnIndexOfLastScanAt)
          }
          val _tmpLastScanFaultCount: Int?
          if (_stmt.isNull(index = _columnIndexOfLastScanFaultCount)) {
            _tmpLastScanFaultCount = null
          } else {
            _tmpLastScanFaultCount = _stmt.getLong(index = _columnIndexOfLastScanFaultCount).toInt()
          }
          val _tmpLastScanMil: Boolean?
          val _tmp: Int?
          if (_stmt.isNull(index = _columnIndexOfLastScanMil)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(index = _columnIndexOfLastScanMil).toInt()
          }
          _tmpLastScanMil = _tmp?.let { it != 0 }
          val _tmpIdentityStatus: String
          _tmpIdentityStatus = _stmt.getText(index = _columnIndexOfIdentityStatus)
          val _tmpVinCheckDigitValid: Boolean?
          val _tmp_1: Int?
          if (_stmt.isNull(index = _columnIndexOfVinCheckDigitValid)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(index = _columnIndexOfVinCheckDigitValid).toInt()
          }
          _tmpVinCheckDigitValid = _tmp_1?.let { it != 0 }
          val _tmpCatalogMatch: Boolean?
          val _tmp_2: Int?
          if (_stmt.isNull(index = _columnIndexOfCatalogMatch)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(index = _columnIndexOfCatalogMatch).toInt()
          }
          _tmpCatalogMatch = _tmp_2?.let { it != 0 }
          _item =
              VehicleEntity(id = _tmpId,customerId = _tmpCustomerId,vin = _tmpVin,plate = _tmpPlate,nickname = _tmpNickname,make = _tmpMake,model = _tmpModel,modelYear = _tmpModelYear,colour = _tmpColour,mileageKm = _tmpMileageKm,lastScanAt = _tmpLastScanAt,lastScanFaultCount = _tmpLastScanFaultCount,lastScanMil = _tmpLastScanMil,identityStatus = _tmpIdentityStatus,vinCheckDigitValid = _tmpVinCheckDigitValid,catalogMatch = _tmpCatalogMatch)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun scans(vehicleId: Long): List<ScanSummaryEntity> {
    val _sql: String = "SELECT * FROM scan_summaries WHERE vehicleId = ? ORDER BY at DESC, id DESC"
    return performSuspending(db = __db, isReadOnly = true, inTransaction = false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(index = _argIndex, value = vehicleId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(statement = _stmt, name = "id")
        val _columnIndexOfVehicleId: Int = getColumnIndexOrThrow(statement = _stmt, name =
            "vehicleId")
        val _columnIndexOfAt: Int = getColumnIndexOrThrow(statement = _stmt, name = "at")
        val _columnIndexOfMil: Int = getColumnIndexOrThrow(statement = _stmt, name = "mil")
        val _columnIndexOfFaultCount: Int = getColumnIndexOrThrow(statement = _stmt, name =
            "faultCount")
        val _columnIndexOfTopSeverity: Int = getColumnIndexOrThrow(statement = _stmt, name =
            "topSeverity")
        val _columnIndexOfMechanicId: Int = getColumnIndexOrThrow(statement = _stmt, name =
            "mechanicId")
        val _columnIndexOfMechanicName: Int = getColumnIndexOrThrow(statement = _stmt, name =
            "mechanicName")
        val _result: MutableList<ScanSummaryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ScanSummaryEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(index = _columnIndexOfId)
          val _tmpVehicleId: Long
          _tmpVehicleId = _stmt.getLong(index = _columnIndexOfVehicleId)
          val _tmpAt: String
          _tmpAt = _stmt.getText(index = _columnIndexOfAt)
          val _tmpMil: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(index = _columnIndexOfMil).toInt()
          _tmpMil = _tmp != 0
          val _tmpFaultCount: Int
          _tmpFaultCount = _stmt.getLong(index = _columnIndexOfFaultCount).toInt()
          val _tmpTopSeverity: String?
          if (_stmt.isNull(index = _columnIndexOfTopSeverity)) {
            _tmpTopSeverity = null
          } else {
            _tmpTopSeverity = _stmt.getText(index = _columnIndexOfTopSeverity)
          }
          val _tmpMechanicId: Long?
          if (_stmt.isNull(index = _columnIndexOfMechanicId)) {
            _tmpMechanicId = null
          } else {
            _tmpMechanicId = _stmt.getLong(index = _columnIndexOfMechanicId)
          }
          val _tmpMechanicName: String?
          if (_stmt.isNull(index = _columnIndexOfMechanicName)) {
            _tmpMechanicName = null
          } else {
            _tmpMechanicName = _stmt.getText(index = _columnIndexOfMechanicName)
          }
          _item =
              ScanSummaryEntity(id = _tmpId,vehicleId = _tmpVehicleId,at = _tmpAt,mil = _tmpMil,faultCount = _tmpFaultCount,topSeverity = _tmpTopSeverity,mechanicId = _tmpMechanicId,mechanicName = _tmpMechanicName)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

/** Room's column lookup under the parameter name this generated code passes the statement by. */
private fun getColumnIndexOrThrow(statement: SQLiteStatement, name: String): Int =
    androidx.room.util.getColumnIndexOrThrow(statement, name)
