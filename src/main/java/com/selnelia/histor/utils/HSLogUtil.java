/*
 * Writes error messages to the log under the shared tag HSHttp, with any throwable's string form
 * appended.
 */
package com.selnelia.histor.utils;

import com.socks.library.KLog;

public class HSLogUtil {
    private static final String TAG = "HSHttp";

    public static void e(String msg) {
        KLog.e(TAG, msg);
    }

    public static void e(String msg, Throwable e) {
        KLog.e(TAG, msg + " " + e);
    }
}
