/*
 * Click listener that sends a merge request for the path of the first selected item, then
 * dismisses the dialog.
 */
package com.selnelia.histor.mvvm.all

import android.content.DialogInterface
import com.selnelia.histor.utils.ToolUtils

internal class ProtectRestoreRunListener(val callback: ProtectRestoreOneFileCallback) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The request is posted through ToolUtils.runOnUiThread, while dismissal happens directly
        // in onClick.
        ToolUtils.runOnUiThread {
            //真正执行
            callback.fragment.viewModel.sendProtectMergeFileReq(
                callback.fragment.viewModel.selectFileItems[0].getFileItem().filePath
            )
        }
        dialog!!.dismiss()
    }

}
