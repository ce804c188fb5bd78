/*
 * Suspends while it returns the result of the employee DAO's all() query.
 */
package com.lorlavo.camera

import com.lorlavo.camera.data.AppDatabase

internal suspend fun MainActivity.loadEmployees() = AppDatabase.get(this).employees().all()
