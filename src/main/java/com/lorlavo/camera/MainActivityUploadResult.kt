/*
 * Sets the upload light from the remaining pending count, green when none are left.
 */
package com.lorlavo.camera

internal fun MainActivity.showUploadResult(pendingAfter: Int, sent: Int) {
    if (pendingAfter == 0) {
        setUploadLed("Uploaded", greenColor)
    } else {
        setUploadLed("$pendingAfter pending", yellowColor)
    }
    // The status text stays as it was when nothing was sent.
    if (sent > 0) {
        status.text = "Uploaded $sent pending attendance."
    }
}
