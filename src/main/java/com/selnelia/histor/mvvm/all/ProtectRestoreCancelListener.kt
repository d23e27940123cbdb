/*
 * Cancel listener that only dismisses its dialog, which must be non-null.
 */
package com.selnelia.histor.mvvm.all

import android.content.DialogInterface

internal object ProtectRestoreCancelListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        dialog!!.dismiss()
    }
}
