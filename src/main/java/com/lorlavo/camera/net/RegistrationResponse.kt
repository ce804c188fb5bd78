/*
 * Carries the reply to device registration; token and phone may be null.
 */
package com.lorlavo.camera.net

data class RegistrationResponse(
    val status: String,
    val message: String,
    val token: String? = null,
    val phone: PhoneDto? = null,
)
