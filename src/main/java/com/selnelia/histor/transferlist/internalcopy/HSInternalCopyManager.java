/*
 * Queues copy and move requests for selected files on a gateway whose address and token come from
 * shared preferences, records each as a task row in the local database, and sends the queued
 * requests one at a time. startCopy builds one parameter map and one task record per file. If no
 * chain is running, it starts a worker thread with its own Looper that sends entry 0. Each success
 * or failure callback then bumps sendSuccess or sendFailed and sends the entry at their sum until
 * that sum reaches sendCount, when the counters reset and the Looper quits. cancelRequest and
 * cancelRequestTasks stop or shorten this chain, and deleteTasks runs a separate one-at-a-time
 * chain of task status requests over needDeleteTasks.
 */
package com.selnelia.histor.transferlist.internalcopy;

import android.content.Context;
import android.os.Looper;

import com.socks.library.KLog;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.transferlist.internalcopy.db.HSInternalTaskDao;
import com.selnelia.histor.transferlist.internalcopy.db.HSInternalTaskInfo;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class HSInternalCopyManager {

    /**
     * Created lazily by getInstance, which is synchronized so concurrent first calls still yield
     * one instance.
     */
    private static HSInternalCopyManager mInstance;

    public static final String TASK_DATA_CHANGE = "taskDataChange";
    /**
     * Base address of the gateway, reread from shared preferences at each entry point before any
     * request; an empty value makes that entry point send nothing.
     */
    private String saveGateway;
    private String w100AccessToken;
    public static final String TASK_FINISH = "taskFinish";

    /**
     * sendSuccess + sendFailed is both the number of finished entries and the index of the next
     * entry to send. For example, with sendCount 3, one success and one failure give index 2;
     * after that reply the sum is 3, which equals sendCount, so everything resets.
     */
    private int sendSuccess;
    private int sendFailed;
    /**
     * True from the start of a chain until its reset; startCopy uses it to choose between starting
     * a fresh batch and appending to the running one.
     */
    private boolean isSendRunning = false;
    /**
     * Keeps deleteTasks from starting a second delete chain while one is draining needDeleteTasks.
     */
    private boolean isdeleting = false;
    /**
     * One request map per queued file, in send order. startCopy appends, the callbacks read by
     * index and cancelRequestTasks removes, so all of them depend on the same index arithmetic.
     */
    private List<Map<String, String>> copyParamsW100;
    private int sendCount;
    /**
     * Set on the worker thread and quit from callbacks, hence volatile.
     */
    private volatile Looper sendLooper;
    /**
     * Tasks waiting for a delete request; the head is the one whose request is in flight.
     */
    private static List<HSInternalTaskInfo> needDeleteTasks = new ArrayList<>();
    /**
     * Set by cancelRequest and cleared by startCopy; checked before each queued send.
     */
    private static volatile boolean stop = false;

    public static synchronized HSInternalCopyManager getInstance() {
        if (mInstance == null) {
            mInstance = new HSInternalCopyManager();
        }
        return mInstance;
    }

    /**
     * Synchronized on the manager, so only one insertAll through it runs at a time.
     */
    public synchronized void saveToDB(List<HSInternalTaskInfo> internalTaskLists){
        HSInternalTaskDao.getInstance().insertAll(internalTaskLists);
    }

    /**
     * 为选中的文件创建复制/移动任务并保存到数据库，空闲时开始发送
     *
     * @param currentSn
     * @param device
     * @param context
     * @param mFileItemsList
     * @param mCurrentPath
     * @param uuid
     * @param operateFlag
     */
    public void startCopy(
            String currentSn, String device, Context context, List<HSFileItemForOperation> mFileItemsList,
            String mCurrentPath, String uuid, int operateFlag) {
        // If the gateway is empty or the list is null or empty, nothing is queued or saved and
        // stop keeps its old value.
        w100AccessToken = SharedPreferencesUtil.getParam(context, "w100AccessToken", "");
        saveGateway = SharedPreferencesUtil.getParam(context, "saveGateway", "");
        if (saveGateway != null && saveGateway.length()!=0 && mFileItemsList != null && mFileItemsList.size() > 0) {
            stop = false;
            KLog.d("jwfsssss", "startCopy: " + mFileItemsList.size());
            if (mFileItemsList.size() > 0) {
                // With no chain running, the counters and queue restart from zero. Otherwise the
                // new entries are appended and sendCount grows so the running chain reaches them:
                // a chain of 2 with 1 done, given 3 more files, gets sendCount 5 and sends indexes
                // 1 to 4 in order.
                if(!isSendRunning) {
                    sendSuccess = 0;
                    sendFailed = 0;
                    copyParamsW100 = new ArrayList<>();
                    sendCount = mFileItemsList.size();
                }else {
                    sendCount += mFileItemsList.size();
                    KLog.e("jwf","sendCount: "+sendCount + "  isSendRunning: "+isSendRunning);
                }
                String filePath;
                com.selnelia.histor.bean.HSFileItem fileItem;
                String taskUniqueId;
                String from = null;
                String to = null;
                List<HSInternalTaskInfo> internalTaskLists = new ArrayList<>();
                KLog.e("jwfsaveToDB","mFileItemsList: "+mFileItemsList.size());
                for (int i = 0; i < mFileItemsList.size(); i++) {
                    fileItem = mFileItemsList.get(i).getFileItem();
                    HSInternalTaskInfo taskInfo = new HSInternalTaskInfo();
                    // The same id goes on the record and into the request as "atid", so the atid
                    // in a reply identifies the database row, and cancelRequestTasks and
                    // deleteTasks can find the queue entry.
                    taskUniqueId = uuid + System.nanoTime();
                    taskInfo.setTaskUniqueId(taskUniqueId);
                    taskInfo.setOperateFlag(operateFlag);
                    // The task id stays -1 until a reply's task_id is written through updateTask;
                    // status 3 matches the default praseResponse uses when a reply has no
                    // task_status.
                    taskInfo.setTaskId(-1);
                    taskInfo.setTaskStatus(3);
                    taskInfo.setTaskFileName(fileItem.getFileName());
                    taskInfo.setTaskFileExtraName(fileItem.getExtraName());
                    taskInfo.setTaskFileSize(fileItem.getFileSize());
                    taskInfo.setTaskFileSource(fileItem.getFilePath());
                    taskInfo.setTaskFileDestination(mCurrentPath+"/"+fileItem.getFileName());
                    taskInfo.setTaskInsertTime(System.currentTimeMillis());
                    taskInfo.setTaskCreateTime(System.currentTimeMillis());
                    taskInfo.setTaskFinishTime(System.currentTimeMillis());
                    taskInfo.setTaskDevice(device);
                    taskInfo.setTaskDeviceSn(currentSn);

                    // The queued request carries URL-encoded paths, while the record keeps the raw
                    // source and destination.
                    filePath = fileItem.getFilePath();
                    try {
                        from = URLEncoder.encode(filePath, "UTF-8");
                        to = URLEncoder.encode(mCurrentPath + "/" + fileItem.getFileName(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    final Map<String, String> paramsW100 = new HashMap<>();
                    // Only flags 100 and 101 put an action into the map; any other flag leaves it
                    // without one, and the record keeps the flag set above.
                    switch (operateFlag){
                        case 100:paramsW100.put("action", "copy");
                            taskInfo.setOperateFlag(100);
                            break;
                        case 101:paramsW100.put("action", "move");
                            taskInfo.setOperateFlag(101);
                            break;
                    }
                    paramsW100.put("access_token", w100AccessToken);
                    paramsW100.put("from", from);
                    paramsW100.put("to", to);
                    paramsW100.put("atid", taskUniqueId);
                    copyParamsW100.add(paramsW100);
                    internalTaskLists.add(taskInfo);
                }
                KLog.e("jwfsaveToDB","internalTaskLists: "+internalTaskLists.size());
                // Records are saved before the chain starts, so each entry already has a row when
                // its reply updates it.
                if (internalTaskLists.size()>0) saveToDB(internalTaskLists);
            }

            // 如果接口不在运行，则立即启动发送列表中的第一条数据，使不影响其他正在执行的接口
            if (!isSendRunning) {
                isSendRunning = true;
                // A fresh pool per chain; shutdown right after execute accepts no more work but
                // lets this task run, and the thread stays alive as long as Looper.loop blocks.
                ExecutorService executorService = Executors.newCachedThreadPool();
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            // The worker thread gets a Looper before the first request and then
                            // blocks in Looper.loop() until the chain ends and the Looper quits.
                            // Only entry 0 is sent from here; every later entry is sent from a
                            // response callback.
                            Looper.prepare();
                            sendLooper = Looper.myLooper();
                            synchronized (this) {
                                sendCopyRequest(currentSn,copyParamsW100.get(0));
                            }
                            Looper.loop();
                        }
                    }
                });
                executorService.shutdown();
            }
        }
    }


    /**
     * 停止发送队列中剩余的指令
     * */
    public void cancelRequest(){
        // Only sets the flag: the request already in flight still finishes, and the next queued
        // send sees the flag, quits the Looper and resets the counters instead of sending.
        stop = true;
    }

    /**
     * The volatile field is read once so the null check and quit use the same Looper; clearing it
     * lets a later chain publish its own.
     */
    private void quitSendLooper() {
        Looper looper = sendLooper;
        if (looper != null) {
            looper.quit();
            sendLooper = null;
        }
    }

        /**
         * 按顺序执行发送的指令
         * 每条指令收到回复或发送失败后，发送队列中的下一条指令；
         * 全部发送完成后重置计数
         * @param currentSn
         * @param params
         */
        private void sendCopyRequest(final String currentSn, Map<String, String> params) {
            // Each call sends one request, and only its callback sends the next, so requests in a
            // chain never overlap.
            if (!stop) {
                HSOkHttp.getInstance().get(saveGateway + "/rest/1.1/file", params, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        KLog.d("jwfcopytest", "onSuccess: " + response.toString());

                        praseResponse(currentSn, response);
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        KLog.d("jwfcopytest", "onFailure: " + error_msg.toString());
                        // A transport failure counts as failed but leaves the database row
                        // untouched.
                        sendFailed++;
                        if (sendSuccess + sendFailed < sendCount) {
                            // isSendRunning is already true from startCopy and stays true while
                            // the next entry is sent.
                            isSendRunning = true;
                            // 继续下一个发送
                            sendCopyRequest(currentSn,copyParamsW100.get(sendSuccess + sendFailed));
                        } else {
                            quitSendLooper();
                            isSendRunning = false;
                            sendSuccess = 0;
                            sendFailed = 0;
                            copyParamsW100.clear();
                            sendCount = 0;
                        }
                    }
                });
            } else {
                // A stopped chain resets exactly like a finished one, so the next startCopy starts
                // a fresh batch at index 0.
                quitSendLooper();
                isSendRunning = false;
                sendSuccess = 0;
                sendFailed = 0;
                copyParamsW100.clear();
                sendCount = 0;
            }
        }

    /**
     * 发送复制接口
     * @param internalTaskInfo
     */
    public void sendCopyRequest(final HSInternalTaskInfo internalTaskInfo ){
        // Sends one request for a stored record outside the queued chain: counters, queue and
        // Looper are untouched, source and destination are taken from the record as stored, and a
        // failure leaves the record as it is.
        Map<String, String> params = new HashMap<>();
        w100AccessToken = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "w100AccessToken", "");
        saveGateway = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "saveGateway", "");

        if (saveGateway != null && saveGateway.length()!=0) {
            if (internalTaskInfo.getOperateFlag() == 100) {
                params.put("action", "copy");
            } else if(internalTaskInfo.getOperateFlag() == 101){
                params.put("action", "move");
            }

            params.put("access_token", w100AccessToken);
            params.put("from", internalTaskInfo.getTaskFileSource());
            params.put("to", internalTaskInfo.getTaskFileDestination());
            params.put("atid", internalTaskInfo.getTaskUniqueId());

            HSOkHttp.getInstance().get(saveGateway + "/rest/1.1/file", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.d("jwfcopytest", "onSuccess: " + response.toString());
                    int taskId = 0;
                    String atid = null;
                    int taskStatus = 3;
                    int code = 0;
                    try {
                        if (response.has("task_id")) {
                            taskId = (int) response.get("task_id");
                        }
                        if (response.has("atid")) {
                            atid = (String) response.get("atid");
                        }
                        if (response.has("task_status")) {
                            taskStatus = (int) response.get("task_status");
                        }

                        if (response.has("code")) {
                            code = (int) response.get("code");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only codes 1001 and 1002 update the row, matched by the atid from the reply;
                    // any other code changes nothing.
                    if (code == 1001 || code == 1002) {
                        HSInternalTaskDao.getInstance().updateTask(internalTaskInfo.getTaskDeviceSn(),
                                atid, taskId, taskStatus, System.currentTimeMillis(), System.currentTimeMillis());
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {

                }
            });
        }
    }

    /**
     * 处理发送任务的回复
     * @param currentSn
     * @param response
     */
    private void praseResponse(String currentSn, JSONObject response){
        // Keys absent from the reply keep these defaults: task id 0, status 3, atid null, code 0.
        // Code -1 counts as failed and still updates the row; any code other than 1001 or 1002
        // counts as failed with no update; 1001 and 1002 count as success and update the row. A
        // reply without "code" therefore counts as failed.
        int taskId = 0;
        int taskStatus = 3;
        String atid = null;
        int code = 0;
        try {
            if (response.has("task_id")) {
                taskId = (int) response.get("task_id");
            }
            if (response.has("atid")) {
                atid = (String) response.get("atid");
            }
            if (response.has("task_status")) {
                taskStatus = (int) response.get("task_status");
            }
            if (response.has("code")) {
                code = (int) response.get("code");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // In each branch the next entry is sent, or the chain reset, before the database update
        // for this reply.
        if(code == -1){
            sendFailed++;
            if (sendSuccess + sendFailed < sendCount) {
                isSendRunning = true;
                sendCopyRequest(currentSn,copyParamsW100.get(sendSuccess + sendFailed));
            } else {
                quitSendLooper();
                isSendRunning = false;
                sendSuccess = 0;
                sendFailed = 0;
                copyParamsW100.clear();
                sendCount = 0;
            }
            HSInternalTaskDao.getInstance().updateTask(currentSn,
                    atid, taskId, taskStatus, System.currentTimeMillis(), System.currentTimeMillis());

        }else if (code != 1001 && code != 1002) {
            sendFailed++;
            if (sendSuccess + sendFailed < sendCount) {
                isSendRunning = true;
                sendCopyRequest(currentSn,copyParamsW100.get(sendSuccess + sendFailed));
            } else {
                quitSendLooper();
                isSendRunning = false;
                sendSuccess = 0;
                sendFailed = 0;
                copyParamsW100.clear();
                sendCount = 0;
            }
        } else {
            // Example: sendCount 2, first reply code 1001 gives sendSuccess 1, sum 1 < 2, so entry
            // 1 is sent; if its reply has code 5, sendFailed becomes 1, the sum 2 is not below 2,
            // and the chain resets.
            sendSuccess++;
            if (sendSuccess + sendFailed < sendCount) {
                isSendRunning = true;
                sendCopyRequest(currentSn,copyParamsW100.get(sendSuccess + sendFailed));
            } else {
                quitSendLooper();
                isSendRunning = false;
                sendSuccess = 0;
                sendFailed = 0;
                copyParamsW100.clear();
                sendCount = 0;
            }
            HSInternalTaskDao.getInstance().updateTask(currentSn,
                    atid, taskId, taskStatus, System.currentTimeMillis(), System.currentTimeMillis());
        }
    }

    /**
    * 从待发送队列中移除取消的任务
    * @param w100NeedCancelTasks*/
    public void cancelRequestTasks(List<HSInternalTaskInfo> w100NeedCancelTasks) {
        // Any exception is caught and printed, so removals made before it stay in place.
        try {
            for (int i = 0; i < w100NeedCancelTasks.size(); i++) {
                String w100UniqueId = w100NeedCancelTasks.get(i).getTaskUniqueId();
                // Only entries after index sendSuccess + sendFailed, which is sent or in flight,
                // are removed, so the next index stays valid. Each cancelled id removes at most
                // one entry and lowers sendCount by one.
                for (int j = sendSuccess + sendFailed + 1; j < copyParamsW100.size(); j++) {
                    String atid = copyParamsW100.get(j).get("atid");
                    if (atid.equals(w100UniqueId)) {
                        copyParamsW100.remove(j);
                        sendCount--;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行服务器端的删除
     */
    public void deleteTasks(List<HSInternalTaskInfo> w100NeedCancelTasks) {
        // A task is queued for deletion only while its unique id is still in copyParamsW100; once
        // a chain ends and the queue is cleared, the tasks passed are skipped.
        synchronized (this) {
            try {
                for (int i = 0; i < w100NeedCancelTasks.size(); i++) {
                    String w100UniqueId = w100NeedCancelTasks.get(i).getTaskUniqueId();
                    for (int j = 0; j < copyParamsW100.size(); j++) {
                        String atid = copyParamsW100.get(j).get("atid");
                        if (atid.equals(w100UniqueId)) {
                            needDeleteTasks.add(w100NeedCancelTasks.get(i));
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If a delete chain is already running, the tasks just appended are reached when
            // doDelete reads the head again.
            if(!isdeleting){
                isdeleting = true;
                doDelete();
            }

        }
    }

    /**
     * Each callback removes the head and calls back here, so the list drains one request at a
     * time; an empty list ends the chain and clears isdeleting.
     */
    private void doDelete(){
        if(!needDeleteTasks.isEmpty()){
            sendDeleteRequest(needDeleteTasks.get(0));
        }else {
            isdeleting = false;
        }
    }

    private void sendDeleteRequest(HSInternalTaskInfo internalTaskInfo){
        w100AccessToken = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "w100AccessToken", "");
        saveGateway = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "saveGateway", "");

        // Without a gateway, nothing is sent and the delete chain stops until the next
        // deleteTasks call.
        if (saveGateway != null && saveGateway.length()!=0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "set_task_status");
            // The task id is taken from the passed record and sent as a string.
            params.put("task_id", "" + internalTaskInfo.getTaskId());
            params.put("task_status", "1");

            HSOkHttp.getInstance().get(saveGateway + "/rest/1.1/task", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    // Any reply removes the head task and continues, whatever the value of
                    // "code"; a reply carrying "code" is also logged.
                    if (response.has("code")) {
                        int code = 0;
                        try {
                            code = (int) response.get("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Removal is by object equality, so it takes out the task this request was
                        // sent for.
                        needDeleteTasks.remove(internalTaskInfo);
                        doDelete();
                        KLog.d("jwfsendDeleteRequest", "code: " + code +"=============" + response.toString());
                    } else {
                        needDeleteTasks.remove(internalTaskInfo);
                        doDelete();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    KLog.e("jwfjwfsendDeleteRequest", error_msg);
                    // A failure also drops the task, so the chain moves on instead of resending
                    // it.
                    needDeleteTasks.remove(internalTaskInfo);
                    doDelete();
                }
            });
        } else {
            isdeleting = false;
        }
    }
}
