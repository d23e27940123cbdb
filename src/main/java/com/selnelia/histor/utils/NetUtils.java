/*
 * Network helpers: getNetworkStatus reports the type of the active connection, and getAuth ranks a
 * security capabilities string from 0 to 4.
 */
package com.selnelia.histor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    /**
     * Returns the ConnectivityManager type of the active network, such as TYPE_WIFI, or -1 when
     * the context, the service or the active network is missing.
     */
    public static int getNetworkStatus(Context ctx) {
        int networkStatus = -1;
        if (ctx != null) {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                final NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
                if (activeNetworkInfo != null) {
                    networkStatus = activeNetworkInfo.getType();
                }
            }
        }
        return networkStatus;
    }

    public static int getAuth(String capabilities) {
        // The strongest match is checked first because "WPA2" also contains "WPA": "[WPA2-PSK]"
        // gives 3, "[WPA2-EAP]" gives 4, and no match gives 0.
        if (capabilities.contains("Enterprise") || capabilities.contains("EAP"))
            return 4;
        else if (capabilities.contains("WPA2"))
            return 3;
        else if (capabilities.contains("WPA"))
            return 2;
        else if (capabilities.contains("WEP"))
            return 1;
        else if (capabilities.equals(""))
            return 0;
        return 0;
    }
}
