/*
 * Turns a copy or move of files on the storage device into server tasks, records them in the local
 * task table and sends them to the device's HTTP gateway. startCopy builds one task record per
 * usable file, then on a pool thread splits the request entries into batches of at most 50, queues
 * them in a shared static list and saves the records. Batches go out one at a time: doCopy sends
 * the head, and each response callback updates the task rows, drops that batch and calls doCopy
 * again until the queue empties or cancelRequest sets the stop flag. startCopy starts a chain only
 * when HSApplication.istaskSending is false, and sets it. deleteTasks sends one status-change
 * request per task through its own queue and isdeleting flag, and
 * sendCopyRequest(HSInternalTaskInfo) resends a single stored task with its own request.
 */
package com.selnelia.histor.transferlist.internalcopy;

import android.util.Log;

import com.google.gson.Gson;
import com.socks.library.KLog;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.h100.HSTaskRequest;
import com.selnelia.histor.bean.h100.HSTaskResponse;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.transferlist.internalcopy.db.HSInternalTaskDao;
import com.selnelia.histor.transferlist.internalcopy.db.HSInternalTaskInfo;
import com.selnelia.histor.transferlist.transferPart.TaskStatusConnect;
import com.selnelia.histor.utils.ToolUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached through getInstance; the batch queue, delete queue and stop flag are static,
 * so every caller shares them.
 */
public class HSH100InternalCopyManager {

    public static final String TASK_FINISH = "taskFinish";
    /**
     * Posted on the EventBus after each batch's successful response, once the task rows are
     * updated.
     */
    public static final String TASK_DATA_CHANGE = "taskDataChange";

    /**
     * Token and gateway are read again before every request, so a changed token or gateway is used
     * on the next send.
     */
    private String mH100AccessToken;
    private String mSaveGateway;


    int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    int KEEP_ALIVE_TIME = 5;
    TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private ExecutorService executorService;
    /**
     * Queue of batches waiting to be sent; the head is the batch in flight, and it leaves the
     * queue only when its response arrives.
     */
    private static List<HSTaskRequest> taskRequestLists = Collections.synchronizedList(new ArrayList<>());    //任务集合。
    /**
     * Tasks waiting for their status-change request; the head is the one in flight.
     */
    private static List<HSInternalTaskInfo> needDeleteTasks = Collections.synchronizedList(new ArrayList<>());
    /**
     * True while the status-change chain runs, so deleteTasks starts it only once.
     */
    private boolean isdeleting = false;
    /**
     * Set by cancelRequest, cleared by startCopy and read by doCopy, which ends the send chain
     * while it is set.
     */
    private static volatile boolean stop = false;
    private static HSH100InternalCopyManager mInstance;

