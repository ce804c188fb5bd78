/*
 * Tells the user GPS is needed and re-enables capture so they can retry.
 */
package com.lorlavo.camera

internal fun MainActivity.showGpsRequiredStatus() {
    status.text = "GPS is required for this branch. Turn on GPS, then try again."
    captureButton.isEnabled = true
}
