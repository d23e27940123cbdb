/*
 * Handles a tap on the current-path view by reloading the listing, fetching the disk list first
 * when no path is set.
 */
package com.selnelia.histor.mvvm.all

import android.view.View

class CurrentPathClickListener(listener: FileUIStateObserver<*>): View.OnClickListener {
    var listener = listener
    override fun onClick(v: View?) {
        if (listener.fragment.viewModel.currentPath.value.isNullOrEmpty()) {
            listener.fragment.viewModel.getDiskListAndLoadPath()
        } else {
            listener.fragment.viewModel.loadPath()
        }
    }

}
