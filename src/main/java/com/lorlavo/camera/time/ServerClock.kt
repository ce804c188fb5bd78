package com.lorlavo.camera.time

import android.content.Context
import android.os.SystemClock
import android.provider.Settings
import java.time.Instant

object ServerClock {
    fun saveSync(context: Context, serverTimeUtc: String) {
        // Throws DateTimeParseException on non-ISO-8601 input, before anything is stored.
        val parsed = Instant.parse(serverTimeUtc).toEpochMilli()
        // Both values go in one edit so the stored pair always refers to the same moment.
        context.getSharedPreferences("lorlavo", Context.MODE_PRIVATE)
            .edit()
            .putLong("server_epoch_ms", parsed)
            .putLong("server_elapsed_ms", SystemClock.elapsedRealtime())
            .putInt("server_boot_count", Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT, 0))
            .apply()
    }

    // True once a server time was saved since the phone last booted; elapsedRealtime restarts from
    // zero at boot, so a pair saved before a reboot no longer applies.
    fun isSynced(context: Context): Boolean {
        val prefs = context.getSharedPreferences("lorlavo", Context.MODE_PRIVATE)
        val bootCount = Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT, 0)
        return prefs.getLong("server_epoch_ms", 0L) != 0L && prefs.getLong("server_elapsed_ms", 0L) != 0L &&
            prefs.getInt("server_boot_count", -1) == bootCount
    }

    // Server time at the last sync plus the monotonic time elapsed since then; device clock unless
    // isSynced.
    fun estimatedUtcInstant(context: Context): Instant {
        val prefs = context.getSharedPreferences("lorlavo", Context.MODE_PRIVATE)
        val epoch = prefs.getLong("server_epoch_ms", 0L)
        val elapsed = prefs.getLong("server_elapsed_ms", 0L)
        if (!isSynced(context)) {
            return Instant.now()
        }
        // Synced at 5,000 ms elapsed and now at 65,000 ms adds 60,000 ms.
        val delta = SystemClock.elapsedRealtime() - elapsed
        return Instant.ofEpochMilli(epoch + delta)
    }
}
