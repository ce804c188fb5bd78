/*
 * Checks the app's start-up timing and its server status light. The splash must hand over to
 * MainActivity at exactly 900 ms on the paused main looper. The main screen's LED must turn green
 * with the recorded server time while the stub runs, and red once it is stopped and the health
 * check is repeated.
 */
package com.lorlavo.camera

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest : AppHarness() {
    @Test
    fun splashOpensMainAfter900msAndFinishes() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).create().get()
        // 899 ms is one short of the splash delay, so nothing may have started yet; the next 1 ms
        // reaches 900 and must both start MainActivity and finish the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(899))
        assertNull(shadowOf(splash).peekNextStartedActivity())
        assertFalse(splash.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun serverLedGreenWithStubUpAndRedWithNothingListening() {
        val main = launch()
        assertTrue(main.shown(R.id.registrationPanel))
        waitFor { main.text(R.id.serverLedLabel) == "Server online" }
        assertEquals(main.greenColor, (main.findViewById<View>(R.id.serverLed).background as ColorDrawable).color)
        // The stub's health reply carries server_time_utc, and a stored epoch above 0 shows the
        // app parsed and saved it.
        assertTrue(main.getSharedPreferences("lorlavo", 0).getLong("server_epoch_ms", 0) > 0)
        // Once the stub is shut down, nothing is listening, so the repeated health check must
        // fail.
        stub.stop()
        main.click(R.id.healthButton)
        waitFor { main.text(R.id.serverLedLabel) == "Server offline" }
        assertEquals(main.getColor(R.color.farm_alert), (main.findViewById<View>(R.id.serverLed).background as ColorDrawable).color)
    }
}
