/*
 * Wire shape of a phone record, where branch_id may be null.
 */
package com.lorlavo.camera.net

import com.squareup.moshi.Json

data class PhoneDto(
    val id: Long,
    val name: String,
    @Json(name = "device_uid") val deviceUid: String,
    @Json(name = "branch_id") val branchId: Long?,
)
