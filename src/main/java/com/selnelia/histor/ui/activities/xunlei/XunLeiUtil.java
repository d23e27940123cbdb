/*
 * Sends configuration and token requests to the device's HTTP save gateway, and maps gateway error
 * codes to short toasts. Each request method first reads the gateway address and the access token.
 * When either is empty, it returns without sending anything and without calling the handler. The
 * two setting calls post a JSON body with action set_config; the two reading calls send a GET with
 * access_token and the action in the query string.
 */
package com.selnelia.histor.ui.activities.xunlei;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.google.gson.Gson;
import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.util.HashMap;
import java.util.Map;

public class XunLeiUtil {
    public static final int CODE_OK = 0;
    public static final int CODE_NO_DISK_ERROR = -2001;//正常磁盘库有磁盘，但是没有符合条件的
    public static final int CODE_NO_CONFIGURATION_FILE = -4160;//没有配置文件
    public static final int CODE_FAIL_START_THUNDER = -4161;//迅雷开启失败
    public static final int CODE_NO_ENOUGH_DISK_SPACE = -4162;//保存路径磁盘没有足够的空间
    public static final int CODE_FAIL_GET_TOKEN = -4163;//获取迅雷的token失败
    public static final int CODE_OPERATION_FAIL = -1;//操作失败

    public static void clearWebViewCache(){
        // Removes every cookie in the app's WebView cookie store, not only those of one page;
        // cached page data is not touched.
        CookieManager.getInstance().removeAllCookie();
    }
    /**
     * 提交迅雷
     * @param context
     * @param handler
     */
    public static void tdStart(Context context, String path, int availableDiskSpace, JsonResponseHandler handler){
        String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(saveGateway) || TextUtils.isEmpty(ToolUtils.getH100Token())) {
            return;
        }

        Map<String, Object> par = new HashMap<>();
        // The token and the action travel in the query parameter map, while the settings go in the
        // JSON body.
        par.put("access_token", ToolUtils.getH100Token());
        par.put("action", "set_config");

        Map<String, Object> params = new HashMap<>();
        params.put("td_path", path);
        // The disk limit is sent as a string, so 100 becomes "100".
        params.put("MaxDiskUsageGB", "" + availableDiskSpace);

        Gson gson = new Gson();
        String json = gson.toJson(params);
        // The gateway address plus the same endpoint path serves all four request methods; the
        // handler receives the response.
        HSH100OKHttp.getInstance().post(context, saveGateway + "/rest/1.1/thunder", par, json, handler);
    }

    /**
     * Sends the same request as tdStart with an extra onlyVerify field, also as a string, so 1
     * becomes "1".
     */
    public static void setConfig(Context context, String path, int availableDiskSpace, int onlyVerify, JsonResponseHandler handler){
        String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(saveGateway) || TextUtils.isEmpty(ToolUtils.getH100Token())) {
            return;
        }

        Map<String, Object> par = new HashMap<>();
        par.put("access_token", ToolUtils.getH100Token());
        par.put("action", "set_config");

        Map<String, Object> params = new HashMap<>();
        params.put("td_path", path);
        params.put("MaxDiskUsageGB", "" + availableDiskSpace);
        params.put("onlyVerify", "" + onlyVerify);

        Gson gson = new Gson();
        String json = gson.toJson(params);
        HSH100OKHttp.getInstance().post(context, saveGateway + "/rest/1.1/thunder", par, json, handler);
    }

    public static void getConfig(Context context, JsonResponseHandler handler){
        String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(saveGateway) || TextUtils.isEmpty(ToolUtils.getH100Token())) {
            return;
        }

        // The map stays empty because both query parameters are already in the URL.
        Map<String, String> params = new HashMap<>();

        final String url = saveGateway + "/rest/1.1/thunder?access_token=" + ToolUtils.getH100Token()
                + "&action=get_config";
        HSH100OKHttp.getInstance().get(context, url, params, handler);
    }

    /**
     * 获取迅雷token
     * @param context
     * @param handler
     */
    public static void getToken(Context context, JsonResponseHandler handler){
        // Differs from getConfig only in the action value, get_token.
        String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(saveGateway) || TextUtils.isEmpty(ToolUtils.getH100Token())) {
            return;
        }

        Map<String, String> params = new HashMap<>();

        final String url = saveGateway + "/rest/1.1/thunder?access_token=" + ToolUtils.getH100Token()
                + "&action=get_token";
        HSH100OKHttp.getInstance().get(context, url, params, handler);
    }

    /**
     * 处理各种状态码
     * @param errorCode
     */
    public static void handleErrorCode(int errorCode) {
        // Only four codes produce a toast. CODE_OK, CODE_NO_DISK_ERROR, CODE_NO_CONFIGURATION_FILE
        // and any unknown code are only logged.
        switch (errorCode) {
            case CODE_OPERATION_FAIL:
                ToastUtil.showShortToast(R.string.operation_fail);
                break;
            case CODE_NO_ENOUGH_DISK_SPACE:
                ToastUtil.showShortToast(R.string.no_enough_disk_space);
                break;
            case CODE_FAIL_START_THUNDER:
                ToastUtil.showShortToast(R.string.fail_start_xunlei);
                break;
            case CODE_FAIL_GET_TOKEN:
                ToastUtil.showShortToast(R.string.fail_get_token);
                break;
            default:
                KLog.e("errorCode:" + errorCode);
                break;
        }
    }
}
