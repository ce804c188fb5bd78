/*
 * Robolectric tests of the attendance flow from tile to server. Each test picks an employee and a
 * type, answers the camera and the confirmation dialog, then checks the stub's upload, the pending
 * rows, the upload LED and the status text. Further cases cover the clock after a reboot, an
 * upload with the server down, a declined photo, a GPS-required branch, the per-employee cooldown
 * and QR selection. Results are polled with waitFor because capture, sync and upload run in
 * coroutines.
 */
package com.lorlavo.camera

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.lorlavo.camera.net.BranchSettingsDto
import com.lorlavo.camera.time.ServerClock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class AttendanceTest : AppHarness() {
    /**
     * A small plain photo is enough wherever only storage and upload are checked.
     */
    private fun photo() = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }

    private fun qrPhoto(text: String): Bitmap {
        // The QR matrix is drawn pixel by pixel, set modules black, so scanQr can decode the
        // camera answer.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        val bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)
        for (x in 0 until 240) for (y in 0 until 240) bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        return bitmap
    }

    /**
     * Follows the screen order: tile, then type button, then the capture button.
     */
    private fun MainActivity.takeAttendance(name: String, type: Int) {
        tiles().single { it.text == name }.performClick()
        click(type)
        click(R.id.captureButton)
    }

    private fun answerConfirm(button: Int) {
        // Waits for the confirmation dialog that confirmPhoto shows after the camera returns.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
    }

    /** Ana's time in, photographed, confirmed and uploaded; returns the camera intent. */
    private fun MainActivity.confirmedTimeIn(): Intent {
        takeAttendance("Ana Reyes", R.id.timeInButton)
        val camera = answerCamera(this, photo())
        answerConfirm(DialogInterface.BUTTON_POSITIVE)
        // The LED already reads "Uploaded" from the start's empty upload; this status comes only after this one.
        waitFor { text(R.id.status) == "Uploaded 1 pending attendance." }
        assertEquals("Uploaded", text(R.id.uploadLedLabel))
        return camera
    }

    @Test
    fun confirmedTimeInIsStoredAndReachesTheServerAsWebp() {
        val main = launchRegistered()
        // The synced branch settings ask for "selfie" attendance photos, so takePhoto added the
        // facing extra with value 1.
        assertEquals(1, main.confirmedTimeIn().getIntExtra("android.intent.extras.CAMERA_FACING", 0))
        val upload = stub.uploads.values.single()
        assertEquals("1", upload.fields["employee_id"])
        assertEquals("time_in", upload.fields["attendance_type"])
        // The mode is "server" because the launch sync saved a server time during this boot.
        assertEquals("server", upload.fields["phone_time_mode"])
        // A WebP file is a RIFF container with "RIFF" at byte 0 and "WEBP" at byte 8, which shows
        // the JPEG was re-encoded before upload.
        assertEquals("RIFF", String(upload.image, 0, 4))
        assertEquals("WEBP", String(upload.image, 8, 4))
        assertEquals(0, pendingCount())
        // The finally block in capture re-enabled the button after the save.
        assertTrue(main.findViewById<View>(R.id.captureButton).isEnabled)
    }

    @Test
    fun timeInAfterARebootTakesTheDeviceClockAsTheSyncedOneNoLongerHolds() {
        val main = launchRegistered()
        // The server time is saved first, then the boot count is raised, so that saved time
        // belongs to an earlier boot and ServerClock falls back to the device clock.
        ServerClock.saveSync(app, "2020-01-01T00:00:00Z")
        Settings.Global.putInt(app.contentResolver, Settings.Global.BOOT_COUNT, 1)
        main.confirmedTimeIn()
        val upload = stub.uploads.values.single()
        assertEquals("device", upload.fields["phone_time_mode"])
        val capturedAt = Instant.parse(upload.fields["phone_captured_at"])
        // The capture time is within a minute of the real clock, not near the saved 2020 server
        // time.
        assertTrue(Duration.between(capturedAt, Instant.now()).abs() < Duration.ofMinutes(1))
    }

    @Test
    fun uploadWithTheServerDownLeavesTheRowPendingAndTheLedYellow() {
        val main = launchRegistered()
        main.takeAttendance("Ana Reyes", R.id.timeInButton)
        answerCamera(main, photo())
        // The stub stops after the photo is taken but before confirmation, so the row is stored
        // locally while its upload fails.
        stub.stop()
        answerConfirm(DialogInterface.BUTTON_POSITIVE)
        waitFor { main.text(R.id.uploadLedLabel) == "1 pending" }
        assertEquals(main.yellowColor, (main.findViewById<View>(R.id.uploadLed).background as ColorDrawable).color)
        assertEquals(1, pendingCount())
    }

    @Test
    fun declinedPhotoStoresNothing() {
        val main = launchRegistered()
        main.takeAttendance("Ana Reyes", R.id.timeInButton)
        answerCamera(main, photo())
        answerConfirm(DialogInterface.BUTTON_NEGATIVE)
        waitFor { main.text(R.id.status) == "Photo discarded." }
        assertEquals(0, pendingCount())
        assertTrue(main.findViewById<View>(R.id.captureButton).isEnabled)
    }

    @Test
    fun gpsRequiredBranchWithoutLocationAsksForGpsAndTakesNoPhoto() {
        val main = launchRegistered()
        BranchSettings.save(app, BranchSettingsDto(attendanceGpsRequired = true))
        main.takeAttendance("Ana Reyes", R.id.timeInButton)
        waitFor { main.text(R.id.status).startsWith("GPS is required") }
        // No camera intent was started, because the GPS check runs before takePhoto.
        assertNull(shadowOf(main).peekNextStartedActivityForResult())
        assertTrue(main.findViewById<View>(R.id.captureButton).isEnabled)
    }

    @Test
    fun cooldownRefusesASecondEventForTheSameEmployee() {
        val main = launchRegistered()
        main.confirmedTimeIn()
        main.takeAttendance("Ana Reyes", R.id.timeOutButton)
        // Right after the first event the wait is just under the cooldown. With 5 minutes, for
        // example, 299000 ms truncates to 4, and the +1 gives 5.
        waitFor { main.text(R.id.status).startsWith("Please wait 5 min") }
        assertNull(shadowOf(main).peekNextStartedActivityForResult())
        // Only the first time-in reached the server.
        assertEquals(1, stub.uploads.size)
    }

    @Test
    fun qrPhotoSelectsThatEmployee() {
        val main = launchRegistered()
        main.click(R.id.qrButton)
        // The stub lists this QR code for Ben Cruz, so select shows the type panel for him.
        answerCamera(main, qrPhoto("QR-E002"))
        waitFor { main.shown(R.id.attendanceTypePanel) }
        assertEquals("Ben Cruz", main.text(R.id.attendanceTypeEmployeeLabel))
    }

    @Test
    fun unknownQrCodeIsReportedAndSelectsNoOne() {
        val main = launchRegistered()
        main.click(R.id.qrButton)
        answerCamera(main, qrPhoto("QR-NOBODY"))
        waitFor { main.text(R.id.status) == "No employee has the QR code QR-NOBODY." }
        // An unknown code leaves the names panel showing and selects no one.
        assertFalse(main.shown(R.id.attendanceTypePanel))
    }
}
