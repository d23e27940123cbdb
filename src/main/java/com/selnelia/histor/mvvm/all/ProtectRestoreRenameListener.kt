/*
 * Click listener that renames the first selected item, first setting the supplied file name and
 * tempPath on a freshly built item and clearing double_backup_status, reaching the fragment
 * through the callback.
 */
package com.selnelia.histor.mvvm.all

import android.content.DialogInterface
import com.selnelia.histor.mvvm.base.geneateHSFileItemForOperation

internal class ProtectRestoreRenameListener(
    private val callback: ProtectRestoreOneFileCallback,
    private val fileName: String,
    private val tempPath: String
) : DialogInterface.OnClickListener {
    /**
     * Needs at least one selected item; the rename starts before the dialog is dismissed.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val hsFileItemForOperation =
            geneateHSFileItemForOperation(callback.fragment.viewModel.selectFileItems[0])
        val fileItem = hsFileItemForOperation.fileItem
        fileItem.fileName = fileName
        fileItem.double_backup_status = 0
        fileItem.filePath = tempPath
        callback.fragment.renameClicked(hsFileItemForOperation)
        dialog!!.dismiss()
    }

}
