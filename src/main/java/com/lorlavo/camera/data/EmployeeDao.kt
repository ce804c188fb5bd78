/*
 * Declares Room queries for the locally stored employee list: insert-or-replace, a sorted read and
 * a full delete.
 */
package com.lorlavo.camera.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface EmployeeDao {
    /**
     * Only inserts or overwrites the given rows; stored rows missing from the list remain unless
     * clear runs first.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun replaceAll(employees: List<EmployeeEntity>)

    @Query("SELECT * FROM employees ORDER BY lastName, firstName")
    suspend fun all(): List<EmployeeEntity>

    @Query("DELETE FROM employees")
    suspend fun clear()
}
