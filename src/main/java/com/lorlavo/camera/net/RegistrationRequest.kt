package com.lorlavo.camera.net

import com.squareup.moshi.Json

/**
 * Device registration body; JSON field names are snake_case.
 */
data class RegistrationRequest(
    @Json(name = "device_uid") val deviceUid: String,
    val name: String,
    @Json(name = "product_name") val productName: String,
    @Json(name = "model_name") val modelName: String,
    val manufacturer: String,
    val brand: String,
    @Json(name = "device_name") val deviceName: String,
    @Json(name = "serial_number") val serialNumber: String,
    val latitude: Double,
    val longitude: Double,
    @Json(name = "accuracy_meters") val accuracyMeters: Float?,
)
