/*
 * Room row in table "employees" keyed by id; employeeQrcode is non-null here, unlike in
 * EmployeeDto.
 */
package com.lorlavo.camera.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "employees")
data class EmployeeEntity(
  @PrimaryKey val id: Long,
  val employeeCode: String,
  val employeeQrcode: String,
  val firstName: String,
  val lastName: String,
  val branchId: Long,
)
