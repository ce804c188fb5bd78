/*
 * Swaps the stored employees for a freshly synced list.
 */
package com.lorlavo.camera

import com.lorlavo.camera.data.AppDatabase
import com.lorlavo.camera.data.EmployeeEntity

internal suspend fun MainActivity.replaceEmployees(synced: List<EmployeeEntity>) {
    // Clearing first keeps rows missing from synced from surviving the replace.
    AppDatabase.get(this).employees().clear()
    AppDatabase.get(this).employees().replaceAll(synced)
}
