/*
 * Wraps the backup requests sent to the device in one shared client with longer read and write
 * timeouts. It can drop running WeChat backup calls and can check free space after an upload broke
 * off. The space check asks the quota API for the disk list and answers once through
 * SpaceCallback.
 */
package com.selnelia.histor.network;

import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.utils.ToolUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Device client of the phone-album and WeChat backups.
 */
public class HSH100BackupOKHttp extends Http {
    private static HSH100BackupOKHttp instance;

    HSH100BackupOKHttp(int connectTimeoutSeconds, int readTimeoutSeconds, int writeTimeoutSeconds) {
        super(connectTimeoutSeconds, readTimeoutSeconds, writeTimeoutSeconds);
    }

    public static synchronized HSH100BackupOKHttp getInstance() {
        if (instance == null) {
            // Read and write timeouts are 60 seconds, twice those of the 30-second general device
            // clients.
            instance = new HSH100BackupOKHttp(15, 60, 60);
        }
        return instance;
    }

    public interface SpaceCallback {
        void onResult(boolean isSpaceEnough);
    }

    /**
     * Cancels the WeChat backup requests still queued or running.
     */
    public void cancelWechatBackup() {
        try {
            // The OkHttp client sits in Http's client field and is read here by reflection to
            // reach its dispatcher; any exception is printed and nothing is cancelled.
            Field field = Http.class.getDeclaredField("client");
            field.setAccessible(true);
            OkHttpClient client = (OkHttpClient) field.get(this);
            List<Call> calls = new ArrayList<>(client.dispatcher().queuedCalls());
            calls.addAll(client.dispatcher().runningCalls());
            for (Call call : calls) {
                // Any call whose full URL contains "wechat", in its path or its query, is
                // cancelled.
                if (call.request().url().toString().contains("wechat")) {
                    call.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After an upload broke off (errorMsg), asks the device whether a mounted disk still has room
     * for the file at path.
     */
    public void isSpaceEnough(String errorMsg, String path, int type, final SpaceCallback callback) {
        // File.length gives 0 for a missing file, so then any mounted disk with some free space
        // counts.
        final long need = new File(path).length();
        Map<String, String> params = new HashMap<>();
        params.put("action", "get_space");
        params.put("access_token", ToolUtils.getH100Token());
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        get(gateway + "/rest/1.0/quota", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                JSONArray disks = response.optJSONArray("disk_list");
                boolean enough = false;
                for (int i = 0; disks != null && i < disks.length(); i++) {
                    JSONObject disk = disks.optJSONObject(i);
                    if (disk != null && "mounted".equals(disk.optString("status"))
                            && disk.optLong("total_space") - disk.optLong("used") > need) {
                        enough = true;
                    }
                }
                callback.onResult(enough);
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                // When the quota query fails the answer is true, so the caller goes on as if space
                // were enough.
                callback.onResult(true);
            }
        });
    }
}