    private HSH100InternalCopyManager() {
        // With an unbounded LinkedBlockingQueue, ThreadPoolExecutor adds threads beyond the core
        // size only when the queue is full, which never happens, so at most NUMBER_OF_CORES
        // threads run. AbortPolicy rejects a task only once the pool is shut down.
        executorService = new ThreadPoolExecutor(NUMBER_OF_CORES, NUMBER_OF_CORES * 2, KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT, queue, Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * Lazily creates the single instance; synchronized so two first callers can't each build one.
     */
    public synchronized static HSH100InternalCopyManager getInstance() {
        if (mInstance == null) {
            mInstance = new HSH100InternalCopyManager();
        }
        return mInstance;
    }


    /**
     * action 100 means copy and 101 move; any other value leaves the entries' action unset. uuid
     * prefixes each task's unique id and is sent with every entry, and choiceTag picks the
     * conflict mode through changeMode.
     */
    public void startCopy(final String deviceSn, final String device, final List<HSFileItemForOperation> fileItemList, final String dstFilePath, final String uuid, final int action, final String choiceTag) {

        TaskStatusConnect.INSTANCE.initLongConnect();
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // Without an HTTP gateway nothing is built, queued or saved.
        if (mSaveGateway == null || mSaveGateway.length() == 0) {
            //未获取到保存网关！！
            return;
        }

        if (null == fileItemList || fileItemList.size() <= 0) {
            //尚未获取到要拷贝的文件信息！！
            return;
        }
        final List<HSInternalTaskInfo> mFileItemsList = new ArrayList<>();
        // Clears a stop left by an earlier cancelRequest so the new batches can be sent.
        stop = false;

        for (int i = 0; i < fileItemList.size(); i++) {
            HSFileItemForOperation operation = fileItemList.get(i);

            HSFileItem fileItem = null;

            if (operation != null)
                fileItem = operation.getFileItem();
            // Null operations and files lacking a path or name are skipped, so the record list can
            // be shorter than fileItemList, or empty.
            if ((null == fileItem) || (null == fileItem.getFilePath()) || (null == fileItem.getFileName())) {
                continue;
            }

            HSInternalTaskInfo mInternalTask = new HSInternalTaskInfo();
            mInternalTask.setChoiceTag(choiceTag);
            mInternalTask.setOperateFlag(action);
            // The unique id is uuid followed by System.nanoTime(), e.g. uuid "u1" at 5000 gives
            // "u15000". It is sent as the atid, and responses find the row by it.
            mInternalTask.setTaskUniqueId(uuid + System.nanoTime());//虚拟atid
            // Task id stays -1 until a successful batch response stores the server's task id.
            mInternalTask.setTaskId(-1);
            mInternalTask.setTaskStatus(3);
            mInternalTask.setTaskFileName(fileItem.getFileName());
            mInternalTask.setTaskFileExtraName(fileItem.getExtraName());
            mInternalTask.setTaskFileSize(fileItem.getFileSize());
            mInternalTask.setTaskFileSource(fileItem.getFilePath());
            // Target folder plus "/" plus the file name, e.g. "/backup" and "a.jpg" give
            // "/backup/a.jpg".
            mInternalTask.setTaskFileDestination(dstFilePath + "/" + fileItem.getFileName());
            mInternalTask.setTaskInsertTime(System.currentTimeMillis());
            mInternalTask.setTaskCreateTime(System.currentTimeMillis());
            mInternalTask.setTaskFinishTime(System.currentTimeMillis());
            mInternalTask.setTaskDevice(device);
            mInternalTask.setModifyDate(fileItem.getModifyDate() + "");
            mInternalTask.setTaskDeviceSn(deviceSn);
            mFileItemsList.add(mInternalTask);
        }

        Log.e("jwfsaveToDB", "mFileItemsList: " + "主线程保存数据完毕" + mFileItemsList.size());
        // Batching, queueing and the database insert run on a pool thread, off the calling thread.
        executorService.execute(() -> {
            KLog.d("jwfsssss", "startCopy: " + mFileItemsList.size());
            if (mFileItemsList.size() > 0) {
                List<HSTaskRequest.TaskListBean> taskLists = new ArrayList<>();
                Log.e("jwfsaveToDB", "mFileItemsList: " + mFileItemsList.size());
                for (int i = 0; i < mFileItemsList.size(); i++) {
                    HSTaskRequest.TaskListBean listBean = new HSTaskRequest.TaskListBean();
                    listBean.setAtid(mFileItemsList.get(i).getTaskUniqueId());
                    if (action == 100) {
                        listBean.setAction("copy");
                    } else if (action == 101) {
                        listBean.setAction("move");
                    }
                    // Every entry from one call gets the same mode and type 1, since they share
                    // one choiceTag.
                    listBean.setMode(changeMode(choiceTag));
                    listBean.setType(1);
                    listBean.setFrom(mFileItemsList.get(i).getTaskFileSource());
                    listBean.setUuid(uuid);
                    listBean.setTo(mFileItemsList.get(i).getTaskFileDestination());
                    taskLists.add(listBean);
                }
                if (taskLists.size() > 0) {
                    // Batches are queued before the rows are saved. When this call starts the
                    // chain, doCopy runs only after saveToDB returns, so the rows exist before a
                    // response updates them.
                    groupTaskList(taskLists);
                }
                KLog.e("jwfsaveToDB", "internalTaskLists: " + mFileItemsList.size());
                if (mFileItemsList.size() > 0) {
                    saveToDB(mFileItemsList);
                }
            }
            // Only a call that finds no chain running starts one, on the UI thread; otherwise its
            // batches wait in the shared queue for the running chain.
            if (!HSApplication.istaskSending) {
                HSApplication.istaskSending = true;
                ToolUtils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        doCopy(deviceSn);
                    }
                });
            }
        });
    }

    /**
     * 取消发送请求!
     */
    public void cancelRequest() {
        // Clears every queued batch, the one in flight included; that batch's callback then finds
        // nothing to remove, and doCopy ends the chain and resets istaskSending.
        stop = true;
        synchronized (taskRequestLists) {
            taskRequestLists.clear();
        }
    }

    /**
     * synchronized on the instance, so inserts from parallel startCopy runs go through one at a
     * time.
     */
    public synchronized void saveToDB(List<HSInternalTaskInfo> needCopyTaskLists) {
        KLog.e("jwfsaveToDB", "saveToDB: " + needCopyTaskLists.size());
        HSInternalTaskDao.getInstance().insertAll(needCopyTaskLists);
    }


    /**
     * 集合分割
     *
     * @param taskLists
     */
    private void groupTaskList(List<HSTaskRequest.TaskListBean> taskLists) {
        //原理就是用切割后的集合开始位置和结束位置来添加进新的集合
        int page = (taskLists.size() + 50 - 1) / 50;
        // Ceiling division into batches of 50. For example, 120 items give 3 batches: 0–50, 50–100
        // and 100–120. Each batch holds a copy of its part of taskLists.
        for (int i = 0; i < page; i++) {
            HSTaskRequest hsTaskRequest = new HSTaskRequest();
            List<HSTaskRequest.TaskListBean> bean = null;
            if (i == page - 1) {
                bean = taskLists.subList(i * 50, taskLists.size());
            } else {
                bean = taskLists.subList(i * 50, 50 * (i + 1));
            }
            // The copy matters: a subList is a view of taskLists, and cancelRequestTasks removes
            // entries from a batch's list, which through a view would change taskLists and break
            // the other batches' views.
            hsTaskRequest.setTaskList(new ArrayList<>(bean));
            taskRequestLists.add(hsTaskRequest);
        }
    }


    /**
     * Sends the next queued copy request.
     */
    final void doCopy(String currentSn) {
        // Holds the queue's lock while it reads the head and starts the request. The head stays
        // queued until the callback removes it. An empty queue or a set stop flag ends the chain
        // and clears istaskSending, so a later startCopy can start a new one.
        synchronized (taskRequestLists) {
            if (taskRequestLists.isEmpty() || stop) {
                HSApplication.istaskSending = false;
            } else {
                sendCopyRequest(currentSn, taskRequestLists.get(0));
            }
        }
    }

    /**
     * Sends one batch as a JSON body with action add_multi_task; both callbacks keep the chain
     * going by removing the batch and calling doCopy.
     */
    private void sendCopyRequest(final String currentSn, final HSTaskRequest taskRequest) {
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (mSaveGateway == null || mSaveGateway.length() == 0) {
            // The batches stay queued and the chain ends; the next startCopy starts it again.
            HSApplication.istaskSending = false;
        } else {
            final Map<String, String> headers = new HashMap<>();
            headers.put("access_token", mH100AccessToken);
            headers.put("action", "add_multi_task");

            Gson gson = new Gson();
            String jsonStr = "";
            // If serialization throws, an empty body is posted.
            try {
                jsonStr = gson.toJson(taskRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
            KLog.e("jwf", jsonStr);
            HSOkHttp.getInstance().post(null, mSaveGateway + "/rest/1.1/task", headers, jsonStr, new GsonResponseHandler<HSTaskResponse>() {

                @Override
                public void onSuccess(int statusCode, HSTaskResponse taskResponse) {
                    KLog.d("jwfonSuccess", taskResponse);
                    // Rows are updated before TASK_DATA_CHANGE is posted, so listeners read the
                    // new state.
                    handleResponse(currentSn, taskResponse);
                    EventBus.getDefault().post(TASK_DATA_CHANGE);
                    if (taskRequestLists.size() > 0) {
                        // Must happen before doCopy, which always sends the head; otherwise the
                        // same batch would be sent again.
                        taskRequestLists.remove(taskRequest);
                    }
                    doCopy(currentSn);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // Marks every item in the batch as failed with tag -404. Each batch comes from
                    // one startCopy call, so all its items share the first item's mode. A batch that
                    // cancelRequestTasks emptied has no item left to mark.
                    if (errorCode == -1118 && !taskRequest.getTaskList().isEmpty()) {
                        handleErrorResponse(currentSn, taskRequest, errorCode, taskRequest.getTaskList().get(0).getMode());
                    }
                    KLog.e("jwfonFailure", errorMsg);
                    // A failure still drops the batch and moves on, so one failed batch doesn't
                    // stall the rest. Rows of a batch failing with any code other than -1118 keep
                    // their saved state.
                    if (taskRequestLists.size() > 0) {
                        taskRequestLists.remove(taskRequest);
                    }
                    doCopy(currentSn);
                }
            });
        }
    }


    /**
     * Resends one stored task as a GET with paths, ids and mode in headers, then maps the reply
     * code onto its row and onto the passed object, which is posted on the EventBus for the
     * handled codes. Operate flag 100 sends copy and 101 move.
     */
    public void sendCopyRequest(HSInternalTaskInfo mInternalTaskInfo) {
        final Map<String, String> headers = new HashMap<String, String>();
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (mSaveGateway == null || mSaveGateway.length() == 0) {
            //nothing to do
        } else {
            if (mInternalTaskInfo.getOperateFlag() == 100) {
                headers.put("action", "copy");
            } else if (mInternalTaskInfo.getOperateFlag() == 101) {
                headers.put("action", "move");
            }

            String from = "", to = "";
            headers.put("access_token", mH100AccessToken);
            headers.put("uuid", ToolUtils.getUUID(HSApplication.getContext()));
            try {
                // Paths are URL-encoded as UTF-8 for the headers; if encoding throws, the unset
                // path stays empty.
                from = URLEncoder.encode(mInternalTaskInfo.getTaskFileSource(), "UTF-8");
                to = URLEncoder.encode(mInternalTaskInfo.getTaskFileDestination(), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            headers.put("from", from);//原始文件名
            headers.put("to", to);//目的文件名
            headers.put("atid", mInternalTaskInfo.getTaskUniqueId());//虚拟atid
            // The mode comes from the stored row's choice tag, not from the passed object.
            HSInternalTaskInfo mTaskInfo = HSInternalTaskDao.getInstance().queryTasksByID(mInternalTaskInfo.getTaskUniqueId());
            headers.put("mode", changeMode(mTaskInfo.getChoiceTag()) + "");
            // type is "0" when the passed task has status 5, otherwise "1".
            headers.put("type", 5 != mInternalTaskInfo.getTaskStatus() ? "1" : "0");

            HSOkHttp.getInstance().get(mSaveGateway + "/rest/1.1/file", headers, new JsonResponseHandler() {
                @Override
                public void onSuccess(int i, JSONObject jsonObject) {
                    // Defaults stand for fields the reply lacks: task id 0, status 3, code 0, so a
                    // reply without a code changes nothing. atid holds the reply's task_id and tid
                    // its atid.
                    int atid = 0;
                    int taskStatus = 3;
                    int code = 0;
                    int mode = 0;
                    int type = 0;
                    String tid = null;
                    // a parse error skips the remaining fields
                    try {
                        if (jsonObject.has("task_id"))
                            atid = (int) jsonObject.get("task_id");
                        if (jsonObject.has("atid"))
                            tid = (String) jsonObject.get("atid");
                        if (jsonObject.has("task_status"))
                            taskStatus = (int) jsonObject.get("task_status");
                        if (jsonObject.has("code"))
                            code = (int) jsonObject.get("code");
                        if (jsonObject.has("mode"))
                            mode = (int) jsonObject.get("mode");
                        if (jsonObject.has("type"))
                            type = (int) jsonObject.get("type");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 1001 or 1002 store the reply's task id, status and mode on the row matched
                    // by the reply's atid, and reset the object to status 3.
                    if (code == 1001 || code == 1002) {
                        HSInternalTaskDao.getInstance().updateTaskMode(mInternalTaskInfo.getTaskDeviceSn(), tid, atid, taskStatus, System.currentTimeMillis(), System.currentTimeMillis(), mode);
                        mInternalTaskInfo.setTaskStatus(3);//重置状态
                        EventBus.getDefault().post(mInternalTaskInfo);
                    }
                    if (code == -1118) {
                        // Matches the row by the local unique id and marks it status 5 with error
                        // tag -404; -2025 below does the same with -399.
                        HSInternalTaskDao.getInstance().updateTaskError(mInternalTaskInfo.getTaskDeviceSn(), mInternalTaskInfo.getTaskUniqueId(), atid, 5, System.currentTimeMillis(), System.currentTimeMillis(), -404, mode);
                        mInternalTaskInfo.setErrorTag(-404);//存储错误标识
                        mInternalTaskInfo.setTaskStatus(5);//重置状态
                        EventBus.getDefault().post(mInternalTaskInfo);
                    }
                    if (code == -2025) {
                        HSInternalTaskDao.getInstance().updateTaskError(mInternalTaskInfo.getTaskDeviceSn(), mInternalTaskInfo.getTaskUniqueId(), atid, 5, System.currentTimeMillis(), System.currentTimeMillis(), -399, mode);
                        mInternalTaskInfo.setErrorTag(-399);//存储错误标识
                        mInternalTaskInfo.setTaskStatus(5);//重置状态
                        EventBus.getDefault().post(mInternalTaskInfo);
                    }
                }

                @Override
                public void onFailure(int i, String errorMsg) {
                    // A failed request only logs; row and object are left as they were.
                    KLog.d("jwfcopytest", "onFailure: " + errorMsg);
                }
            });
        }
    }

    /**
     * Updates only entries whose code is 0, storing the server's task id, status and mode on the
     * row matched by atid and device serial; entries with other codes keep their saved state. A
     * null response or empty status list does nothing.
     */
    private void handleResponse(String currentSn, HSTaskResponse taskResponse) {
        if (null != taskResponse) {

            List<HSTaskResponse.TaskStatusBean> taskStatus = taskResponse.getTaskStatus();
            if (taskStatus != null && taskStatus.size() > 0) {
                for (int i = 0; i < taskStatus.size(); i++) {
                    HSTaskResponse.TaskStatusBean mTaskStatusBean = taskStatus.get(i);
                    if (mTaskStatusBean.getCode() == 0) {
                        HSInternalTaskDao.getInstance().updateTask(currentSn, mTaskStatusBean.getAtid(), mTaskStatusBean.getTaskId(),
                                mTaskStatusBean.getTaskStatus(), System.currentTimeMillis(), System.currentTimeMillis(), mTaskStatusBean.getMode());

                    }
                }
            }
        }
    }

    /**
     * Marks every entry of the batch with task id -1, status 5 and error tag -404, all with the
     * given mode.
     */
    private void handleErrorResponse(String currentSn, HSTaskRequest taskRequest, int errorCode, int mode) {
        if (null != taskRequest) {

            List<HSTaskRequest.TaskListBean> taskStatus = taskRequest.getTaskList();
            if (taskStatus != null && taskStatus.size() > 0) {
                for (int i = 0; i < taskStatus.size(); i++) {
                    HSTaskRequest.TaskListBean mTaskStatusBean = taskStatus.get(i);
                    HSInternalTaskDao.getInstance().updateTaskError(currentSn, mTaskStatusBean.getAtid(), -1,
                            5, System.currentTimeMillis(), System.currentTimeMillis(), -404, mode);
                }
            }
        }
    }


    /**
     * 从待发送的请求中移除被取消的任务!
     */
    public void cancelRequestTasks(List<HSInternalTaskInfo> stopAllTaskList) {
        synchronized (this) {
            if (null != taskRequestLists && taskRequestLists.size() > 0) {
                try {
                    // For each cancelled atid, removes at most one matching entry per batch.
                    for (int i = 0; i < stopAllTaskList.size(); i++) {
                        String atid = stopAllTaskList.get(i).getTaskUniqueId();
                        // A batch left empty is dropped and j stepped back, e.g. with batches A,
                        // B, C and B emptied at j = 1, C shifts to index 1 and is checked next.
                        for (int j = 0; j < taskRequestLists.size(); j++) {
                            List<HSTaskRequest.TaskListBean> taskLists = taskRequestLists.get(j).getTaskList();
                            taskLists.iterator();

                            for (int a = 0; a < taskLists.size(); a++) {
                                if (atid.equals(taskLists.get(a).getAtid())) {
                                    taskLists.remove(taskLists.get(a));
                                    break;
                                }
                            }
                            if (taskLists.size() == 0) {
                                taskRequestLists.remove(j);//集合中没有任务，移除这个集合
                                j--;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    KLog.e("jwfcancelRequestTasks", e.toString());
                }
            }
        }
    }


    /**
     * Appends the tasks and starts the chain only if none is running; each task gets one request,
     * sent after the reply to the previous one.
     */
    public void deleteTasks(List<HSInternalTaskInfo> tasks) {
        needDeleteTasks.addAll(tasks);
        if (!isdeleting) {
            isdeleting = true;
            doDelete();
        }
    }


    /**
     * Sends the head task; an empty queue ends the chain and clears isdeleting.
     */
    private void doDelete() {
        if (!needDeleteTasks.isEmpty()) {
            sendDeleteRequest(needDeleteTasks.get(0));
        } else {
            isdeleting = false;
        }
    }


    /**
     * Asks the gateway to set the task's server status to 1, identified by the task id a batch
     * response stored.
     */
    private void sendDeleteRequest(final HSInternalTaskInfo taskInfo) {

        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        if (mSaveGateway == null || mSaveGateway.length() == 0) {
            // The tasks stay queued and the chain ends; the next deleteTasks call starts it again.
            isdeleting = false;
        } else {
            final Map<String, String> headers = new HashMap<String, String>();
            headers.put("access_token", mH100AccessToken);
            headers.put("action", "set_task_status");
            // Still -1 if no batch response stored a server task id for this task.
            headers.put("task_id", taskInfo.getTaskId() + "");//添加线上返回的taskid
            headers.put("task_status", "1");
            HSOkHttp.getInstance().get(mSaveGateway + "/rest/1.1/task", headers, new JsonResponseHandler() {
                @Override
                public void onSuccess(int i, JSONObject jsonObject) {
                    int code = 0;
                    if (jsonObject.has("code")) {
                        try {
                            code = (int) jsonObject.get("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Code 0 posts SET_STATUS_SUCCESS, any other code SET_STATUS_FAILED;
                        // either way the task leaves the queue and the next is sent.
                        if (code == 0) {
                            EventBus.getDefault().post("SET_STATUS_SUCCESS");
                        } else {
                            EventBus.getDefault().post("SET_STATUS_FAILED");
                        }
                        needDeleteTasks.remove(taskInfo);
                        doDelete();
                        KLog.d("jwf", "code: " + code + "=============" + jsonObject.toString());
                    }

                }

                @Override
                public void onFailure(int i, String errorMsg) {
                    KLog.e("jwf", errorMsg);
                    // A failed request drops the task too, so the chain goes on without retrying
                    // it.
                    needDeleteTasks.remove(taskInfo);
                    doDelete();
                }
            });
        }
    }

    /**
     * Maps a choice tag to the server's conflict mode: "operate jump" gives 2, "operate replace"
     * 1, "operate both" 0; null or any other tag also gives 0.
     */
    public static int changeMode(String choiceTag) {
        int mode = 0;
        if (null == choiceTag) {
            return mode;
        } else {
            switch (choiceTag) {
                case "operate jump":
                    mode = 2;
                    break;
                case "operate replace":
                    mode = 1;
                    break;
                case "operate both":
                    mode = 0;
                    break;
            }
            return mode;
        }
    }
}
