/*
 * Decides whether the current device supports Wi-Fi from the record HSDeviceInfo returns for
 * CURRENT_SN.
 */
package com.selnelia.histor.utils;

import android.content.Context;

import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;

public class PluginUtil {

    private PluginUtil() {

    }

    public static boolean supportWifi(Context context) {
        HSDeviceBean deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        // No record counts as support; with a record, only the exact lowercase "y" does.
        if (deviceBean != null) {
            String wifi = deviceBean.getWifi();
            if ("y".equals(wifi)) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }
}
