/*
 * Flushes pending uploads and queues a sync, then refreshes names or checks the server.
 */
package com.lorlavo.camera

import android.view.View

internal suspend fun MainActivity.syncOnBuildUi() {
    submitPendingUploadsNow()
    enqueueSync()
    if (namesPanel.visibility == View.VISIBLE) refreshEmployees(true) else testServerConnection()
}
