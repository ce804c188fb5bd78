package com.lorlavo.camera.net

import com.squareup.moshi.Json

/** Wire shape of a synced employee. */
data class EmployeeDto(
    val id: Long,
    @Json(name = "employee_code") val employeeCode: String,
    @Json(name = "employee_qrcode") val employeeQrcode: String?,
    @Json(name = "first_name") val firstName: String,
    @Json(name = "last_name") val lastName: String,
    @Json(name = "branch_id") val branchId: Long,
)
