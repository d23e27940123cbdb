// Stand-in for the EZVIZ camera cloud SDK, overseas edition (com.videogo.openapi.EZGlobalSDK).
package com.videogo.openapi;

import android.app.Application;

public class EZGlobalSDK extends EZOpenSDK {
    private static EZGlobalSDK instance;

    public static boolean initLib(Application application, String appKey) {
        if (instance == null) instance = new EZGlobalSDK();
        return true;
    }

    public static EZGlobalSDK getInstance() {
        return instance;
    }
}
