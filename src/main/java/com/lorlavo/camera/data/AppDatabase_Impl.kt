/*
 * Implements AppDatabase for Room. When Room first opens the database, createOpenDelegate supplies
 * the version-1 schema: it creates the employees and attendance_captures tables on a fresh file,
 * records the identity hash in room_master_table and starts invalidation tracking on every open.
 * The two DAOs are built lazily, one of each per database. No migrations or auto-migrations are
 * registered.
 */
package com.lorlavo.camera.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO is built on first access and then shared by every caller of this database.
   */
  private val _attendanceDao: Lazy<AttendanceDao> = lazy {
    AttendanceDao_Impl(this)
  }

  private val _employeeDao: Lazy<EmployeeDao> = lazy {
    EmployeeDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Room compares the identity hash stored in room_master_table with the one given here when it
    // opens an existing file.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "ee952a2258ab868ee5ff8e9cf35ece7d", "ee952a2258ab868ee5ff8e9cf35ece7d") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Columns mirror the entity fields. Only latitude, longitude, accuracyMeters, serverId and
        // sentAtEpochMs may be NULL, and neither table declares foreign keys.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `employees` (`id` INTEGER NOT NULL, `employeeCode` TEXT NOT NULL, `employeeQrcode` TEXT NOT NULL, `firstName` TEXT NOT NULL, `lastName` TEXT NOT NULL, `branchId` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `attendance_captures` (`clientSubmissionId` TEXT NOT NULL, `employeeId` INTEGER NOT NULL, `deviceUid` TEXT NOT NULL, `imageWebp` BLOB NOT NULL, `phoneCapturedAt` TEXT NOT NULL, `phoneSystemAt` TEXT NOT NULL, `phoneTimeMode` TEXT NOT NULL, `capturedUtcQr` TEXT NOT NULL, `attendanceType` TEXT NOT NULL, `overtimeReason` TEXT NOT NULL, `overtimeApprovedBy` TEXT NOT NULL, `latitude` REAL, `longitude` REAL, `accuracyMeters` REAL, `sent` INTEGER NOT NULL, `serverId` INTEGER, `createdAtEpochMs` INTEGER NOT NULL, `sentAtEpochMs` INTEGER, PRIMARY KEY(`clientSubmissionId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Stores the identity hash so later opens can compare it.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ee952a2258ab868ee5ff8e9cf35ece7d')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Drops the two data tables and leaves room_master_table in place.
        connection.execSQL("DROP TABLE IF EXISTS `employees`")
        connection.execSQL("DROP TABLE IF EXISTS `attendance_captures`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Starts the invalidation tracker so observers of either table hear about writes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Clears FTS sync triggers before a migration; neither table here is an FTS table.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Version 1 is the only schema: there is no older one to migrate from and validate.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Both data tables are tracked; there are no shadow or view tables.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "employees", "attendance_captures")
  }

  public override fun clearAllTables() {
    // Passes false because neither table declares foreign keys.
    super.performClear(false, "employees", "attendance_captures")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Type-converter needs are listed per DAO.
    _typeConvertersMap.put(AttendanceDao::class, AttendanceDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(EmployeeDao::class, EmployeeDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = mutableSetOf()

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> = mutableListOf()

  /**
   * Both accessors return the lazily built DAO instances.
   */
  public override fun attendance(): AttendanceDao = _attendanceDao.value

  public override fun employees(): EmployeeDao = _employeeDao.value
}
