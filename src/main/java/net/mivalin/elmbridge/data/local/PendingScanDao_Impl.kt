/*
 * Persists the local upload queue held in the pending_scans SQLite table through Room, mapping
 * each row to a PendingScanEntity by column name. Callers insert a row and get back its localId,
 * then pass that id to the update methods, which move the row between the states 'queued',
 * 'uploading', 'done', 'failed' and 'rejected'. Reads come either as one-shot suspending calls
 * (get, claimable) or as Flows (observeAll, observe) that re-run their query whenever Room reports
 * a write to pending_scans. All methods share the one RoomDatabase passed in and an insert adapter
 * built once in init.
 */
package net.mivalin.elmbridge.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implements PendingScanDao by preparing, binding and closing one SQLiteStatement per call on a
 * connection that Room's performSuspending or createFlow lends to the block; the statement never
 * outlives that block.
 */
@Suppress("ClassName", "REDUNDANT_PROJECTION", "RedundantVisibilityModifier", "LocalVariableName", "RedundantUnitReturnType", "SimpleRedundantLet", "RedundantLambdaArrow", "LocalVariableName", "PropertyName", "RemoveRedundantQualifierName", "NAME_SHADOWING")
public class PendingScanDao_Impl(
  __db: RoomDatabase,
) : PendingScanDao {
  /**
   * The database every query and flow runs against; it is set once in init and never reassigned.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insert, so the INSERT text and the binding order are
   * defined in one place.
   */
  private val __insertAdapterOfPendingScanEntity: EntityInsertAdapter<PendingScanEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfPendingScanEntity = object : EntityInsertAdapter<PendingScanEntity>() {
      // nullif(?, 0) turns a localId of 0 into NULL, which lets SQLite pick the next row id: an
      // entity built with localId 0 is stored under a fresh id, say 7, while a non-zero localId is
      // written as given. OR ABORT makes a conflict with an existing row fail the insert instead
      // of replacing that row.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `pending_scans` (`localId`,`idempotencyKey`,`vehicleId`,`payloadJson`,`createdAt`,`attempts`,`lastError`,`state`,`serverScanId`,`savedTo`,`otherVehicleLabel`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

      // Binds positions 1 to 11 in exactly the column order of the INSERT text, so adding or
      // reordering a column means changing both together.
      protected override fun bind(statement: SQLiteStatement, entity: PendingScanEntity) {
        statement.bindLong(1, entity.localId)
        statement.bindText(2, entity.idempotencyKey)
        statement.bindLong(3, entity.vehicleId)
        statement.bindText(4, entity.payloadJson)
        statement.bindLong(5, entity.createdAt)
        // attempts is an Int on the entity but SQLite binds integers as 64-bit, so it is widened
        // here and narrowed back with toInt() on read.
        statement.bindLong(6, entity.attempts.toLong())
        val _tmpLastError: String? = entity.lastError
        // Each nullable field binds an explicit NULL when absent, because bindText and bindLong
        // take non-null values.
        if (_tmpLastError == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpLastError)
        }
        statement.bindText(8, entity.state)
        val _tmpServerScanId: Long? = entity.serverScanId
        if (_tmpServerScanId == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpServerScanId)
        }
        val _tmpSavedTo: String? = entity.savedTo
        if (_tmpSavedTo == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpSavedTo)
        }
        val _tmpOtherVehicleLabel: String? = entity.otherVehicleLabel
        if (_tmpOtherVehicleLabel == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpOtherVehicleLabel)
        }
      }
    }
  }

  /**
   * Runs as a writable transaction (read-only false, in-transaction true) and returns the row id
   * SQLite assigned, which is the localId the update methods expect.
   */
  public override suspend fun insert(row: PendingScanEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfPendingScanEntity.insertAndReturnId(_connection, row)
    _result
  }

  /**
   * Emits the whole table and emits again after any write to pending_scans, so each update method
   * below leads to a fresh list for collectors.
   */
  public override fun observeAll(): Flow<List<PendingScanEntity>> {
    // localId breaks ties between rows with equal createdAt, so two rows with createdAt 100 and
    // localIds 4 and 5 always come out as 4 then 5.
    val _sql: String = "SELECT * FROM pending_scans ORDER BY createdAt ASC, localId ASC"
    // The false argument runs the query outside a transaction; the array names the table whose
    // invalidation re-runs the block.
    return createFlow(__db, false, arrayOf("pending_scans")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name rather than position, so SELECT * can return them in any
        // order, and a missing column throws here instead of yielding wrong values.
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfIdempotencyKey: Int = getColumnIndexOrThrow(_stmt, "idempotencyKey")
        val _columnIndexOfVehicleId: Int = getColumnIndexOrThrow(_stmt, "vehicleId")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payloadJson")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfAttempts: Int = getColumnIndexOrThrow(_stmt, "attempts")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfServerScanId: Int = getColumnIndexOrThrow(_stmt, "serverScanId")
        val _columnIndexOfSavedTo: Int = getColumnIndexOrThrow(_stmt, "savedTo")
        val _columnIndexOfOtherVehicleLabel: Int = getColumnIndexOrThrow(_stmt, "otherVehicleLabel")
        val _result: MutableList<PendingScanEntity> = mutableListOf()
        // Each step() advances one row; an empty table ends the loop at once and the flow emits an
        // empty list, not null.
        while (_stmt.step()) {
          val _item: PendingScanEntity
          val _tmpLocalId: Long
          _tmpLocalId = _stmt.getLong(_columnIndexOfLocalId)
          val _tmpIdempotencyKey: String
          _tmpIdempotencyKey = _stmt.getText(_columnIndexOfIdempotencyKey)
          val _tmpVehicleId: Long
          _tmpVehicleId = _stmt.getLong(_columnIndexOfVehicleId)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpAttempts: Int
          // Narrowing back to Int drops the high bits of a value outside Int range; values written
          // through insert and markRetry start from an Int.
          _tmpAttempts = _stmt.getLong(_columnIndexOfAttempts).toInt()
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpServerScanId: Long?
          if (_stmt.isNull(_columnIndexOfServerScanId)) {
            _tmpServerScanId = null
          } else {
            _tmpServerScanId = _stmt.getLong(_columnIndexOfServerScanId)
          }
          val _tmpSavedTo: String?
          if (_stmt.isNull(_columnIndexOfSavedTo)) {
            _tmpSavedTo = null
          } else {
            _tmpSavedTo = _stmt.getText(_columnIndexOfSavedTo)
          }
          val _tmpOtherVehicleLabel: String?
          if (_stmt.isNull(_columnIndexOfOtherVehicleLabel)) {
            _tmpOtherVehicleLabel = null
          } else {
            _tmpOtherVehicleLabel = _stmt.getText(_columnIndexOfOtherVehicleLabel)
          }
          // The constructor arguments are positional, so their order must match
          // PendingScanEntity's parameter list exactly.
          _item = PendingScanEntity(_tmpLocalId,_tmpIdempotencyKey,_tmpVehicleId,_tmpPayloadJson,_tmpCreatedAt,_tmpAttempts,_tmpLastError,_tmpState,_tmpServerScanId,_tmpSavedTo,_tmpOtherVehicleLabel)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Emits null while no row has this localId and re-queries after every write to pending_scans,
   * even writes to other rows, so collectors can see the same value more than once.
   */
  public override fun observe(id: Long): Flow<PendingScanEntity?> {
    val _sql: String = "SELECT * FROM pending_scans WHERE localId = ?"
    // The id is bound inside the block, so each re-run after an invalidation reads the row as it
    // now stands.
    return createFlow(__db, false, arrayOf("pending_scans")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfIdempotencyKey: Int = getColumnIndexOrThrow(_stmt, "idempotencyKey")
        val _columnIndexOfVehicleId: Int = getColumnIndexOrThrow(_stmt, "vehicleId")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payloadJson")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfAttempts: Int = getColumnIndexOrThrow(_stmt, "attempts")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfServerScanId: Int = getColumnIndexOrThrow(_stmt, "serverScanId")
        val _columnIndexOfSavedTo: Int = getColumnIndexOrThrow(_stmt, "savedTo")
        val _columnIndexOfOtherVehicleLabel: Int = getColumnIndexOrThrow(_stmt, "otherVehicleLabel")
        val _result: PendingScanEntity?
        if (_stmt.step()) {
          val _tmpLocalId: Long
          _tmpLocalId = _stmt.getLong(_columnIndexOfLocalId)
          val _tmpIdempotencyKey: String
          _tmpIdempotencyKey = _stmt.getText(_columnIndexOfIdempotencyKey)
          val _tmpVehicleId: Long
          _tmpVehicleId = _stmt.getLong(_columnIndexOfVehicleId)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpAttempts: Int
          _tmpAttempts = _stmt.getLong(_columnIndexOfAttempts).toInt()
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpServerScanId: Long?
          if (_stmt.isNull(_columnIndexOfServerScanId)) {
            _tmpServerScanId = null
          } else {
            _tmpServerScanId = _stmt.getLong(_columnIndexOfServerScanId)
          }
          val _tmpSavedTo: String?
          if (_stmt.isNull(_columnIndexOfSavedTo)) {
            _tmpSavedTo = null
          } else {
            _tmpSavedTo = _stmt.getText(_columnIndexOfSavedTo)
          }
          val _tmpOtherVehicleLabel: String?
          if (_stmt.isNull(_columnIndexOfOtherVehicleLabel)) {
            _tmpOtherVehicleLabel = null
          } else {
            _tmpOtherVehicleLabel = _stmt.getText(_columnIndexOfOtherVehicleLabel)
          }
          _result = PendingScanEntity(_tmpLocalId,_tmpIdempotencyKey,_tmpVehicleId,_tmpPayloadJson,_tmpCreatedAt,_tmpAttempts,_tmpLastError,_tmpState,_tmpServerScanId,_tmpSavedTo,_tmpOtherVehicleLabel)
        } else {
          // A missing id is reported as null rather than an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot form of observe: the same query, run once as a read-only call without a transaction.
   */
  public override suspend fun get(id: Long): PendingScanEntity? {
    val _sql: String = "SELECT * FROM pending_scans WHERE localId = ?"
    // Read-only and outside a transaction, so it takes no write lock.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfIdempotencyKey: Int = getColumnIndexOrThrow(_stmt, "idempotencyKey")
        val _columnIndexOfVehicleId: Int = getColumnIndexOrThrow(_stmt, "vehicleId")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payloadJson")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfAttempts: Int = getColumnIndexOrThrow(_stmt, "attempts")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfServerScanId: Int = getColumnIndexOrThrow(_stmt, "serverScanId")
        val _columnIndexOfSavedTo: Int = getColumnIndexOrThrow(_stmt, "savedTo")
        val _columnIndexOfOtherVehicleLabel: Int = getColumnIndexOrThrow(_stmt, "otherVehicleLabel")
        val _result: PendingScanEntity?
        if (_stmt.step()) {
          val _tmpLocalId: Long
          _tmpLocalId = _stmt.getLong(_columnIndexOfLocalId)
          val _tmpIdempotencyKey: String
          _tmpIdempotencyKey = _stmt.getText(_columnIndexOfIdempotencyKey)
          val _tmpVehicleId: Long
          _tmpVehicleId = _stmt.getLong(_columnIndexOfVehicleId)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpAttempts: Int
          _tmpAttempts = _stmt.getLong(_columnIndexOfAttempts).toInt()
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpServerScanId: Long?
          if (_stmt.isNull(_columnIndexOfServerScanId)) {
            _tmpServerScanId = null
          } else {
            _tmpServerScanId = _stmt.getLong(_columnIndexOfServerScanId)
          }
          val _tmpSavedTo: String?
          if (_stmt.isNull(_columnIndexOfSavedTo)) {
            _tmpSavedTo = null
          } else {
            _tmpSavedTo = _stmt.getText(_columnIndexOfSavedTo)
          }
          val _tmpOtherVehicleLabel: String?
          if (_stmt.isNull(_columnIndexOfOtherVehicleLabel)) {
            _tmpOtherVehicleLabel = null
          } else {
            _tmpOtherVehicleLabel = _stmt.getText(_columnIndexOfOtherVehicleLabel)
          }
          _result = PendingScanEntity(_tmpLocalId,_tmpIdempotencyKey,_tmpVehicleId,_tmpPayloadJson,_tmpCreatedAt,_tmpAttempts,_tmpLastError,_tmpState,_tmpServerScanId,_tmpSavedTo,_tmpOtherVehicleLabel)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every row in 'queued' or 'uploading', oldest first with the same localId tie-break as
   * observeAll. Rows left in 'uploading' by markUploading and never moved on are returned again,
   * while 'done', 'failed' and 'rejected' rows never are.
   */
  public override suspend fun claimable(): List<PendingScanEntity> {
    // trimMargin strips the margin markers; the leftover blank lines and spaces are whitespace
    // that SQLite ignores.
    val _sql: String = """
        |
        |        SELECT * FROM pending_scans
        |        WHERE state IN ('queued', 'uploading')
        |        ORDER BY createdAt ASC, localId ASC
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfIdempotencyKey: Int = getColumnIndexOrThrow(_stmt, "idempotencyKey")
        val _columnIndexOfVehicleId: Int = getColumnIndexOrThrow(_stmt, "vehicleId")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payloadJson")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfAttempts: Int = getColumnIndexOrThrow(_stmt, "attempts")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfServerScanId: Int = getColumnIndexOrThrow(_stmt, "serverScanId")
        val _columnIndexOfSavedTo: Int = getColumnIndexOrThrow(_stmt, "savedTo")
        val _columnIndexOfOtherVehicleLabel: Int = getColumnIndexOrThrow(_stmt, "otherVehicleLabel")
        val _result: MutableList<PendingScanEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PendingScanEntity
          val _tmpLocalId: Long
          _tmpLocalId = _stmt.getLong(_columnIndexOfLocalId)
          val _tmpIdempotencyKey: String
          _tmpIdempotencyKey = _stmt.getText(_columnIndexOfIdempotencyKey)
          val _tmpVehicleId: Long
          _tmpVehicleId = _stmt.getLong(_columnIndexOfVehicleId)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpAttempts: Int
          _tmpAttempts = _stmt.getLong(_columnIndexOfAttempts).toInt()
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpServerScanId: Long?
          if (_stmt.isNull(_columnIndexOfServerScanId)) {
            _tmpServerScanId = null
          } else {
            _tmpServerScanId = _stmt.getLong(_columnIndexOfServerScanId)
          }
          val _tmpSavedTo: String?
          if (_stmt.isNull(_columnIndexOfSavedTo)) {
            _tmpSavedTo = null
          } else {
            _tmpSavedTo = _stmt.getText(_columnIndexOfSavedTo)
          }
          val _tmpOtherVehicleLabel: String?
          if (_stmt.isNull(_columnIndexOfOtherVehicleLabel)) {
            _tmpOtherVehicleLabel = null
          } else {
            _tmpOtherVehicleLabel = _stmt.getText(_columnIndexOfOtherVehicleLabel)
          }
          _item = PendingScanEntity(_tmpLocalId,_tmpIdempotencyKey,_tmpVehicleId,_tmpPayloadJson,_tmpCreatedAt,_tmpAttempts,_tmpLastError,_tmpState,_tmpServerScanId,_tmpSavedTo,_tmpOtherVehicleLabel)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets 'uploading' whatever the current state is; an id with no row updates nothing and raises
   * no error.
   */
  public override suspend fun markUploading(id: Long) {
    val _sql: String = "UPDATE pending_scans SET state = 'uploading' WHERE localId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // For an UPDATE, step() runs the statement to completion; its result is not read, so the
        // number of changed rows is not reported.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Records a finished upload: state 'done', the server's scan id, savedTo, and lastError cleared
   * so an error left by an earlier markRetry does not remain. attempts is left as it is.
   */
  public override suspend fun markDone(
    id: Long,
    scanId: Long,
    savedTo: String?,
  ) {
    val _sql: String = """
        |
        |        UPDATE pending_scans
        |        SET state = 'done', serverScanId = ?, savedTo = ?, lastError = NULL
        |        WHERE localId = ?
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, scanId)
        _argIndex = 2
        // A null savedTo writes NULL and so overwrites any earlier value instead of keeping it.
        if (savedTo == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, savedTo)
        }
        _argIndex = 3
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Moves the row to 'failed' and stores code in lastError; claimable no longer returns it after
   * this.
   */
  public override suspend fun markFailed(id: Long, code: String) {
    val _sql: String = "UPDATE pending_scans SET state = 'failed', lastError = ? WHERE localId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, code)
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sends the row back to 'queued' for claimable to return again, storing the error and counting
   * the try.
   */
  public override suspend fun markRetry(id: Long, error: String) {
    // The increment happens inside the UPDATE, so no earlier read is needed and no concurrent
    // write is lost: attempts 2 becomes 3 in one statement.
    val _sql: String = """
        |
        |        UPDATE pending_scans
        |        SET state = 'queued', attempts = attempts + 1, lastError = ?
        |        WHERE localId = ?
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, error)
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets 'queued' alone, leaving attempts and lastError unchanged, unlike markRetry.
   */
  public override suspend fun requeue(id: Long) {
    val _sql: String = "UPDATE pending_scans SET state = 'queued' WHERE localId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Moves the row to 'rejected', stores code in lastError and sets otherVehicleLabel; claimable
   * excludes this state.
   */
  public override suspend fun markRejected(
    id: Long,
    code: String,
    label: String?,
  ) {
    val _sql: String = "UPDATE pending_scans SET state = 'rejected', lastError = ?, otherVehicleLabel = ? WHERE localId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, code)
        _argIndex = 2
        // A null label clears any label stored earlier.
        if (label == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, label)
        }
        _argIndex = 3
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Room calls this to find type converters the DAO needs; the list is empty because every column
   * maps straight to Long, Int or String.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
