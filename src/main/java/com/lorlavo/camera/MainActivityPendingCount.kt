/*
 * Suspends while it fetches the pending attendance count from the database.
 */
package com.lorlavo.camera

import com.lorlavo.camera.data.AppDatabase

internal suspend fun MainActivity.pendingAttendanceCount() =
    AppDatabase.get(this).attendance().pendingCount()
