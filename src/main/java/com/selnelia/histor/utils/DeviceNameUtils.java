package com.selnelia.histor.utils;

import android.content.Context;
import android.text.InputFilter;

import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.socks.library.KLog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Device (and disk) names: length rules, input filter, and reading the current device's name.
 */
public class DeviceNameUtils {
    /** Longest name, counted by getCharlength. */
    public static final int MAX_LENGTH = 32;

    public enum DEVICE_NAME_TIP {
        NAME_OK, NAME_NULL, NAME_LARGE, NAME_SPECAIL
    }

    /** Length with a Chinese character counting 2. */
    public static int getCharlength(String text) {
        int length = 0;
        for (int i = 0; text != null && i < text.length(); i++) {
            length += text.charAt(i) > 0x7f ? 2 : 1;
        }
        return length;
    }

    public static DEVICE_NAME_TIP checkDeviceName(String name, String regex) {
        if (name == null || name.trim().isEmpty()) {
            return DEVICE_NAME_TIP.NAME_NULL;
        }
        if (getCharlength(name) > MAX_LENGTH) {
            return DEVICE_NAME_TIP.NAME_LARGE;
        }
        if (!name.matches(regex)) {
            return DEVICE_NAME_TIP.NAME_SPECAIL;
        }
        return DEVICE_NAME_TIP.NAME_OK;
    }

    /** A name as a one-line label: line breaks and tabs become single spaces, ends trimmed. */
    public static String getSpecialStyleString(String name) {
        return name == null ? "" : name.replaceAll("[\\r\\n\\t]+", " ").trim();
    }

    /** Drops typed characters that the pattern does not allow. */
    public static InputFilter getEditInputFilter(final String regex) {
        return (source, start, end, dest, dstart, dend) -> {
            StringBuilder sb = new StringBuilder();
            for (int i = start; i < end; i++) {
                String c = String.valueOf(source.charAt(i));
                if (c.matches(regex)) {
                    sb.append(c);
                }
            }
            return sb.length() == end - start ? null : sb.toString();
        };
    }

    /** Reads the current device's name from the device, keeps it in the device list and tells home. */
    public static void refreshDeviceName(Context context) {
        final HSDeviceBean device = HSDeviceInfo.getCurrentDevice();
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (device == null || ToolUtils.isEmpty(gateway)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("action", "get_dev_name");
        HSH100OKHttp.getInstance().get(gateway + "/rest/1.1/login", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                String name = response.optString("dev_name");
                HSDeviceBean saved = HSDeviceInfo.getDevice(device.getSn()); // as it is now: other replies may have changed it meanwhile
                if (saved == null || ToolUtils.isEmpty(name)) {
                    return;
                }
                if (!name.equals(saved.getDeviceName())) {
                    saved.setDeviceName(name);
                    HSDeviceInfo.updateDevice(saved);
                    HSDeviceManager.getInstance().updateDeviceName(saved);
                }
                // home shows the name it is told of (a rename elsewhere has already saved it)
                EventBus.getDefault().post(saved);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                KLog.e("DeviceNameUtils", "get_dev_name " + statusCode + " " + errorMsg);
            }
        });
    }
}
