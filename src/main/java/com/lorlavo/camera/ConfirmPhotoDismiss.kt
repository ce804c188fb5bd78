/*
 * Callback that dismisses the confirmation dialog, ignoring the optional cause it receives.
 */
package com.lorlavo.camera

import androidx.appcompat.app.AlertDialog

internal class ConfirmPhotoDismiss(private val dialog: AlertDialog) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        dialog.dismiss()
    }
}
