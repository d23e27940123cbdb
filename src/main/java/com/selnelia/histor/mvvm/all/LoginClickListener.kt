/*
 * Starts HSLoginV3Activity with type INPUT_PASSWORD from the observer's fragment, after first
 * recording the current device in HSDeviceInfo.ADDING_DEVICE.
 */
package com.selnelia.histor.mvvm.all

import android.content.Intent
import android.view.View

import com.selnelia.histor.login.HSLoginV3Activity
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo

class LoginClickListener(listener: FileUIStateObserver<*>): View.OnClickListener {
    var listener = listener
    override fun onClick(v: View?) {
        val intent = Intent(listener.fragment.activity, HSLoginV3Activity::class.java)
        intent.putExtra("type", HSLoginV3Activity.ShareState.INPUT_PASSWORD)
        // ADDING_DEVICE is set before startActivity, so it is already in place when the login
        // screen starts.
        HSDeviceInfo.ADDING_DEVICE = HSDeviceInfo.getCurrentDevice();
        listener.fragment.startActivity(intent)
    }
}
