/*
 * Holds one attendance capture as a Room row: image bytes, phone time fields, attendance details,
 * optional location and delivery state.
 */
package com.lorlavo.camera.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Rows start unsent, and createdAtEpochMs is stamped when the object is built, which orders the
 * pending queue.
 */
@Entity(tableName = "attendance_captures")
data class AttendanceCaptureEntity(
    @PrimaryKey val clientSubmissionId: String,
    val employeeId: Long,
    val deviceUid: String,
    val imageWebp: ByteArray,
    val phoneCapturedAt: String,
    val phoneSystemAt: String,
    val phoneTimeMode: String,
    val capturedUtcQr: String,
    val attendanceType: String,
    val overtimeReason: String,
    val overtimeApprovedBy: String,
    val latitude: Double?,
    val longitude: Double?,
    val accuracyMeters: Float?,
    val sent: Boolean = false,
    val serverId: Long? = null,
    val createdAtEpochMs: Long = System.currentTimeMillis(),
    val sentAtEpochMs: Long? = null,
)
