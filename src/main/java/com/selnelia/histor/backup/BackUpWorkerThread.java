/*
 * Runs a backup round on its own thread. run copies the map's lists under the map's lock, then
 * walks each list, passes every file to upload, and removes the file from that shared list once it
 * is sent, so the map keeps only unsent files. upload builds the request, posts it to the main
 * thread and blocks on a latch until a callback answers, which is why run must never execute on
 * the main thread. Another thread stops the round through refreshBackupState, and run reports 1, 4
 * or a failure state to WechatBackupDataManager.updateViewStatus.
 */
package com.selnelia.histor.backup;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.selnelia.histor.backup.bean.WechatBackupBean;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100BackupOKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.utils.StringUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.socks.library.KLog;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Uploads the files of one WeChat backup round to the device, type by type and oldest first,
 * through file?action=wechat_backup_upload. A state other than 0 given to refreshBackupState
 * (3 switch, 6 cancel, 8 no Wi-Fi) stops it after the current file; a round that ends with every
 * file sent is recorded as done (state 4).
 */
public class BackUpWorkerThread extends Thread {
    private static final String TAG = WechatBackupDataManager.TAG;
    private final Map<WechatBackupBean.BackupType, List<HSFileItem>> backupMap;
    private final int backupType;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * refreshBackupState writes this from another thread and run reads it before each file;
     * volatile lets the worker see the new value without locking.
     */
    private volatile int backupState = 0;

    public BackUpWorkerThread(Map<WechatBackupBean.BackupType, List<HSFileItem>> backupMap, int backupType) {
        this.backupMap = backupMap;
        this.backupType = backupType;
    }

    public void refreshBackupState(int state) {
        backupState = state;
    }

    @Override
    public void run() {
        WechatBackupDataManager manager = WechatBackupDataManager.getInstance();
        manager.updateViewStatus(1);
        List<List<HSFileItem>> lists;
        // Locking the map gives a consistent copy against code that locks the same map; the lists
        // in the copy are still the map's own, so the removals below change the map.
        synchronized (backupMap) {
            lists = new ArrayList<>(backupMap.values());
        }
        for (List<HSFileItem> list : lists) {
            // Iterates a copy so that removing the sent item from the list does not break the
            // loop.
            for (HSFileItem item : new ArrayList<>(list)) {
                if (backupState != 0) {
                    KLog.e(TAG, "backup stopped, state " + backupState);
                    // A stop seen between files leaves without a status update of its own.
                    return;
                }
                if (!upload(item)) {
                    // A stop that arrived while a file was in flight is reported as that state;
                    // otherwise the failure shows as 5. Example: refreshBackupState(6) during an
                    // upload that then fails gives updateViewStatus(6).
                    manager.updateViewStatus(backupState != 0 ? backupState : 5);
                    return;
                }
                // Removed only after success, so a failed or stopped file stays in its list.
                list.remove(item);
            }
        }
        // Also reached when the map holds no files, so an empty round reports 4 at once.
        manager.updateViewStatus(4);
    }

    /** Sends one file and waits for the device's answer. A vanished file counts as sent. */
    private boolean upload(HSFileItem item) {
        final File file = new File(item.getFilePath());
        if (!file.exists()) {
            // A file deleted since it was queued counts as sent and is dropped from its list.
            return true;
        }
        final String token = ToolUtils.getH100Token();
        final String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(gateway)) {
            // Without a token or a gateway the upload fails, and run ends the round with 5 or the
            // stop state.
            return false;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        params.put("action", "wechat_backup_upload");
        params.put("uuid", ToolUtils.getMyUUID(HSApplication.getInstance()));
        params.put("dir_name", StringUtil.urlEncode(ToolUtils.getAlbumBackupName()));
        params.put("sub_dir", "");
        params.put("sub_dir_uuid", "");
        params.put("type", item.getFileBackupType() + "");
        params.put("file_name", StringUtil.urlEncode(file.getName()));
        params.put("file_size", file.length() + "");
        // The ctime, mtime and stime parameters all carry the item's modify date.
        params.put("ctime", item.getModifyDate() + "");
        params.put("mtime", item.getModifyDate() + "");
        params.put("stime", item.getModifyDate() + "");
        // Microseconds of the monotonic clock, not wall-clock time; for example 5000000000 ns
        // gives "5000000".
        params.put("temp_suffix", System.nanoTime() / 1000 + "");
        params.put("mode", "3");
        // A one-element array lets the anonymous callback write the result; countDown before await
        // returns makes that write visible to this thread.
        final boolean[] ok = {false};
        final CountDownLatch latch = new CountDownLatch(1);
        // Http posts its answer to a Handler of the calling thread, so the request starts on the
        // main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                HSH100BackupOKHttp.getInstance().upload((Object) null, gateway + "/rest/1.1/file", params, file, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        // Success needs code 0 in the JSON body, whatever the HTTP status; a
                        // missing code reads as -1 and counts as failure.
                        ok[0] = response.optInt("code", -1) == 0;
                        latch.countDown();
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        KLog.e(TAG, "upload " + file.getName() + ": " + error_msg);
                        latch.countDown();
                    }
                });
            }
        });
        try {
            // Waits with no timeout until one of the two callbacks counts down.
            latch.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait and counts as a failed upload.
            return false;
        }
        return ok[0];
    }
}
