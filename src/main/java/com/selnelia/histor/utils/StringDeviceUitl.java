package com.selnelia.histor.utils;

import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;

/**
 * Texts and checks that depend on the model of the current device.
 */
public class StringDeviceUitl {

    public static String getDeviceModel() {
        HSDeviceBean device = HSDeviceInfo.getCurrentDevice();
        String model = device == null || device.getModel() == null ? "" : device.getModel().toUpperCase();
        if (model.contains("H101")) return "H101";
        if (model.contains("H90")) return "H90";
        if (model.contains("W100")) return "W100";
        return "H100";
    }

    public static boolean isH90Device() {
        return "H90".equals(getDeviceModel());
    }

    public static boolean isH101Device() {
        return "H101".equals(getDeviceModel());
    }

    /** The string resId with the device model put in; argResId (-1: none) is a further argument. */
    public static String getStringByDevice(int resId, int argResId) {
        String text = HSApplication.getContext().getString(resId);
        if (argResId != -1) {
            return String.format(text, getDeviceModel(), HSApplication.getContext().getString(argResId));
        }
        return String.format(text, getDeviceModel());
    }
}
