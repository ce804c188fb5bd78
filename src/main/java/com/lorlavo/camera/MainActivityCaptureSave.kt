/*
 * Suspending wrapper that passes an attendance photo and its employee to saveCapture.
 */
package com.lorlavo.camera

import com.lorlavo.camera.data.EmployeeEntity
import java.io.File

internal suspend fun MainActivity.saveAttendanceCapture(file: File, employee: EmployeeEntity) {
    saveCapture(file, employee)
}
