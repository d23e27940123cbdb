/*
 * A single shared instance polls one device task's status over HTTP through the saved gateway.
 * While the task is unfinished it re-posts the request on a main-looper handler every INTERVAL
 * milliseconds, and it publishes each good reading on EventBus. The retry counter is one field
 * shared by every polling chain, so failures of different tasks add up together, and initRetry
 * clears it before a fresh chain. setTaskStatus sends a status change; when it resumes a task
 * (status 0) and the device answers code 0, it clears the counter and starts a new polling chain.
 */
package com.selnelia.histor.transferlist.internalcopy;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.selnelia.histor.bean.w100.HSProgressData;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.utils.ToolUtils;
import com.socks.library.KLog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Follows the device's automatic import (backup of an inserted USB disk or SD card): polls a task's
 * progress every two seconds and posts it (HSProgressData) on EventBus until the task finishes;
 * pauses or resumes a task.
 */
public class HSAutoImportManager {
    private static final String TAG = "HSAutoImportManager";
    private static final long INTERVAL = 2000;
    /**
     * With retry at 0, failures one to three each schedule another try (0<3, 1<3, 2<3); the fourth
     * failure in a row ends the chain and resets retry to 0.
     */
    private static final int MAX_RETRY = 3;
    private static final HSAutoImportManager INSTANCE = new HSAutoImportManager();
    /**
     * Bound to the main looper, so every delayed poll runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int retry;

    public static HSAutoImportManager getInstance() {
        return INSTANCE;
    }

    /** Gives the next progress requests their full number of retries after failures. */
    public void initRetry() {
        retry = 0;
    }

    public void getH100AutoImportProcess(final int taskId) {
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // With no saved gateway nothing is sent, no failure callback runs and the chain stops
        // here.
        if (TextUtils.isEmpty(gateway)) return;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "get_task_status");
        params.put("task_id", String.valueOf(taskId));
        HSOkHttp.getInstance().get(gateway + "/rest/1.1/task", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // An answer without task_id is handled as a failure with its code value (0 when
                // absent), so it takes the retry path and is never posted.
                HSProgressData data = new Gson().fromJson(response.toString(), HSProgressData.class);
                if (!response.has("task_id")) {
                    onFailure(response.optInt("code"), response.toString());
                    return;
                }
                // A good answer gives the chain its full set of retries again.
                retry = 0;
                EventBus.getDefault().post(data);
                // The finished reading is still posted; only an unfinished task schedules the next
                // poll.
                if (!data.isFinish()) {
                    handler.postDelayed(() -> getH100AutoImportProcess(taskId), INTERVAL);
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.e(TAG, "get_task_status " + taskId + ": " + error_msg);
                if (retry++ < MAX_RETRY) {
                    handler.postDelayed(() -> getH100AutoImportProcess(taskId), INTERVAL);
                } else {
                    retry = 0;
                }
            }
        });
    }

    /** 0 runs the task again, 2 pauses it. */
    public void setTaskStatus(final int taskId, final int status) {
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(gateway)) return;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "set_task_status");
        params.put("task_id", String.valueOf(taskId));
        params.put("task_status", String.valueOf(status));
        HSOkHttp.getInstance().get(gateway + "/rest/1.1/task", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i(TAG, "set_task_status " + taskId + ": " + response);
                // Only a resume answered with code 0 restarts polling; a missing code reads as -1,
                // and a pause only logs.
                if (status == 0 && response.optInt("code", -1) == 0) {
                    // Cleared first so that failures left over from an earlier chain cannot cut
                    // the new chain short.
                    initRetry();
                    getH100AutoImportProcess(taskId);
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.e(TAG, "set_task_status " + taskId + ": " + error_msg);
            }
        });
    }
}
