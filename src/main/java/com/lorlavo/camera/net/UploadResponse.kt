package com.lorlavo.camera.net

import com.squareup.moshi.Json

/** POST `/api/attendance` response with the server-side id of the record. */
data class UploadResponse(
    val status: String,
    @Json(name = "server_id") val serverId: Long,
)
