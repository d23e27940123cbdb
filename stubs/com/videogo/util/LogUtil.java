// Stand-in for the EZVIZ camera cloud SDK (com.videogo.util.LogUtil).
package com.videogo.util;

import android.util.Log;

public class LogUtil {
    public static void infoLog(String tag, String msg) {
        Log.i(tag, msg);
    }
}
