/*
 * Handles the reply to a protected-file restore request. A JSONObject with code 0 means success:
 * edit mode ends, the current path reloads and a toast is shown. Code 1 opens a dialog with
 * rename, combined-rename and cancel choices for the conflicting file. Any other code or any
 * non-JSON reply is ignored, and onFail only leaves edit mode.
 */
package com.selnelia.histor.mvvm.all

import com.selnelia.histor.R
import com.selnelia.histor.interfaces.Callback
import com.selnelia.histor.ui.view.CustomDialog
import com.selnelia.histor.utils.ToastUtil

import org.json.JSONObject

class SendProtectRestoreOneFileReqCallback(fragment: HSFileItemsFragment): Callback<Any>{
    var fragment = fragment

    override fun onSuccess(bean: Any) {
        if(bean is JSONObject){
            val code = bean.getInt("code")
            when(code){
                0->{
                    fragment.viewModel.quitEdit()
                    // currentPath is cast to String, so a null value throws here.
                    fragment.viewModel.loadPath(fragment.viewModel.currentPath.value as String)
                    ToastUtil.showShortToast(R.string.protect_file_restore_success)
                }
                // 目标位置已存在同名文件
                1->{
                    val path = bean.getString("path")
                    // The file name is the text after the last slash, so /a/b/c.txt gives c.txt. A
                    // path with no slash gives the whole string, because lastIndexOf returns -1.
                    val lastIndex = path.lastIndexOf("/") + 1
                    val fileName = path.substring(lastIndex)

                    val dialogBuilder = CustomDialog.Builder(fragment.activity)
                    dialogBuilder.setMessage(String.format(fragment.requireActivity().getString(R.string.protect_file_restore_tip),"",fileName))
                        .setCancleAble(true)
                        .setCancelListener(ProtectRestoreCancelListener)
                        .setNegativeButton(fragment.requireActivity().getString(R.string.protect_file_restore_rename_combin),ProtectRestoreRenameCombinListener(this))
                        .setPositiveButton(R.string.rename,ProtectRestoreRenameListener(this,fileName,path))

                    dialogBuilder.create().show()
                }
            }
        }
    }

    override fun onFail() {
        fragment.viewModel.quitEdit()
    }
}
