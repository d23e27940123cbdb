/*
 * Reports the phone's network as none, Wi-Fi or mobile from the active NetworkInfo, and combines
 * that with a saved online flag to tell whether device calls can go ahead.
 */
package com.selnelia.histor.h100;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.utils.SharedPreferencesUtil;

/**
 * The phone's network state, as the device-connection code counts it.
 */
public class NetUtils {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** NETWORK_NONE, NETWORK_WIFI or NETWORK_MOBILE (any other connected network). */
    public static int getNetworkStatus(Context context) {
        NetworkInfo info = activeInfo(context);
        // An active network that is still connecting counts as none, as does a null context.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Every connected type other than Wi-Fi, wired included, is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkStatus(context) != NETWORK_NONE;
    }

    public static boolean isWifiNetwork(Context context) {
        return getNetworkStatus(context) == NETWORK_WIFI;
    }

    /**
     * The context is not used; only the global connect mode string decides.
     */
    public static boolean isConnectByZENVIVIO(Context context) {
        return "zenvivio".equals(HSApplication.CONNECT_MODE);
    }

    /** 0: ready; 1: the phone has no network; 2: the device is not connected. */
    public static int isNetworkPrepared(Context context) {
        if (!isNetworkAvailable(context)) {
            return 1;
        }
        // The phone network is checked first, so no network gives 1 whatever the saved flag says;
        // a flag never saved reads as false and gives 2.
        return (boolean) SharedPreferencesUtil.getH100Param(context, "isOnline", false) ? 0 : 2;
    }
}
