/*
 * Drives one polling loop on the main-thread handler. updateDataFromDevice starts it,
 * requestTaskList sends one request, each answer schedules the next request two seconds later, and
 * stopUpdateDataFromDevice ends it. The updating flag and a generation counter decide whether an
 * answer may post its list and reschedule, so answers to requests from an earlier start are
 * dropped. setTaskStatus is a separate one-off request whose result is only logged.
 */
package com.selnelia.histor.transferlist.dataprotect;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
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
 * Follows the device's data-protection (double backup) tasks: while updating, asks the device for
 * the task list every two seconds and posts it (HSTaskProtectListInfoBean) on EventBus; pauses or
 * resumes a task on request.
 */
public class HSH100ProtectTaskManager {
    private static final String TAG = "HSH100ProtectTaskManager";
    private static final long INTERVAL = 2000;
    private static final HSH100ProtectTaskManager INSTANCE = new HSH100ProtectTaskManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean updating;
    /**
     * Raised on each start; each request keeps the value it was sent with, so a request from
     * before a restart sees a different number and neither posts nor reschedules.
     */
    private int generation;
    private final Runnable poll = this::requestTaskList;

    public static HSH100ProtectTaskManager getInstance() {
        return INSTANCE;
    }

    public void updateDataFromDevice(Activity activity) {
        updating = true;
        generation++;
        // Clearing any pending run first keeps a repeated start from leaving two runs queued.
        handler.removeCallbacks(poll);
        handler.post(poll);
    }

    public void stopUpdateDataFromDevice() {
        updating = false;
        handler.removeCallbacks(poll);
    }

    private void requestTaskList() {
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // With no gateway the loop ends here without rescheduling, until the next start.
        if (!updating || TextUtils.isEmpty(gateway)) return;
        final int gen = generation;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "get_pair_backup_task_list");
        HSOkHttp.getInstance().get(gateway + "/rest/1.1/task", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // For example: start (generation 1), stop, then start again (generation 2); an
                // answer to a request sent under 1 finds 2 and is dropped.
                if (!updating || gen != generation) return;
                EventBus.getDefault().post(new Gson().fromJson(response.toString(), HSTaskProtectListInfoBean.class));
                // The next request is queued only after this answer, so requests never overlap and
                // the two seconds count from the answer.
                handler.postDelayed(poll, INTERVAL);
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.e(TAG, "get_pair_backup_task_list: " + error_msg);
                // Failures keep the loop going at the same interval.
                if (updating && gen == generation) handler.postDelayed(poll, INTERVAL);
            }
        });
    }

    /** Sets a protect task's status on the device (0 run, 2 pause). */
    public void setTaskStatus(Activity activity, String taskId, int status) {
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(gateway)) return;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "set_task_status");
        params.put("task_id", taskId);
        params.put("task_status", String.valueOf(status));
        HSOkHttp.getInstance().get(gateway + "/rest/1.1/task", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i(TAG, "set_task_status " + taskId + ": " + response);
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.e(TAG, "set_task_status " + taskId + ": " + error_msg);
            }
        });
    }
}
