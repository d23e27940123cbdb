// Stand-in for the relay library's log (com.zenvivio.Log.LogObject): writes to android.util.Log while ORBConnectObject.LogOut is set.
package com.zenvivio.Log;

import android.util.Log;

import com.zenvivio.m2m.ORBConnectObject;

public class LogObject {
    private static final String TAG = "M2MLog";

    public static void L(String msg) {
        if (ORBConnectObject.LogOut) Log.i(TAG, String.valueOf(msg));
    }

    public static void L(String sid, String msg) {
        if (ORBConnectObject.LogOut) Log.i(TAG, "[" + sid + "] " + msg);
    }

    public static void L(String format, Object... args) {
        if (ORBConnectObject.LogOut) Log.i(TAG, String.format(format, args));
    }

    /** Logs a failed relay HTTP call; the token is never written out. */
    public static void HttpConnectInfo(String api, String nodeToken, String account, String appToken, String message) {
        if (ORBConnectObject.LogOut) {
            Log.w(TAG, "http " + api + " account " + account + " token " + (nodeToken == null ? "null" : "****") + " : " + message);
        }
    }
}
