/*
 * Tests SyncWorker and the attendance table it drains, using the harness's stub server and a Room
 * database shared through AppDatabase.get. One test lets WorkManager run the unique "sync" work
 * that registration enqueues. The others call doWork directly to see how a blank or refused token
 * leaves rows pending. The last checks the cutoff rule of deleteSentBefore.
 */
package com.lorlavo.camera

import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.lorlavo.camera.data.AppDatabase
import com.lorlavo.camera.data.AttendanceCaptureEntity
import com.lorlavo.camera.net.ApiClient
import com.lorlavo.camera.sync.SyncWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncWorkerTest : AppHarness() {
    private val db get() = AppDatabase.get(app)
    private val prefs get() = app.getSharedPreferences("lorlavo", 0)

    /**
     * Only id and sentAt vary: a non-null sentAt also sets the sent flag, so row("x", 1000) is a
     * sent row stamped 1000 and row("x") is pending.
     */
    private fun row(id: String, sentAt: Long? = null) = AttendanceCaptureEntity(
        id, 1, ApiClient.deviceUid(app), byteArrayOf(1, 2, 3), "2026-12-15T08:00:00Z", "2026-12-15T08:00:00Z",
        "device", "2026-12-15T08:00:00Z", "time_in", "", "", null, null, null, sentAt != null, null, sentAtEpochMs = sentAt,
    )

    /**
     * Calls doWork directly, so WorkManager's scheduling and constraints play no part in these
     * runs.
     */
    private fun runWorker() = runBlocking { TestListenableWorkerBuilder<SyncWorker>(app).build().doWork() }

    @Test
    fun enqueuedWorkerPullsEmployeesAndUploadsPendingRows() {
        launchRegistered()
        runBlocking {
            // Clearing employees first means the three found at the end can only have come from
            // the worker's own pull.
            db.employees().clear()
            db.attendance().insert(row("w1"))
        }
        // single() fails unless registration enqueued exactly one work item under the unique name
        // "sync".
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("sync").get().single()
        // The test driver marks the constraints as met, which is what lets the enqueued work run
        // at all.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)
        waitFor { prefs.getBoolean("last_upload_ok", false) }
        assertTrue(stub.uploads.containsKey("w1"))
        assertEquals(0, pendingCount())
        assertEquals(3, runBlocking { db.employees().all() }.size)
    }

    @Test
    fun blankTokenEndsInSuccessWithoutContactingTheServer() {
        runBlocking { db.attendance().insert(row("b1")) }
        assertEquals(ListenableWorker.Result.success(), runWorker())
        // Without a token the worker returns before any request, so no contact time is recorded.
        assertFalse(prefs.contains("last_server_contact_ms"))
        assertEquals(1, pendingCount())
    }

    @Test
    fun refusedUploadLeavesTheRowPending() {
        // The stub never issued "not-issued", so it answers the upload with 401 and stores
        // nothing.
        ApiClient.saveToken(app, "not-issued")
        runBlocking { db.attendance().insert(row("r1")) }
        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertTrue(stub.uploads.isEmpty())
        // The stored count reflects the row still waiting after the refused upload.
        assertEquals(1, prefs.getInt("pending_upload_count", -1))
        assertEquals(1, pendingCount())
    }

    @Test
    fun deleteSentBeforeKeepsUnsentRowsAndARowSentAtTheCutoff() {
        val ids = runBlocking {
            listOf(row("unsent"), row("at-cutoff", 1000), row("before", 999)).forEach { db.attendance().insert(it) }
            // The cutoff is strict: "before" (999) is deleted, "at-cutoff" (1000) stays, and
            // "unsent" (null sentAt) is never deleted.
            db.attendance().deleteSentBefore(1000)
            // Room checks for the main thread on direct queries, and this test runs on it, so the
            // raw read moves to the IO dispatcher.
            withContext(Dispatchers.IO) {
                db.query("SELECT clientSubmissionId FROM attendance_captures ORDER BY 1", null).use { c ->
                    generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
                }
            }
        }
        // ORDER BY 1 sorts by clientSubmissionId, which is why "at-cutoff" comes before "unsent".
        assertEquals(listOf("at-cutoff", "unsent"), ids)
    }
}
