package com.lorlavo.camera.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
class AppDatabase_Impl : AppDatabase() {
  private val _attendanceDao: Lazy<AttendanceDao> = lazy {
    AttendanceDao_Impl(this)
  }

  private val _employeeDao: Lazy<EmployeeDao> = lazy {
    EmployeeDao_Impl(this)
  }

  // Version 1 with the identity hash stored in room_master_table; a database whose hash differs
  // is validated against the tables below.
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "eed334e3011eb71f03178cc5d7f8ccab", "eed334e3011eb71f03178cc5d7f8ccab") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `employees` (`id` INTEGER NOT NULL, `employeeCode` TEXT NOT NULL, `employeeQrcode` TEXT NOT NULL, `firstName` TEXT NOT NULL, `lastName` TEXT NOT NULL, `branchId` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `attendance_captures` (`clientSubmissionId` TEXT NOT NULL, `employeeId` INTEGER NOT NULL, `deviceUid` TEXT NOT NULL, `imageWebp` BLOB NOT NULL, `phoneCapturedAt` TEXT NOT NULL, `phoneSystemAt` TEXT NOT NULL, `phoneTimeMode` TEXT NOT NULL, `capturedUtcQr` TEXT NOT NULL, `attendanceType` TEXT NOT NULL, `overtimeReason` TEXT NOT NULL, `overtimeApprovedBy` TEXT NOT NULL, `latitude` REAL, `longitude` REAL, `accuracyMeters` REAL, `sent` INTEGER NOT NULL, `serverId` INTEGER, `createdAtEpochMs` INTEGER NOT NULL, `sentAtEpochMs` INTEGER, PRIMARY KEY(`clientSubmissionId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'eed334e3011eb71f03178cc5d7f8ccab')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `employees`")
        connection.execSQL("DROP TABLE IF EXISTS `attendance_captures`")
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

      // Nullable entity fields are the columns without NOT NULL; the primary key has position 1.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsEmployees: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsEmployees.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEmployees.put("employeeCode", TableInfo.Column("employeeCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEmployees.put("employeeQrcode", TableInfo.Column("employeeQrcode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEmployees.put("firstName", TableInfo.Column("firstName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEmployees.put("lastName", TableInfo.Column("lastName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEmployees.put("branchId", TableInfo.Column("branchId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoEmployees: TableInfo = TableInfo("employees", _columnsEmployees, mutableSetOf(), mutableSetOf())
        val _existingEmployees: TableInfo = read(connection, "employees")
        if (!_infoEmployees.equals(_existingEmployees)) {
          return RoomOpenDelegate.ValidationResult(false, "employees(com.lorlavo.camera.data.EmployeeEntity).\n Expected:\n" + _infoEmployees + "\n Found:\n" + _existingEmployees)
        }
        val _columnsAttendanceCaptures: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAttendanceCaptures.put("clientSubmissionId", TableInfo.Column("clientSubmissionId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendanceCaptures.put("employeeId", TableInfo.Column("employeeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendanceCaptures.put("deviceUid", TableInfo.Column("deviceUid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendanceCaptures.put("imageWebp", TableInfo.Column("imageWebp", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendanceCaptures.put("phoneCapturedAt", TableInfo.Column("phoneCapturedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendanceCaptures.put("phoneSystemAt", TableInfo.Column("phoneSystemAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendanceCaptures.put("phoneTimeMode", TableInfo.Column("phoneTimeMode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendanceCaptures.put("capturedUtcQr", TableInfo.Column("capturedUtcQr", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendanceCaptures.put("attendanceType", TableInfo.Column("attendanceType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendanceCaptures.put("overtimeReason", TableInfo.Column("overtimeReason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendanceCaptures.put("overtimeApprovedBy", TableInfo.Column("overtimeApprovedBy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendanceCaptures.put("latitude", TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendanceCaptures.put("longitude", TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendanceCaptures.put("accuracyMeters", TableInfo.Column("accuracyMeters", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendanceCaptures.put("sent", TableInfo.Column("sent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendanceCaptures.put("serverId", TableInfo.Column("serverId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendanceCaptures.put("createdAtEpochMs", TableInfo.Column("createdAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendanceCaptures.put("sentAtEpochMs", TableInfo.Column("sentAtEpochMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoAttendanceCaptures: TableInfo = TableInfo("attendance_captures", _columnsAttendanceCaptures, mutableSetOf(), mutableSetOf())
        val _existingAttendanceCaptures: TableInfo = read(connection, "attendance_captures")
        if (!_infoAttendanceCaptures.equals(_existingAttendanceCaptures)) {
          return RoomOpenDelegate.ValidationResult(false, "attendance_captures(com.lorlavo.camera.data.AttendanceCaptureEntity).\n Expected:\n" + _infoAttendanceCaptures + "\n Found:\n" + _existingAttendanceCaptures)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "employees", "attendance_captures")
  }

  public override fun clearAllTables() {
    super.performClear(false, "employees", "attendance_captures")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(AttendanceDao::class, AttendanceDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(EmployeeDao::class, EmployeeDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = mutableSetOf()

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> = mutableListOf()

  public override fun attendance(): AttendanceDao = _attendanceDao.value

  public override fun employees(): EmployeeDao = _employeeDao.value
}
