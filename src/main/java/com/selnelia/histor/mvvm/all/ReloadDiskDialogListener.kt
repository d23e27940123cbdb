/*
 * Dialog button handler that calls getDiskListAndLoadPath, dismisses the dialog and clears
 * DialogUtil.unReactiveDialog.
 */
package com.selnelia.histor.mvvm.all

import android.content.DialogInterface

import com.selnelia.histor.utils.DialogUtil

class ReloadDiskDialogListener(listener: FileUIStateObserver<*>): DialogInterface.OnClickListener {

    var listener = listener

    override fun onClick(dialog: DialogInterface?, which: Int) {
        listener.fragment.viewModel.getDiskListAndLoadPath()
        dialog?.dismiss()
        // Clearing this static field drops DialogUtil's reference to the dialog just dismissed.
        DialogUtil.unReactiveDialog = null
    }


}
