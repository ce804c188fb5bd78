package com.lorlavo.camera.net

import com.squareup.moshi.Json

/**
 * Each field has a default, so keys missing from the JSON take these values.
 */
data class BranchSettingsDto(
    @Json(name = "attendance_gps_required") val attendanceGpsRequired: Boolean = false,
    @Json(name = "qr_scan_camera") val qrScanCamera: String = "primary",
    @Json(name = "attendance_camera") val attendanceCamera: String = "selfie",
    /**
     * Cooldown (minutes) before the same employee can trigger another
     * attendance event.
     */
    @Json(name = "attendance_cooldown_minutes") val attendanceCooldownMinutes: Int = 0,
)
