/*
 * Implements AttendanceDao on top of Room's SQLite connection, keeping attendance captures as rows
 * of attendance_captures that move from unsent to sent. insert writes a whole capture. pending
 * hands back at most 25 unsent rows, oldest first, and pendingCount counts every unsent row.
 * markSent flips one row to sent and records the server's id and time. deleteSentBefore purges
 * sent rows older than a cutoff. The sent flag is the state they share: a row markSent has handled
 * no longer shows up in pending or pendingCount, and it becomes eligible for deleteSentBefore.
 * Writes run in a writable transaction through performSuspending; reads run read-only without one.
 */
package com.lorlavo.camera.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Holds only the RoomDatabase; each method borrows a connection from it through performSuspending
 * rather than keeping one open.
 */
@Suppress("UNCHECKED_CAST")
class AttendanceDao_Impl(
  private val __db: RoomDatabase,
) : AttendanceDao {
  /**
   * The statement is prepared from createQuery and filled by bind for each insert; bind positions
   * 1 to 18 must follow the column list in the SQL text, so adding or reordering a column means
   * changing both.
   */
  private val __insertAdapterOfAttendanceCaptureEntity: EntityInsertAdapter<AttendanceCaptureEntity> = object : EntityInsertAdapter<AttendanceCaptureEntity>() {
    // OR REPLACE, as the DAO declares: a row with a stored clientSubmissionId overwrites the whole
    // stored capture, sent state included.
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `attendance_captures` (`clientSubmissionId`,`employeeId`,`deviceUid`,`imageWebp`,`phoneCapturedAt`,`phoneSystemAt`,`phoneTimeMode`,`capturedUtcQr`,`attendanceType`,`overtimeReason`,`overtimeApprovedBy`,`latitude`,`longitude`,`accuracyMeters`,`sent`,`serverId`,`createdAtEpochMs`,`sentAtEpochMs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: AttendanceCaptureEntity) {
      // Positions 1 to 11 and 17 are bound without null checks because those entity fields are
      // non-null; the nullable fields further down bind SQL NULL when absent.
      statement.bindText(1, entity.clientSubmissionId)
      statement.bindLong(2, entity.employeeId)
      statement.bindText(3, entity.deviceUid)
      statement.bindBlob(4, entity.imageWebp)
      statement.bindText(5, entity.phoneCapturedAt)
      statement.bindText(6, entity.phoneSystemAt)
      statement.bindText(7, entity.phoneTimeMode)
      statement.bindText(8, entity.capturedUtcQr)
      statement.bindText(9, entity.attendanceType)
      statement.bindText(10, entity.overtimeReason)
      statement.bindText(11, entity.overtimeApprovedBy)
      val _tmpLatitude: Double? = entity.latitude
      if (_tmpLatitude == null) {
        statement.bindNull(12)
      } else {
        statement.bindDouble(12, _tmpLatitude)
      }
      val _tmpLongitude: Double? = entity.longitude
      if (_tmpLongitude == null) {
        statement.bindNull(13)
      } else {
        statement.bindDouble(13, _tmpLongitude)
      }
      val _tmpAccuracyMeters: Float? = entity.accuracyMeters
      if (_tmpAccuracyMeters == null) {
        statement.bindNull(14)
      } else {
        // There is no float bind, so accuracy is widened to double here and narrowed back with
        // toFloat in pending; a value such as 12.5f round-trips exactly.
        statement.bindDouble(14, _tmpAccuracyMeters.toDouble())
      }
      // SQLite has no boolean type: sent is stored as 1 or 0, which is what the sent = 0 and sent
      // = 1 filters below match.
      val _tmp: Int = if (entity.sent) 1 else 0
      statement.bindLong(15, _tmp.toLong())
      val _tmpServerId: Long? = entity.serverId
      if (_tmpServerId == null) {
        statement.bindNull(16)
      } else {
        statement.bindLong(16, _tmpServerId)
      }
      statement.bindLong(17, entity.createdAtEpochMs)
      val _tmpSentAtEpochMs: Long? = entity.sentAtEpochMs
      if (_tmpSentAtEpochMs == null) {
        statement.bindNull(18)
      } else {
        statement.bindLong(18, _tmpSentAtEpochMs)
      }
    }
  }

  /**
   * Not read-only and in a transaction, so the insert either commits fully or not at all.
   */
  public override suspend fun insert(capture: AttendanceCaptureEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAttendanceCaptureEntity.insert(_connection, capture)
  }

  public override suspend fun pending(): List<AttendanceCaptureEntity> {
    // Oldest first and capped at 25, so a caller working through a backlog gets bounded batches;
    // rows marked sent in the meantime drop out of the next batch.
    val _sql: String = "SELECT * FROM attendance_captures WHERE sent = 0 ORDER BY createdAtEpochMs LIMIT 25"
    // Read-only, with no transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name once, before the loop; getColumnIndexOrThrow
        // throws if the result lacks a named column.
        val _cursorIndexOfClientSubmissionId: Int = getColumnIndexOrThrow(_stmt, "clientSubmissionId")
        val _cursorIndexOfEmployeeId: Int = getColumnIndexOrThrow(_stmt, "employeeId")
        val _cursorIndexOfDeviceUid: Int = getColumnIndexOrThrow(_stmt, "deviceUid")
        val _cursorIndexOfImageWebp: Int = getColumnIndexOrThrow(_stmt, "imageWebp")
        val _cursorIndexOfPhoneCapturedAt: Int = getColumnIndexOrThrow(_stmt, "phoneCapturedAt")
        val _cursorIndexOfPhoneSystemAt: Int = getColumnIndexOrThrow(_stmt, "phoneSystemAt")
        val _cursorIndexOfPhoneTimeMode: Int = getColumnIndexOrThrow(_stmt, "phoneTimeMode")
        val _cursorIndexOfCapturedUtcQr: Int = getColumnIndexOrThrow(_stmt, "capturedUtcQr")
        val _cursorIndexOfAttendanceType: Int = getColumnIndexOrThrow(_stmt, "attendanceType")
        val _cursorIndexOfOvertimeReason: Int = getColumnIndexOrThrow(_stmt, "overtimeReason")
        val _cursorIndexOfOvertimeApprovedBy: Int = getColumnIndexOrThrow(_stmt, "overtimeApprovedBy")
        val _cursorIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _cursorIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _cursorIndexOfAccuracyMeters: Int = getColumnIndexOrThrow(_stmt, "accuracyMeters")
        val _cursorIndexOfSent: Int = getColumnIndexOrThrow(_stmt, "sent")
        val _cursorIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "serverId")
        val _cursorIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _cursorIndexOfSentAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "sentAtEpochMs")
        val _result: MutableList<AttendanceCaptureEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AttendanceCaptureEntity
          val _tmpClientSubmissionId: String
          // Non-null text and blob columns are read without isNull checks, matching the non-null
          // entity fields they fill.
          _tmpClientSubmissionId = _stmt.getText(_cursorIndexOfClientSubmissionId)
          val _tmpEmployeeId: Long
          _tmpEmployeeId = _stmt.getLong(_cursorIndexOfEmployeeId)
          val _tmpDeviceUid: String
          _tmpDeviceUid = _stmt.getText(_cursorIndexOfDeviceUid)
          val _tmpImageWebp: ByteArray
          _tmpImageWebp = _stmt.getBlob(_cursorIndexOfImageWebp)
          val _tmpPhoneCapturedAt: String
          _tmpPhoneCapturedAt = _stmt.getText(_cursorIndexOfPhoneCapturedAt)
          val _tmpPhoneSystemAt: String
          _tmpPhoneSystemAt = _stmt.getText(_cursorIndexOfPhoneSystemAt)
          val _tmpPhoneTimeMode: String
          _tmpPhoneTimeMode = _stmt.getText(_cursorIndexOfPhoneTimeMode)
          val _tmpCapturedUtcQr: String
          _tmpCapturedUtcQr = _stmt.getText(_cursorIndexOfCapturedUtcQr)
          val _tmpAttendanceType: String
          _tmpAttendanceType = _stmt.getText(_cursorIndexOfAttendanceType)
          val _tmpOvertimeReason: String
          _tmpOvertimeReason = _stmt.getText(_cursorIndexOfOvertimeReason)
          val _tmpOvertimeApprovedBy: String
          _tmpOvertimeApprovedBy = _stmt.getText(_cursorIndexOfOvertimeApprovedBy)
          val _tmpLatitude: Double?
          if (_stmt.isNull(_cursorIndexOfLatitude)) {
            _tmpLatitude = null
          } else {
            _tmpLatitude = _stmt.getDouble(_cursorIndexOfLatitude)
          }
          val _tmpLongitude: Double?
          if (_stmt.isNull(_cursorIndexOfLongitude)) {
            _tmpLongitude = null
          } else {
            _tmpLongitude = _stmt.getDouble(_cursorIndexOfLongitude)
          }
          val _tmpAccuracyMeters: Float?
          if (_stmt.isNull(_cursorIndexOfAccuracyMeters)) {
            _tmpAccuracyMeters = null
          } else {
            // Undoes the widening done in bind.
            _tmpAccuracyMeters = _stmt.getDouble(_cursorIndexOfAccuracyMeters).toFloat()
          }
          val _tmp: Int
          _tmp = _stmt.getLong(_cursorIndexOfSent).toInt()
          val _tmpSent: Boolean
          // Any nonzero stored value reads as sent, not only 1.
          _tmpSent = _tmp != 0
          val _tmpServerId: Long?
          if (_stmt.isNull(_cursorIndexOfServerId)) {
            _tmpServerId = null
          } else {
            _tmpServerId = _stmt.getLong(_cursorIndexOfServerId)
          }
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_cursorIndexOfCreatedAtEpochMs)
          val _tmpSentAtEpochMs: Long?
          if (_stmt.isNull(_cursorIndexOfSentAtEpochMs)) {
            _tmpSentAtEpochMs = null
          } else {
            _tmpSentAtEpochMs = _stmt.getLong(_cursorIndexOfSentAtEpochMs)
          }
          _item = AttendanceCaptureEntity(_tmpClientSubmissionId,_tmpEmployeeId,_tmpDeviceUid,_tmpImageWebp,_tmpPhoneCapturedAt,_tmpPhoneSystemAt,_tmpPhoneTimeMode,_tmpCapturedUtcQr,_tmpAttendanceType,_tmpOvertimeReason,_tmpOvertimeApprovedBy,_tmpLatitude,_tmpLongitude,_tmpAccuracyMeters,_tmpSent,_tmpServerId,_tmpCreatedAtEpochMs,_tmpSentAtEpochMs)
          _result.add(_item)
        }
        _result
      } finally {
        // Runs even when mapping a row throws, so the statement is never left open.
        _stmt.close()
      }
    }
  }

  public override suspend fun pendingCount(): Int {
    // Unlike pending, there is no cap: 40 unsent rows give 40 here but only 25 rows from pending.
    val _sql: String = "SELECT COUNT(*) FROM attendance_captures WHERE sent = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) returns one row even on an empty table, and that row holds 0; the else branch
        // covers a statement that yields no row at all.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun markSent(
    clientSubmissionId: String,
    serverId: Long,
    sentAt: Long,
  ) {
    // Matches on clientSubmissionId; if no row has that id, nothing changes and no error is
    // raised.
    val _sql: String = "UPDATE attendance_captures SET sent = 1, serverId = ?, sentAtEpochMs = ? WHERE clientSubmissionId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // Placeholders are bound in SQL order: serverId, then sentAt, then the id used in the WHERE
      // clause.
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, serverId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, sentAt)
        _argIndex = 3
        _stmt.bindText(_argIndex, clientSubmissionId)
        // step executes the update; its return value is ignored because UPDATE yields no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteSentBefore(beforeEpochMs: Long) {
    // Uses strict less-than: with beforeEpochMs at 1000, a row sent at 999 is deleted and one sent
    // at 1000 is kept. Unsent rows are never touched. A sent row whose sentAtEpochMs is NULL is
    // also kept, because NULL < ? is not true in SQL.
    val _sql: String = "DELETE FROM attendance_captures WHERE sent = 1 AND sentAtEpochMs < ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, beforeEpochMs)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are needed, since every column maps to a built-in SQLite type.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
