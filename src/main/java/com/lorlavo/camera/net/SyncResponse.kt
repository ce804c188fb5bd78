package com.lorlavo.camera.net

import com.squareup.moshi.Json

/** GET `/api/sync` body — employees plus current branch settings. */
data class SyncResponse(
    val phone: PhoneDto,
    @Json(name = "server_time_utc") val serverTimeUtc: String,
    val settings: BranchSettingsDto? = null,
    val employees: List<EmployeeDto>,
)
