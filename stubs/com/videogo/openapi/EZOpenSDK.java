// Stand-in for the EZVIZ camera cloud SDK (com.videogo.openapi.EZOpenSDK): the camera cloud can't be reached; it keeps the token
// it is given and configures no device.
package com.videogo.openapi;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.hikvision.wifi.configuration.DeviceDiscoveryListener;
import com.videogo.openapi.bean.EZAccessToken;

public class EZOpenSDK {
    public static String API_URL = "";
    public static String WEB_URL = "";

    private static EZOpenSDK instance;
    final EZAccessToken accessToken = new EZAccessToken();

    public static boolean initLib(Application application, String appKey) {
        if (instance == null) instance = new EZOpenSDK();
        return true;
    }

    public static EZOpenSDK getInstance() {
        return instance;
    }

    public EZAccessToken getEZAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken.setAccessToken(token);
    }

    /** Returns false: no device can be configured without the camera cloud. */
    public boolean startConfigWifi(Context context, String ssid, String password, DeviceDiscoveryListener listener) {
        Log.w("EZOpenSDK", "Wi-Fi configuration unavailable");
        return false;
    }

    public void stopConfigWiFi() {
    }
}
