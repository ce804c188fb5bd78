/*
 * Drives the main screen through phone registration and employee sync against the harness's stub
 * server. It checks both what the app stores (token, phone name, branch settings) and which panels
 * and tiles it shows afterward. The registration tests call locate before launch, while the last
 * two start from launchRegistered.
 */
package com.lorlavo.camera

import android.widget.EditText
import com.lorlavo.camera.net.ApiClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RegistrationTest : AppHarness() {
    @Test
    fun registersWithNameAndLocationThenListsTheEmployees() {
        locate(14.55, 121.02)
        val main = launch()
        main.findViewById<EditText>(R.id.phoneName).setText("Gate phone")
        main.click(R.id.registerButton)
        waitFor { main.tiles().size == 3 }
        assertTrue(ApiClient.token(app).isNotBlank())
        assertEquals("Gate phone", ApiClient.phoneName(app))
        assertFalse(main.shown(R.id.registrationPanel))
        assertTrue(main.shown(R.id.namesPanel))
        // The expected order is by surname (Cruz, Reyes, Santos) rather than first name, so a
        // change to how the app orders tiles breaks this line.
        assertEquals(listOf("Ben Cruz", "Ana Reyes", "Carla Santos"), main.tiles().map { it.text.toString() })
    }

    @Test
    fun blankNameIsRefusedWithTheServersMessage() {
        locate(14.55, 121.02)
        val main = launch()
        main.click(R.id.registerButton)
        // The stub answers a blank name with HTTP 200 but status error, so this only passes if the
        // app shows the body's message rather than treating 200 as success.
        waitFor { main.text(R.id.status) == "A phone name is required." }
        // The stub's error reply carries no token, so none may be saved.
        assertEquals("", ApiClient.token(app))
        assertTrue(main.shown(R.id.registrationPanel))
    }

    @Test
    fun refreshSavesTheBranchSettingsAndSearchNarrowsTheTiles() {
        val main = launchRegistered()
        // The 5 is the cooldown in the settings the stub serves from stubs/branch.json, so the app
        // must have stored it during sync.
        assertEquals(5, BranchSettings.load(app).attendanceCooldownMinutes)
        // A lowercase "ana" must match "Ana Reyes" with no button press or wait, so filtering is
        // immediate and ignores case.
        main.findViewById<EditText>(R.id.searchInput).setText("ana")
        assertEquals(listOf("Ana Reyes"), main.tiles().map { it.text.toString() })
    }

    @Test
    fun syncRefusedForAWrongTokenKeepsTheStoredEmployees() {
        val main = launchRegistered()
        // The stub's authorized check compares this header against the token it issued, so "wrong"
        // gets a 401.
        ApiClient.saveToken(app, "wrong")
        main.click(R.id.refreshButton)
        waitFor { main.text(R.id.status).startsWith("Sync failed (HTTP 401)") }
        // A failed sync must leave the three stored employees in place rather than clear them.
        assertEquals(3, main.tiles().size)
    }
}
