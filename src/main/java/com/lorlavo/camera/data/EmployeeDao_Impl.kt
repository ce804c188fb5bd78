/*
 * Implements EmployeeDao over Room's SQLite connection for the employees table. replaceAll inserts
 * or overwrites the given rows inside one writable transaction. all reads every row sorted by last
 * name and then first name, and clear deletes every row. replaceAll never removes rows absent from
 * its list, so a full refresh needs clear first; the two calls run as separate transactions. Each
 * query prepares a statement on the borrowed connection and closes it in a finally block.
 */
package com.lorlavo.camera.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
class EmployeeDao_Impl(
  private val __db: RoomDatabase,
) : EmployeeDao {
  /**
   * With INSERT OR REPLACE, an incoming row that conflicts on a key or unique column overwrites
   * the stored one; bind positions 1 to 6 follow the column list in the SQL text.
   */
  private val __insertAdapterOfEmployeeEntity: EntityInsertAdapter<EmployeeEntity> = object : EntityInsertAdapter<EmployeeEntity>() {
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `employees` (`id`,`employeeCode`,`employeeQrcode`,`firstName`,`lastName`,`branchId`) VALUES (?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: EmployeeEntity) {
      // All six fields are non-null, so nothing here binds NULL.
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.employeeCode)
      statement.bindText(3, entity.employeeQrcode)
      statement.bindText(4, entity.firstName)
      statement.bindText(5, entity.lastName)
      statement.bindLong(6, entity.branchId)
    }
  }

  /**
   * The list form of insert runs once per entity inside this transaction, so an exception on any
   * row rolls back the whole batch; an empty list writes nothing.
   */
  public override suspend fun replaceAll(employees: List<EmployeeEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfEmployeeEntity.insert(_connection, employees)
  }

  public override suspend fun all(): List<EmployeeEntity> {
    // Rows with equal last and first names come back in no guaranteed order.
    val _sql: String = "SELECT * FROM employees ORDER BY lastName, firstName"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are resolved by name once, before the loop, and any missing column
        // throws.
        val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _cursorIndexOfEmployeeCode: Int = getColumnIndexOrThrow(_stmt, "employeeCode")
        val _cursorIndexOfEmployeeQrcode: Int = getColumnIndexOrThrow(_stmt, "employeeQrcode")
        val _cursorIndexOfFirstName: Int = getColumnIndexOrThrow(_stmt, "firstName")
        val _cursorIndexOfLastName: Int = getColumnIndexOrThrow(_stmt, "lastName")
        val _cursorIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        val _result: MutableList<EmployeeEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: EmployeeEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_cursorIndexOfId)
          val _tmpEmployeeCode: String
          _tmpEmployeeCode = _stmt.getText(_cursorIndexOfEmployeeCode)
          val _tmpEmployeeQrcode: String
          _tmpEmployeeQrcode = _stmt.getText(_cursorIndexOfEmployeeQrcode)
          val _tmpFirstName: String
          _tmpFirstName = _stmt.getText(_cursorIndexOfFirstName)
          val _tmpLastName: String
          _tmpLastName = _stmt.getText(_cursorIndexOfLastName)
          val _tmpBranchId: Long
          _tmpBranchId = _stmt.getLong(_cursorIndexOfBranchId)
          _item = EmployeeEntity(_tmpId,_tmpEmployeeCode,_tmpEmployeeQrcode,_tmpFirstName,_tmpLastName,_tmpBranchId)
          _result.add(_item)
        }
        _result
      } finally {
        // Closes the statement even if reading a row throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun clear() {
    // No WHERE clause, so every employee row is removed; step runs the delete, which yields no
    // rows.
    val _sql: String = "DELETE FROM employees"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list, since every column maps to a built-in SQLite type.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
