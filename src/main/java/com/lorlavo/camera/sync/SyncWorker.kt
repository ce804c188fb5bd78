package com.lorlavo.camera.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.lorlavo.camera.BranchSettings
import com.lorlavo.camera.data.AppDatabase
import com.lorlavo.camera.data.EmployeeEntity
import com.lorlavo.camera.net.ApiClient
import com.lorlavo.camera.net.EmployeeDto
import com.lorlavo.camera.net.LorlaVoApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

/**
 * Background sync. Each run it (1) pulls the latest employee + branch-settings
 * snapshot, then (2) uploads any pending (unsent) captures, (3) purges rows that
 * were sent more than 30 days ago, and (4) records health flags. Any failure
 * leaves the pending rows in place and asks WorkManager to retry.
 */
class SyncWorker(appContext: Context, params: WorkerParameters) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val db = AppDatabase.get(applicationContext)
        val api = ApiClient.api(applicationContext)
        val token = ApiClient.token(applicationContext)
        val uid = ApiClient.deviceUid(applicationContext)

        // A blank token ends the run as success rather than retry, so WorkManager does not keep
        // rescheduling; pending rows stay until a later run has a token.
        if (token.isBlank()) return@withContext Result.success()

        // Rows marked sent before an exception stay sent; only the rest are retried on the next
        // run.
        try {
            // Pending count *before* this cycle — used to decide if it cleared anything.
            val pendingBefore = db.attendance().pendingCount()

            // 1) sync employees + settings
            val sync = api.sync(token, uid)
            // A failed sync keeps the stored employees and settings, and uploads still proceed.
            if (sync.isSuccessful) {
                val body = sync.body()
                BranchSettings.save(applicationContext, body?.settings)
                val entities = (body?.employees ?: emptyList()).map {
                    toEntity(it)
                }
                // A successful response with a null body or no employees leaves this table empty.
                db.employees().clear()
                db.employees().replaceAll(entities)
            }

            // 2) upload pending captures
            uploadPending(db, api, token, uid)

            // 3) purge sent rows older than 30 days
            val cutoff = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30)
            db.attendance().deleteSentBefore(cutoff)

            // 4) health flags in shared preferences
            val pendingAfter = db.attendance().pendingCount()
            // last_upload_ok is false when nothing was pending at the start (pendingBefore 0), and
            // also when captures added during the run are still pending.
            applicationContext.getSharedPreferences("lorlavo", Context.MODE_PRIVATE).edit()
                .putLong("last_server_contact_ms", System.currentTimeMillis())
                .putBoolean("last_upload_ok", pendingBefore > 0 && pendingAfter == 0)
                .putInt("pending_upload_count", pendingAfter).apply()

            Result.success()
        } catch (e: Throwable) {
            // any failure — leave the rows pending and retry later
            Result.retry()
        }
    }
}

/** A synced employee as stored; a null QR code is stored as "". */
internal fun toEntity(employee: EmployeeDto) = EmployeeEntity(
    employee.id,
    employee.employeeCode,
    employee.employeeQrcode ?: "",
    employee.firstName,
    employee.lastName,
    employee.branchId,
)

/**
 * Uploads the pending captures and marks each accepted one sent; returns how many were sent.
 * SyncWorker and MainActivity.submitPendingUploadsNow both run it.
 */
internal suspend fun uploadPending(db: AppDatabase, api: LorlaVoApi, token: String, uid: String): Int {
    var sent = 0
    val pending = db.attendance().pending()
    for (c in pending) {
        val photo = MultipartBody.Part.createFormData(
            "image",
            "${c.clientSubmissionId}.webp",
            c.imageWebp.toRequestBody("image/webp".toMediaType()),
        )
        fun s(v: String) = v.toRequestBody("text/plain".toMediaType())
        val resp = api.uploadAttendance(
            token,
            uid,
            photo,
            s(c.clientSubmissionId),
            s(c.employeeId.toString()),
            s(c.phoneCapturedAt),
            s(c.phoneSystemAt),
            s(c.phoneTimeMode),
            s(c.capturedUtcQr),
            s(c.attendanceType),
            c.overtimeReason.takeIf { it.isNotBlank() }?.let { s(it) },
            c.overtimeApprovedBy.takeIf { it.isNotBlank() }?.let { s(it) },
            // GPS fields are sent only when present.
            c.latitude?.toString()?.let { s(it) },
            c.longitude?.toString()?.let { s(it) },
            c.accuracyMeters?.toString()?.let { s(it) },
        )
        // A non-2xx response or empty body leaves the row pending and moves on to the next
        // capture; only a thrown exception stops the loop.
        if (resp.isSuccessful) {
            val ok = resp.body()
            if (ok != null) {
                db.attendance()
                    .markSent(c.clientSubmissionId, ok.serverId, System.currentTimeMillis())
                sent++
            }
        }
    }
    return sent
}
