/*
 * Turns the upload light yellow and shows a status message while pending attendance uploads.
 */
package com.lorlavo.camera

internal fun MainActivity.showUploadingStatus() {
    setUploadLed("Uploading...", yellowColor)
    status.text = "Uploading pending attendance..."
}
