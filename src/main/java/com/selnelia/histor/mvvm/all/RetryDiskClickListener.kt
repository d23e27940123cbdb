/*
 * On tap, retries by calling getDiskListAndLoadPath on the view model of the observer's fragment.
 */
package com.selnelia.histor.mvvm.all

import android.view.View

class RetryDiskClickListener(listener: FileUIStateObserver<*>): View.OnClickListener{
    var listener = listener

    override fun onClick(v: View?) {
        listener.fragment.viewModel.getDiskListAndLoadPath()
    }

}
