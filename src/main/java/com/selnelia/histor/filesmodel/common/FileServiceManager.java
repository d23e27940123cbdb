/*
 * Creates a folder on the device. Both mkdir methods join the current path and the new name,
 * URL-encode the result and send action=mkdir to /rest/1.0/file. They differ in the HTTP client,
 * in where the gateway and token come from, and in what they hand to the callback on success. A
 * reply counts as success only when its code is 0 and it carries "path"; anything else, including
 * a failed request, reports a failure code. The single instance keeps the application context for
 * its shared-preference reads.
 */
package com.selnelia.histor.filesmodel.common;

import android.content.Context;

import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.socks.library.KLog;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Folder operations on the device: creates a folder through file?action=mkdir.
 */
public class FileServiceManager {
    private static final String TAG = "FileServiceManager";
    private static FileServiceManager instance;
    private final Context mContext;

    public interface CreateFolderCallBack {
        /** H100: the device's JSON reply (its "path" is the folder made); W100: the new path. */
        void createFolderSuccess(Object object);

        /**
         * flag is the reply's code, which is 0 when the code was 0 but "path" was absent. When the
         * request itself fails, flag is the status code the client reports.
         */
        void createFolderFail(int flag);
    }

    private FileServiceManager(Context context) {
        // Keeps the application context, so the process-wide instance does not hold on to an
        // Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later contexts are ignored once the instance exists.
     */
    public static synchronized FileServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new FileServiceManager(context);
        }
        return instance;
    }

    public void mkdirByH100(String currentPath, String newName, final CreateFolderCallBack callBack) {
        // The H100 gateway comes from the device manager and the token from ToolUtils, not from
        // shared preferences.
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        HSH100OKHttp.getInstance().get(mContext, gateway + "/rest/1.0/file",
                params(ToolUtils.getH100Token(), currentPath, newName), new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        int code = response.optInt("code");
                        // A code of 0 without a "path" is still treated as a failure and reported
                        // as 0.
                        if (code == 0 && response.has("path")) {
                            callBack.createFolderSuccess(response);
                        } else {
                            callBack.createFolderFail(code);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        KLog.e(TAG, "mkdirByH100: " + error_msg);
                        callBack.createFolderFail(statusCode);
                    }
                });
    }

    public void mkdirByW100(String currentPath, String newName, final CreateFolderCallBack callBack) {
        // W100 credentials come from shared preferences, and empty strings are sent as they are.
        String gateway = SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
        String token = SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
        HSOkHttp.getInstance().get(mContext, gateway + "/rest/1.0/file",
                params(token, currentPath, newName), new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        int code = response.optInt("code");
                        if (code == 0 && response.has("path")) {
                            // Unlike the H100 method, which passes the whole reply, this hands on
                            // only the path string.
                            callBack.createFolderSuccess(response.optString("path"));
                        } else {
                            callBack.createFolderFail(code);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        KLog.e(TAG, "mkdirByW100: " + error_msg);
                        callBack.createFolderFail(statusCode);
                    }
                });
    }

    private static Map<String, String> params(String token, String currentPath, String newName) {
        // "/data" or "/data/" with "new" both give "/data/new".
        String path = currentPath.endsWith("/") ? currentPath + newName : currentPath + "/" + newName;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        params.put("action", "mkdir");
        try {
            // Form encoding turns "/data/new folder" into "%2Fdata%2Fnew+folder". If UTF-8
            // encoding throws, the path is sent unencoded.
            params.put("path", URLEncoder.encode(path, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            params.put("path", path);
        }
        return params;
    }
}
