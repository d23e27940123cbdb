/*
 * Keeps a W100 device signed in and configured over its HTTP API at the stored gateway, and
 * answers firmware-version and reachability questions. Sign-in posts the device's random code and
 * stores the returned token in shared preferences, and later requests such as set_time and
 * get_sys_info read it back from there. responseFailureProc turns a -1004 code into a fresh
 * sign-in with the stored code. The version checks compare against the firmware that
 * getFirmwareVersion stored, so they report false until it has answered. Reachability probes run
 * on a new thread and post 1 or 0 to a handler, for example a PingIPHandler.
 */
package com.selnelia.histor.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.socks.library.KLog;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * W100 device helpers: firmware version checks, login on a direct link, time, reachability.
 */
public class HSW100Util {
    private static final String TAG = "HSW100Util";
    /** Firmware from which the W100 has the newer API. */
    private static final String NEW_VERSION = "V1.0.5";

    /**
     * Receives the result of one reachability probe.
     */
    public interface PingIPInterface {
        void handleResult(boolean isReachable);
    }

    /** Brings a reachability result back to the main thread. */
    public static class PingIPHandler extends Handler {
        /**
         * Held weakly so that a queued result does not keep a finished listener alive; results
         * that arrive after the listener is collected are dropped.
         */
        private final WeakReference<PingIPInterface> target;

        public PingIPHandler(PingIPInterface target) {
            // The main looper makes handleMessage run on the UI thread, whichever thread built the
            // handler.
            super(Looper.getMainLooper());
            this.target = new WeakReference<>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            PingIPInterface t = target.get();
            if (t != null) {
                // what == 1 means reachable, matching what isHIpReachable sends; any other value
                // counts as unreachable.
                t.handleResult(msg.what == 1);
            }
        }
    }

    /** What the app does about a failed W100 request. */
    public static void responseFailureProc(Context context, int code) {
        // Without a message, only the log line differs.
        responseFailureProc(context, code, null);
    }

