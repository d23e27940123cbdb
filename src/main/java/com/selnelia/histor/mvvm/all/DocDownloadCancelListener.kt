/*
 * Cancels a document download: sets the view model's cancel flag, cancels HTTP calls tagged
 * "downLoadTag", then dismisses the download dialog.
 */
package com.selnelia.histor.mvvm.all

import android.view.View

import com.selnelia.histor.network.HSOkHttp

class DocDownloadCancelListener(listener: FileItemClickListener):View.OnClickListener {

    var listener = listener
    override fun onClick(v: View?) {
        listener.fragment.viewModel.isCancel = true
        HSOkHttp.getInstance().cancel("downLoadTag")
        listener.fragment.docDownloadDialog?.dismiss()
    }

}
