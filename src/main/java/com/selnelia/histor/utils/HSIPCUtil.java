package com.selnelia.histor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.activities.ezipc.HSIPCListActivity;
import com.selnelia.histor.ui.activities.ezipc.IPCDVRManagementActivity;
import com.socks.library.KLog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The device side of the IP-camera plugin (/rest/1.1/ipc): its capability, the recording quota
 * and the cameras' default password (asked or set). Replies go to the caller's handler as message 113 (quota)
 * and 117 (default password), with the device code in arg1 and its message in obj.
 */
public class HSIPCUtil {
    private static final String TAG = "HSIPCUtil";
    public static final int MSG_QUOTA = 113;
    public static final int MSG_DEF_PWD = 117;

    /** Reads the device's camera capability and keeps it as the H100 parameter "ipcCap". */
    public static void getIPCCap(final Context context, Handler handler) {
        request(context, "get_cap", new HashMap<String, String>(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (response.optInt("code") == 0) {
                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "ipcCap", response.optInt("cap"));
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.e(TAG, "get_cap: " + statusCode + " " + error_msg);
            }
        });
    }

    /** Asks for (or sets) the disk quota of the camera recordings; answers as message 113. */
    public static void quotaIPC(Context context, String diskUuid, String quota, String type, String opt, Handler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("disk_uuid", diskUuid);
        params.put("quota", quota);
        params.put("type", type);
        params.put("opt", opt);
        request(context, "quota", params, reply(handler, MSG_QUOTA));
    }

    /** Asks whether the cameras' default password is set; answers as message 117. */
    public static void hadIPCDefPwd(Context context, Handler handler) {
        request(context, "had_def_pwd", new HashMap<String, String>(), reply(handler, MSG_DEF_PWD));
    }

    /** Sets the cameras' default password; answers as message 117. */
    public static void setIPCDefPwd(Context context, String password, Handler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("password", password);
        request(context, "set_def_pwd", params, reply(handler, MSG_DEF_PWD));
    }

    /** Opens the camera management screen of the firmware: the DVR screen from V1.7.5. */
    public static void goToDeviceListManageActivity(Activity activity) {
        Class<?> target = HSH100Util.isH100NewVersion(activity, "V1.7.5_Build_180807")
                ? IPCDVRManagementActivity.class : HSIPCListActivity.class;
        activity.startActivity(new Intent(activity, target));
    }

    private static void request(Context context, String action, Map<String, String> params, JsonResponseHandler handler) {
        String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(saveGateway)) {
            handler.onFailure(-1, "no gateway");
            return;
        }
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", action);
        HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.1/ipc", params, handler);
    }

    private static JsonResponseHandler reply(final Handler handler, final int what) {
        return new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                handler.sendMessage(handler.obtainMessage(what, response.optInt("code"), 0, response.optString("msg")));
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                handler.sendMessage(handler.obtainMessage(what, statusCode, 0, String.valueOf(error_msg)));
            }
        };
    }
}
