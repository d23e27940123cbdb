/*
 * Static helpers over HSDeviceDAO that look devices up by serial number or device name. They also
 * keep the serial of the current device in CURRENT_SN, which is loaded from the persisted
 * "currentSN" preference.
 */
package com.selnelia.histor.login.deviceinfo;

import android.text.TextUtils;

import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.utils.BdPanUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import java.util.List;

public class HSDeviceInfo {

    /**
     * Read once when the class loads, and empty if nothing has been saved yet.
     */
    public static String CURRENT_SN = SharedPreferencesUtil.getPersistentData(HSApplication.getInstance()
            , "currentSN", "");
    /**
     * A single mutable bean shared by every caller through this static field.
     */
    public static HSDeviceBean ADDING_DEVICE = new HSDeviceBean();


    public static List<HSDeviceBean> getDevicesList() {
        return HSDeviceDAO.getInstance().queryAll();
    }

    public static HSDeviceBean getDevice(String sn) {
        return HSDeviceDAO.getInstance().queryOne("sn=?", new String[]{sn});
    }

    public static HSDeviceBean getDeviceName(String deviceName) {
        return HSDeviceDAO.getInstance().queryOne("deviceName=?", new String[]{deviceName});
    }

    public static HSDeviceBean getCurrentDevice() {
        // When the cache is empty the preference is read again, so a serial saved after class load
        // is still picked up.
        if (TextUtils.isEmpty(CURRENT_SN)) CURRENT_SN = SharedPreferencesUtil.getPersistentData(HSApplication.getInstance()
                , "currentSN", "");
        return getDevice(CURRENT_SN);
    }

    public static void replaceDevice(HSDeviceBean bean) {
        // Beans without a serial or model are ignored silently. Otherwise the row is replaced, and
        // then the web view cache is cleared.
        if (HSDeviceBean.isEmpty(bean)) return;
        HSDeviceDAO.getInstance().replace(bean);
        onDeviceAdded(bean);
    }

    private static void onDeviceAdded(HSDeviceBean bean) {
        BdPanUtil.clearWebViewCache();
    }

    public static void updateDevice(HSDeviceBean bean) {
        if (HSDeviceBean.isEmpty(bean)) return;
        // Rewrites all 24 persisted columns of the row whose sn matches, and leaves other rows
        // untouched.
        HSDeviceDAO.getInstance().update(HSDeviceBean.buildContentValues(bean), "sn=?",
                new String[]{bean.getSn()});
    }

    public static void deleteDevice(String sn) {
        HSDeviceDAO.getInstance().delete("sn=?", new String[]{sn});
    }

    public static void deleteCurrentDevice() {
        // Uses the cached serial without re-reading the preference, unlike getCurrentDevice.
        deleteDevice(CURRENT_SN);
    }

    public static void clearDevices() {
        HSDeviceDAO.getInstance().deleteAll();
    }

}
