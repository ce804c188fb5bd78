package com.lorlavo.camera.data

/**
 * Stored employee record; employeeQrcode is non-null here, unlike in EmployeeDto.
 */
data class EmployeeEntity(
  val id: Long,
  val employeeCode: String,
  val employeeQrcode: String,
  val firstName: String,
  val lastName: String,
  val branchId: Long,
)