    public static void responseFailureProc(Context context, int code, String msg) {
        KLog.e(TAG, "w100 failure " + code + " " + msg);
        switch (code) {
            case -1100:
                ToastUtil.showShortToast(context.getString(R.string.h100_not_activated));
                break;
            case -1004:
                // token expired: sign in again with the stored code
                String randomCode = SharedPreferencesUtil.getParam(context, "randomCode", "");
                // Without a stored code there is nothing to sign in with, so the failure is only
                // logged.
                if (!ToolUtils.isEmpty(randomCode)) {
                    userLogin(context, randomCode);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Base URL of the device, saved as saveGateway; an empty string if none was stored.
     */
    private static String gateway(Context context) {
        return SharedPreferencesUtil.getParam(context, "saveGateway", "");
    }

    /**
     * Written by login when a sign-in succeeds.
     */
    private static String token(Context context) {
        return SharedPreferencesUtil.getParam(context, "w100AccessToken", "");
    }

    /**
     * Written by getFirmwareVersion; empty until that request has succeeded.
     */
    private static String getFirmware(Context context) {
        return SharedPreferencesUtil.getParam(context, "firmwareVersion", "");
    }

    public static boolean isNewVersion(Context context) {
        return isNewW100Version(context, NEW_VERSION);
    }

    /** The W100's firmware is this version or later. */
    public static boolean isNewW100Version(Context context, String version) {
        String current = getFirmware(context);
        // An empty firmware string gives false rather than comparing as 0.
        return !ToolUtils.isEmpty(current) && compareVersion(current, version) >= 0;
    }

    public static boolean isCheckNewVersion(Context context, String version) {
        return isNewW100Version(context, version);
    }

    /** Compares versions like V1.0.5 or 1.2.3_20200101 part by part: negative, 0 or positive. */
    public static int compareVersion(String v1, String v2) {
        // Everything except digits, dots and underscores is dropped, then the rest is split. For
        // example, "V1.0.5" gives [1,0,5] and "V1.0.10" gives [1,0,10], so the third part (5 < 10)
        // returns -1.
        String[] a = v1.replaceAll("[^0-9._]", "").split("[._]");
        String[] b = v2.replaceAll("[^0-9._]", "").split("[._]");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Missing or empty parts count as 0, so "1.0" equals "1.0.0".
            long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0;
            long y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    /** Offset of the phone's time zone from GMT, in whole hours. */
    public static int getCurrentTimeZone() {
        // The raw offset ignores daylight saving, and integer division truncates: +5:30 (19800000
        // ms) gives 5, and -3:30 gives -3.
        return TimeZone.getDefault().getRawOffset() / 3600000;
    }

    /**
     * Shared by sign-in and root creation; only the action differs, and the random code travels in
     * the JSON body.
     */
    private static void login(final Context context, String action, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("mode", "1");
        JSONObject body = new JSONObject();
        try {
            body.put("random_code", code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HSH100OKHttp.getInstance().post(context, gateway(context) + "/rest/1.1/login", params, body.toString(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // Tries the key "access_token code" first and falls back to "access_token"; the
                // result is empty when neither is present.
                String token = response.optString("access_token code", response.optString("access_token"));
                // With no token nothing is written, so the previous token and login flag stay.
                if (!ToolUtils.isEmpty(token)) {
                    SharedPreferencesUtil.setParam(context, "w100AccessToken", token);
                    SharedPreferencesUtil.setParam(context, "isLogin", true);
                    // Only the create_root action marks the admin account as created.
                    if ("create_root".equals(action)) {
                        SharedPreferencesUtil.setParam(context, "adminCreated", true);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // The caller gets no callback either way; a failure is only logged.
                KLog.e(TAG, action + " failed: " + statusCode + " " + errorMsg);
            }
        });
    }

    /**
     * Also run by responseFailureProc to recover from an expired token.
     */
    public static void userLogin(Context context, String randomCode) {
        login(context, "login", randomCode);
    }

    /** First sign-in of the owner: creates the admin account from the device's code. */
    public static void createRoot(Context context, String randomCode) {
        login(context, "create_root", randomCode);
    }

    /** Gives the W100 the phone's time. */
    public static void setSystemTime(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", token(context));
        params.put("action", "set_time");
        // Seconds since the epoch, sent with the zone in whole hours from getCurrentTimeZone.
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("time_zone", String.valueOf(getCurrentTimeZone()));
        // set_time goes to /rest/1.1/config, while get_sys_info uses /rest/1.0/config.
        HSH100OKHttp.getInstance().get(gateway(context) + "/rest/1.1/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.d(TAG, "set_time " + response);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                KLog.e(TAG, "set_time failed: " + statusCode + " " + errorMsg);
            }
        });
    }

    /** Reads the W100's firmware version into the "firmwareVersion" setting. */
    public static void getFirmwareVersion() {
        // Uses the application context, so it can be called without a screen and the callback
        // holds no activity.
        final Context context = HSApplication.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("access_token", token(context));
        params.put("action", "get_sys_info");
        HSH100OKHttp.getInstance().get(gateway(context) + "/rest/1.0/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                String version = response.optString("version");
                // An empty version in the reply keeps the previously stored one.
                if (!ToolUtils.isEmpty(version)) {
                    SharedPreferencesUtil.setParam(context, "firmwareVersion", version);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                KLog.e(TAG, "get_sys_info failed: " + statusCode + " " + errorMsg);
            }
        });
    }

    /** The SSID of the W100 with this serial number among the Wi-Fi scan results, or null. */
    public static String getW100Ssid(Context context, String serialNum) {
        // getScanResults returns the latest scan; no new scan is started here.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = wm == null ? null : wm.getScanResults();
        // No scan results or an empty serial number gives null.
        if (results == null || ToolUtils.isEmpty(serialNum)) {
            return null;
        }
        for (ScanResult r : results) {
            // The first SSID containing the serial number wins, in the order the scan listed them.
            if (r.SSID != null && r.SSID.contains(serialNum)) {
                return r.SSID;
            }
        }
        return null;
    }

    /**
     * Returns a single SSID, the same as getW100Ssid.
     */
    public static String getSsidList(Context context, String serialNum) {
        return getW100Ssid(context, serialNum);
    }

    public static boolean isIpReachable(String ip, int timeout) {
        try {
            // isReachable blocks for up to timeout ms, so it must stay off the main thread; an
            // unknown host or any error counts as unreachable.
            return InetAddress.getByName(ip).isReachable(timeout);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isIpReachable(String ip) {
        // Uses a default timeout of 1000 ms.
        return isIpReachable(ip, 1000);
    }

    /** Checks reachability off the main thread; the handler gets what = 1 when reachable. */
    public static void isHIpReachable(final String ip, final int timeout, final Handler handler) {
        // Starts a new thread per call; the handler's looper decides which thread handles the 1 or
        // 0.
        new Thread(() -> handler.sendEmptyMessage(isIpReachable(ip, timeout) ? 1 : 0)).start();
    }
}
