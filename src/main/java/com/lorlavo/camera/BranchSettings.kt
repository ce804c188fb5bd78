/*
 * Saves the branch settings from a sync into the private lorlavo_branch preferences and reads them
 * back as a BranchSettingsDto. MainActivity saves them after each successful sync and loads them
 * before every capture and QR scan, so a change applies to the next one.
 */
package com.lorlavo.camera

import android.content.Context
import com.lorlavo.camera.net.BranchSettingsDto

/**
 * The branch's settings from the last successful sync, kept in shared preferences. A sync without
 * settings stores the defaults, as a reply missing those keys would.
 */
object BranchSettings {
    private const val PREFS = "lorlavo_branch"

    fun save(context: Context, settings: BranchSettingsDto?) {
        // Every key is written on each save, so no value from an earlier sync survives a newer
        // one.
        val s = settings ?: BranchSettingsDto()
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean("attendance_gps_required", s.attendanceGpsRequired)
            .putString("qr_scan_camera", s.qrScanCamera)
            .putString("attendance_camera", s.attendanceCamera)
            .putInt("attendance_cooldown_minutes", s.attendanceCooldownMinutes)
            .apply()
    }

    fun load(context: Context): BranchSettingsDto {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val d = BranchSettingsDto()
        // A key that was never saved falls back to the DTO's default, and a null from getString is
        // mapped to that default too, so load never returns null fields.
        return BranchSettingsDto(
            prefs.getBoolean("attendance_gps_required", d.attendanceGpsRequired),
            prefs.getString("qr_scan_camera", d.qrScanCamera) ?: d.qrScanCamera,
            prefs.getString("attendance_camera", d.attendanceCamera) ?: d.attendanceCamera,
            prefs.getInt("attendance_cooldown_minutes", d.attendanceCooldownMinutes),
        )
    }
}
