/*
 * On tap, forwards to the uploadClicked method of the observed fragment.
 */
package com.selnelia.histor.mvvm.all

import android.view.View

class UploadClickListener(listener: FileUIStateObserver<*>): View.OnClickListener {
    var listener = listener
    override fun onClick(v: View?) {
        listener.fragment.uploadClicked()
    }
}
