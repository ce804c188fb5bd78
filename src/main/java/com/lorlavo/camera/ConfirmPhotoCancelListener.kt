/*
 * Answers a suspended photo confirmation with false when its dialog is cancelled instead of
 * clicked.
 */
package com.lorlavo.camera

import android.content.DialogInterface
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class ConfirmPhotoCancelListener(private val continuation: CancellableContinuation<Boolean>) :
    DialogInterface.OnCancelListener {
    override fun onCancel(dialogInterface: DialogInterface) {
        // Skip when it is already resumed or cancelled, since a second resume throws.
        if (continuation.isActive) {
            continuation.resume(false)
        }
    }
}
