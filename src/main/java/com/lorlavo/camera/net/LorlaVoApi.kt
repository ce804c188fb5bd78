package com.lorlavo.camera.net

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * Retrofit surface for the LorlaVo API. Paths are relative to the configured base URL.
 *
 * `sync` and `uploadAttendance` carry device auth via the `X-Device-Token` + `X-Device-Uid`
 * headers; `register` sends none.
 */
interface LorlaVoApi {

    /** GET /api/health — liveness probe. */
    @GET("api/health")
    suspend fun health(): Response<HealthResponse>

    /**
     * POST /api/register — device enrollment. Sends no auth headers.
     */
    @POST("api/register")
    suspend fun register(@Body request: RegistrationRequest): Response<RegistrationResponse>

    /**
     * GET /api/sync — re-sync the employee/settings list from the server.
     */
    @GET("api/sync")
    suspend fun sync(
        @Header("X-Device-Token") token: String,
        @Header("X-Device-Uid") deviceUid: String,
    ): Response<SyncResponse>

    /**
     * POST /api/attendance — multipart upload. A null part (blank overtime field, absent GPS
     * value) is left out.
     */
    @Multipart
    @POST("api/attendance")
    suspend fun uploadAttendance(
        @Header("X-Device-Token") token: String,
        @Header("X-Device-Uid") deviceUid: String,
        @Part image: MultipartBody.Part,
        @Part("client_submission_id") clientSubmissionId: RequestBody,
        @Part("employee_id") employeeId: RequestBody,
        @Part("phone_captured_at") phoneCapturedAt: RequestBody,
        @Part("phone_system_at") phoneSystemAt: RequestBody,
        @Part("phone_time_mode") phoneTimeMode: RequestBody,
        @Part("captured_utc_qr") capturedUtcQr: RequestBody,
        @Part("attendance_type") attendanceType: RequestBody,
        @Part("overtime_reason") overtimeReason: RequestBody?,
        @Part("overtime_approved_by") overtimeApprovedBy: RequestBody?,
        @Part("latitude") latitude: RequestBody?,
        @Part("longitude") longitude: RequestBody?,
        @Part("accuracy_meters") accuracyMeters: RequestBody?,
    ): Response<UploadResponse>
}
