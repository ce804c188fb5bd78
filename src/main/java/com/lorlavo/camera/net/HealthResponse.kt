/*
 * Moshi shape of a health reply: an ok flag and the server's UTC time as text.
 */
package com.lorlavo.camera.net

import com.squareup.moshi.Json

data class HealthResponse(val ok: Boolean, @Json(name = "server_time_utc") val serverTimeUtc: String)
