package com.selnelia.histor.mvvm.all

/*
 * The observer and the click and dialog listeners of this package name each other by shorter
 * names than the classes carry; these aliases join the two.
 */
typealias ReloadListener = CurrentPathClickListener
typealias RetryDetectListener = RetryDiskClickListener
typealias UploadListener = UploadClickListener
typealias LoginListener = LoginClickListener
typealias NoExternalPermissionListener = ReloadDiskDialogListener
typealias ProtectRestoreOneFileCallback = SendProtectRestoreOneFileReqCallback
internal typealias ProtectRestoreRenameCombinListener = ProtectRestoreRunListener

/** Closes a restore prompt that the user cancels. */
internal class RestoreCancelListener(val callback: FileErrorStatusCallback) : android.content.DialogInterface.OnCancelListener {
    override fun onCancel(dialog: android.content.DialogInterface?) {
        dialog?.dismiss()
    }
}
