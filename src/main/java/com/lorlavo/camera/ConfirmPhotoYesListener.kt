/*
 * Positive-button handler that resumes the awaiting confirmation with true, then closes the
 * dialog.
 */
package com.lorlavo.camera

import android.content.DialogInterface
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class ConfirmPhotoYesListener(private val continuation: CancellableContinuation<Boolean>) :
    DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        // The guard skips a second resume, which would throw.
        if (continuation.isActive) {
            continuation.resume(true)
        }
        // Runs even when the continuation had already finished.
        dialogInterface.dismiss()
    }
}
