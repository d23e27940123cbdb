/*
 * Reacts to a JSON status reply by showing a dialog chosen by its file_status code, using the
 * builder kept in fragment.restoreDialog. Codes 101 to 106 report limited space on a disk named
 * from the source or dest path. Codes 107 and 108 offer a merge request for dest or a rename. The
 * builder is shared with the fragment, and each button handler sets it back to null after
 * dismissing, so the next reply starts a fresh builder. A failed call only leaves edit mode.
 */
package com.selnelia.histor.mvvm.all

import android.content.DialogInterface
import com.selnelia.histor.R
import com.selnelia.histor.bean.HSFileItemForOperation
import com.selnelia.histor.interfaces.Callback
import com.selnelia.histor.mvvm.base.geneateHSFileItemForOperation
import com.selnelia.histor.ui.view.CustomDialog
import com.selnelia.histor.utils.StringUtil
import com.selnelia.histor.utils.ToolUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * The fragment supplies the shared dialog builder, its view model and renameClicked;
 * hsFileItemForOperation is the item the rename button uses for code 107.
 */
internal class FileErrorStatusCallback(
    private val fragment: HSFileItemsFragment,
    private val hsFileItemForOperation: HSFileItemForOperation
) : Callback<Any> {

    /**
     * Any bean that is not a JSONObject is ignored, and a missing or mistyped key throws
     * JSONException before any dialog is built.
     */
    override fun onSuccess(bean: Any) {
        if (bean is JSONObject) {
            try {
                val file_status: Int = bean.getInt("file_status")
                val source: String = bean.getString("source")
                val dest: String = bean.getString("dest")

                // A builder still held from an earlier reply is reused rather than replaced, so
                // its setters overwrite that builder's earlier message and buttons.
                if (fragment.restoreDialog == null) {
                    fragment.restoreDialog = CustomDialog.Builder(fragment.activity)
                }
                // The cancel listener and cancelability are set again on every reply, including a
                // reused builder.
                fragment.restoreDialog!!.setCancelListener(RestoreCancelListener(this))
                fragment.restoreDialog!!.setCancleAble(true)
                // Stays at this initial value when neither path contains the disk marker of the
                // matched case, and the message is then formatted with it.
                var disk_name = ""
                when (file_status) {
                    // Limited space on disk_a
                    101, 103, 105 -> {
                        // Dest is checked after source, so when both paths contain disk_a the name
                        // taken from dest wins.
                        if (source.contains("disk_a")) {
                            disk_name = StringUtil.getDiskNameWithoutNas(source)
                        }
                        if (dest.contains("disk_a")) {
                            disk_name = StringUtil.getDiskNameWithoutNas(dest)
                        }
                        fragment.restoreDialog!!.setMessage(
                            String.format(
                                fragment.requireActivity().getString(R.string.some_space_limited),
                                disk_name
                            )
                        )
                        // The confirm button only closes the dialog and clears the shared builder.
                        fragment.restoreDialog!!.setPositiveButton(fragment.requireActivity().getString(R.string.confirm),
                            DialogInterface.OnClickListener { dialog, which ->
                                dialog.dismiss()
                                fragment.restoreDialog = null
                            })

                        // The dialog is shown only in the matched branches; any other status code
                        // shows nothing.
                        fragment.restoreDialog!!.create().show()
                    }
                    // Limited space on disk_b
                    102, 104, 106 -> {
                        // Same order as the disk_a case: a dest containing disk_b overrides a name
                        // taken from source.
                        if (source.contains("disk_b")) {
                            disk_name = StringUtil.getDiskNameWithoutNas(source)
                        }
                        if (dest.contains("disk_b")) {
                            disk_name = StringUtil.getDiskNameWithoutNas(dest)
                        }
                        fragment.restoreDialog!!.setMessage(
                            String.format(
                                fragment.requireActivity().getString(R.string.some_space_limited),
                                disk_name
                            )
                        )
                        fragment.restoreDialog!!.setPositiveButton(fragment.requireActivity().getString(R.string.confirm),
                                DialogInterface.OnClickListener { dialog, which ->
                                    dialog.dismiss()
                                    fragment.restoreDialog = null
                                })
                        fragment.restoreDialog!!.create().show()
                    }
                    // Restore conflict: merge into dest or rename the selected item
                    107 -> {
                        // The last path segment is the text after the final slash, for example
                        // "/x/y/a.txt" gives "a.txt"; a path with no slash gives lastIndexOf -1,
                        // so the whole string is used.
                        fragment.restoreDialog!!.setMessage(
                            String.format(
                                fragment.requireActivity().getString(R.string.protect_file_restore_tip),
                                "1",
                                source.substring(source.lastIndexOf("/") + 1)
                            )
                        )
                        // The merge request for dest is posted through ToolUtils.runOnUiThread,
                        // while the dialog is dismissed and cleared at once in the handler.
                        fragment.restoreDialog!!.setNegativeButton(
                            fragment.requireActivity().getString(R.string.protect_file_restore_rename_combin),
                            DialogInterface.OnClickListener { dialog, which ->
                                ToolUtils.runOnUiThread {
                                    val filePath: String = dest
                                    fragment.viewModel.sendProtectMergeFileReq(filePath)
                                }
                                dialog.dismiss()
                                fragment.restoreDialog = null
                            })
                        // Renames the item passed to this callback's constructor rather than one
                        // built from the current selection.
                        fragment.restoreDialog!!.setPositiveButton(
                                R.string.rename,
                                DialogInterface.OnClickListener { dialog, which ->
                                    fragment.renameClicked(hsFileItemForOperation)
                                    dialog.dismiss()
                                    fragment.restoreDialog = null
                                })
                        fragment.restoreDialog!!.create().show()
                    }
                    // Restore conflict: merge into dest or rename using the source path
                    108 -> {
                        // Differs from 107 in the "2" format argument and in the rename path,
                        // which rebuilds the item from the selection.
                        fragment.restoreDialog!!.setMessage(
                            String.format(
                                fragment.requireActivity().getString(R.string.protect_file_restore_tip),
                                "2",
                                source.substring(source.lastIndexOf("/") + 1)
                            )
                        )
                        fragment.restoreDialog!!.setNegativeButton(
                            fragment.requireActivity().getString(R.string.protect_file_restore_rename_combin),
                            DialogInterface.OnClickListener { mDialog, which ->
                                ToolUtils.runOnUiThread {
                                    fragment.viewModel.sendProtectMergeFileReq(dest)
                                }
                                mDialog.dismiss()
                                fragment.restoreDialog = null
                            })
                        fragment.restoreDialog!!.setPositiveButton(
                                R.string.rename,
                                DialogInterface.OnClickListener { mDialog, which ->
                                    mDialog.dismiss()
                                    // Reads selectFileItems[0], so at least one item must be
                                    // selected, and this local shadows the constructor's item.
                                    val hsFileItemForOperation =
                                        geneateHSFileItemForOperation(
                                            fragment.viewModel.selectFileItems[0]
                                        )
                                    // The copied item takes the last segment of source as its name
                                    // and source as its path before the rename runs.
                                    val fileItem = hsFileItemForOperation.fileItem
                                    val newName: String =
                                        source.substring(source.lastIndexOf("/") + 1)
                                    fileItem.fileName = newName
                                    fileItem.double_backup_status = 0
                                    fileItem.filePath = source
                                    fragment.renameClicked(hsFileItemForOperation)
                                    fragment.restoreDialog = null
                                })
                        fragment.restoreDialog!!.create().show()
                    }
                    else -> {
                    }
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * On failure no dialog is shown; the view model only leaves edit mode.
     */
    override fun onFail() {
        fragment.viewModel.quitEdit()
    }
}
