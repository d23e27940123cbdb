/*
 * A stateless dialog button handler that only dismisses its dialog.
 */
package com.selnelia.histor.mvvm.all

import android.content.DialogInterface

object ShareCancelDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
