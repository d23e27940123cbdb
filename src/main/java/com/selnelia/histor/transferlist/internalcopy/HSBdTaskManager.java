/*
 * Polls the storage device's gateway for cloud-drive transfer tasks and sends task management
 * commands to it, reporting outcomes through EventBus rather than return values.
 * startGetTaskStatus starts a loop: getTaskList sends one task_progress query, and its callback
 * posts an EventTaskBean and reschedules the shared runnable on mHandler one second later, while
 * failures count toward a limit of three before the loop stops. deleteOrClearTask, clearTasks and
 * setTaskStatus each read the token, gateway and op id afresh and send a batch or task_operate
 * request to the same /rest/1.0/bdpan endpoint. The first two turn the server code into success or
 * failure events, while setTaskStatus only shows toasts on failure. Codes -4111 and -4115 clear
 * the stored login, stop polling and post LOGOUT_BD_PAN, and -4124 shows a network toast.
 */
package com.selnelia.histor.transferlist.internalcopy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.EventMsgBean;
import com.selnelia.histor.bean.EventTaskBean;
import com.selnelia.histor.bean.HSBdTaskInfo;
import com.selnelia.histor.bean.HSBdTaskManageInfo;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.utils.BdPanUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance holds the polling flags, failure counter and delete counters, so every
 * screen that uses it sees and changes the same state.
 */
public class HSBdTaskManager {
    /**
     * Created lazily on the first getInstance call. Because the instance builds mHandler, it must
     * be created on a thread with a Looper, normally the main thread.
     */
    private static HSBdTaskManager mInstance;
    /**
     * Synchronized so that two threads calling at the same time cannot each create an instance.
     */
    public static synchronized HSBdTaskManager getInstance() {
        if (mInstance == null) {
            mInstance = new HSBdTaskManager();
        }
        return mInstance;
    }

    /**
     * Values sent as the "status" parameter: 0 asks for every task, and 1 to 3 pick processing,
     * finished or failed tasks.
     */
    public static final int QUERY_ALL_TASK = 0;
    public static final int PROCESSING_TASK = 1;
    public static final int FINISH_TASK = 2;
    public static final int FAIL_TASK = 3;
    /**
     * Values sent as the "method" parameter of a batch request. They live in a separate value
     * space from the status codes above, so DELETE_TASK and PROCESSING_TASK can both be 1.
     */
    public static final int DELETE_TASK = 1;
    public static final int CLEAR_TASK = 2;
    /**
     * Sent as the "type" parameter, and kept in taskListType to choose which list is polled or
     * changed.
     */
    public static final int TASK_LIST_UPLOAD = 1;
    public static final int TASK_LIST_DOWNLOAD = 2;
    /**
     * Same key that getTaskList reads for the total file count.
     */
    public static final String FILE_COUNT = "file_cnt";
    /**
     * Event keys. TASK_DATA_REQUEST_FAIL and LOGOUT_BD_PAN are posted as bare String events; the
     * others become the msgKey of an EventMsgBean whose msgValue is the list type.
     */
    public static String TASK_DATA_REQUEST_FAIL= "TASK_DATA_REQUEST_FAIL";
    public static String LOGOUT_BD_PAN= "LOGOUT_BD_PAN";
    public static String CLEAR_PROCESSING_STATUS_SUCCESS= "CLEAR_PROCESSING_STATUS_SUCCESS";
    public static String CLEAR_PROCESSING_STATUS_FAIL= "CLEAR_PROCESSING_STATUS_FAIL";
    public static String CLEAR_FINISH_STATUS_SUCCESS= "CLEAR_FINISH_STATUS_SUCCESS";
    public static String CLEAR_FINISH_STATUS_FAIL= "CLEAR_FINISH_STATUS_FAIL";
    public static String CLEAR_FAIL_STATUS_SUCCESS= "CLEAR_FAIL_STATUS_SUCCESS";
    public static String CLEAR_FAIL_STATUS_FAIL= "CLEAR_FAIL_STATUS_FAIL";
    public static String DELETE_STATUS_SUCCESS= "DELETE_STATUS_SUCCESS";
    public static String DELETE_STATUS_FAIL= "DELETE_STATUS_FAIL";
    /**
     * Token and gateway are refreshed at the start of every request method, so these fields only
     * hold the values of the latest call.
     */
    private String mH100AccessToken;
    private String mSaveGateway;
    /**
     * True while a poll request is in flight, so that startUpdataTaskStatus does not start a
     * second one.
     */
    private boolean isUpdating = false;
    /**
     * Cleared by stopUpdateTaskStatus. A delayed runnable that still fires afterwards finds it
     * false and sends nothing.
     */
    private boolean enableRequest = true;
    private int taskListType = TASK_LIST_DOWNLOAD; // 1-上传、2-下载
    private int totalFailTimes = 0; // 获取到服务端的状态失败次数

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that created
     * the singleton.
     */
    private Handler mHandler = new Handler();
    /**
     * Scheduled one second after each poll outcome that neither stops the loop nor logs out, which
     * gives a fixed one-second gap between the end of one request and the start of the next.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            startUpdataTaskStatus();//轮询
        }
    };

    public int getTaskListType() {
        return taskListType;
    }
    public void setTaskListType(int taskListType) {
        this.taskListType = taskListType;

    }
    /**
     * Resets both flags before polling, so it also restarts a loop that stopUpdateTaskStatus
     * halted or that was left marked as busy.
     */
    public void startGetTaskStatus(){
        KLog.e("wh", "===startGetTaskStatus");
        enableRequest=true;
        isUpdating=false;
        startUpdataTaskStatus();
    }
    /**
     * Single entry point for every poll, whether from startGetTaskStatus or from the runnable. It
     * sends nothing while polling is disabled or a request is already pending.
     */
    private void startUpdataTaskStatus() {
        KLog.e("wh", "===isUpdating" + isUpdating);
        if (!enableRequest || isUpdating) {
            return;
        }
        // Always queries every task status. The list type comes from taskListType at this moment.
        getTaskList(QUERY_ALL_TASK);
        isUpdating = true;
    }
    /**
     * Removes the pending runnable and all other queued messages on mHandler, and resets the
     * failure count so that a later restart gets the full three attempts.
     */
    public void stopUpdateTaskStatus() {
        KLog.e("wh", "===stopUpdateTaskStatus");
        enableRequest = false;
        isUpdating = false;
        totalFailTimes = 0;
        // Besides removing the runnable, passing null to removeCallbacksAndMessages also clears
        // any other callbacks posted to this handler.
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
            mHandler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * 查询下载生成的任务列表 2-下载；1-上传
     */
    private void getTaskList(final int status) {
        // The type is captured now, so a response is labelled with the type it was asked for, even
        // if setTaskListType changes the field while the request is pending.
        final int curType = taskListType;

        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        final long opId = BdPanUtil.getOpId(HSApplication.getInstance());
        // With no gateway, no request is sent and no callback runs, so nothing reschedules the
        // runnable from this call.
        if(mSaveGateway==null||mSaveGateway.length()==0){
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mH100AccessToken);
        params.put("action", "task_progress");
        params.put("op_id", "" + opId);
        params.put("type", "" + curType);
        params.put("status",""+status);
        KLog.e("wh", "===getTaskList  curType ="+curType);
        // GET to the device gateway. Parameters are the token, action task_progress, op id, list
        // type and status filter.
        HSH100OKHttp.getInstance().get(mSaveGateway + "/rest/1.0/bdpan", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int i, JSONObject jsonObject) {
                // Cleared first, so that every outcome below, including a parse error, allows the
                // next poll to start.
                isUpdating = false;

                try {
                    int errorCode = jsonObject.getInt("code");
                    if (errorCode == 0) {
                        // Any success resets the counter, so only consecutive failures stop the
                        // loop; for example, fail, fail, success, fail leaves the count at 1.
                        totalFailTimes = 0;
                        EventTaskBean eventBean = new EventTaskBean();
                        // When the key is absent, the bean keeps its default count.
                        if(jsonObject.has("file_cnt")){
                            eventBean.setMsgCount(jsonObject.getInt("file_cnt"));//获取总数量
                        }
                        // Parses the whole response again from its string form. A missing
                        // task_list gives an empty list rather than an error.
                        eventBean.setTransferInfoLists(parseContentData(jsonObject.toString(),curType));
                        // Subscribers tell the two lists apart by the key: "down" for
                        // TASK_LIST_DOWNLOAD and "upload" for any other type.
                        if (curType == TASK_LIST_DOWNLOAD) {
                            eventBean.setMsgKey("down");
                        } else {
                            eventBean.setMsgKey("upload");
                        }
                        EventBus.getDefault().post(eventBean);
                        // Next poll one second after this response, not one second after the
                        // request was sent.
                        mHandler.postDelayed(runnable, 1000);
                    } else {
                        // -4111 and -4115 end the session through gotoBdLoginActivity, and -4124
                        // stops polling at once without counting toward the limit. Every other
                        // code is a counted failure.
                        switch (errorCode) {
                            case -4111:
                                ToastUtil.showShortToast(R.string.config_file_error);
                                BdPanUtil.clearLoginInfo(HSApplication.getContext());
                                gotoBdLoginActivity();
                                break;
                            case -4115: //（登陆授权过期也返回这个值）
                                ToastUtil.showShortToast(R.string.log_invalid);
                                BdPanUtil.clearLoginInfo(HSApplication.getContext());
                                gotoBdLoginActivity();
                                break;
                            case -4124:// 网络问题     网络异常，无法连接云端
                                ToastUtil.showShortToast(R.string.device_network_error);
                                stopUpdateTaskStatus();
                                EventBus.getDefault().post(TASK_DATA_REQUEST_FAIL);
                                break;
                            // Unknown non-zero codes are handled like transport failures: counted,
                            // then either retried after a second or stopped at the limit.
                            default:
                                totalFailTimes++;
                                checkFailTimes();
                                break;
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON counts as a failure just like an error code, so three bad
                    // responses in a row also stop polling.
                    KLog.e("wh", "JSONException==" + e.getMessage());
                    totalFailTimes++;
                    checkFailTimes();
                }
            }

            @Override
            public void onFailure(int i, String s) {
                KLog.e("wh", "network   onFailure==" + s);
                // Cleared here as well, or a failed request would leave the loop blocked when the
                // runnable runs again.
                isUpdating = false;
                totalFailTimes++;
                checkFailTimes();
            }
        });
    }
    /**
     * Shared by every failure path. On the third consecutive failure (count 3 >= 3), it stops
     * polling and posts TASK_DATA_REQUEST_FAIL; on counts 1 and 2, it retries after one second.
     */
    private void checkFailTimes() {
        if (totalFailTimes >= REQUEST_FAIL_MAX_TIMES) {
            stopUpdateTaskStatus();
            EventBus.getDefault().post(TASK_DATA_REQUEST_FAIL);
        } else {
            mHandler.postDelayed(runnable, 1000);
        }
    }
    private int sendCount=0;
    private int receiveCount=0;
    /**
     * Limit checked by checkFailTimes. It is static, so it is the same for every caller.
     */
    private static int REQUEST_FAIL_MAX_TIMES = 3;

    /**
     * Builds the request body {"list":[{"task_id":...},...]}. Null entries and entries without
     * task info are skipped, so an empty or all-null input yields {"list":[]}.
     */
    private String collectTaskIds(List<HSBdTaskManageInfo> bdTaskManageInfos) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (HSBdTaskManageInfo item : bdTaskManageInfos) {
                if(item!=null&&item.getBdTaskInfo()!=null) {
                    JSONObject itemObject = new JSONObject();
                    itemObject.put("task_id", item.getBdTaskInfo().getTaskId());
                    jsonArray.put(itemObject);
                }
            }
            // If put throws, the log line runs and the object is still returned, possibly without
            // the list key.
            jsonObject.put("list", jsonArray);
        } catch (JSONException e) {
            KLog.e("wh","JSONException=="+e.getMessage());
        }
        return jsonObject.toString();
    }
    /**
     * 下载、离线上传任务删除
     *
     * @param context
     * @param bdTaskManageInfos
     * @param method
     * @param status    1-下载中，2-下载完成，3-下载失败
     */
    public void deleteOrClearTask(Context context, List<HSBdTaskManageInfo> bdTaskManageInfos, final int method, final int status) {
        // These counters are shared fields, so a second call made before earlier responses arrive
        // resets them and changes when the success event fires.
        sendCount = 0;
        receiveCount = 0;
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        final long opId = BdPanUtil.getOpId(HSApplication.getInstance());
        if(mSaveGateway==null||mSaveGateway.length()==0){
            return;
        }
        //删除记录不能超过100条

        if(bdTaskManageInfos.size() >BdPanUtil.MAX_TASK_NUIM){
            // Longer inputs are cut to their first 100 entries. subList returns a view of the
            // caller's list, not a copy.
            bdTaskManageInfos = bdTaskManageInfos.subList(0, 100);
        }
        // 每次请求最多提交500条
        sendCount = (int)Math.ceil(bdTaskManageInfos.size()/500.0);
        // sendCount is ceil(size / 500.0), so 100 entries give 1 chunk [0,100), and 1200 entries
        // would give 3 chunks ending at 500, 1000 and 1200. An empty list gives 0 chunks, no
        // request and no event.
        for (int i = 0; i < sendCount; i++) {
            int start= i*500;
            int end = Math.min((i+1)*500,bdTaskManageInfos.size());
            // Each chunk's ids are serialized before its request is sent, so the subList views are
            // not read after this loop ends.
            deleteTaskUnder1M(context,bdTaskManageInfos.subList(start, end),method,status,opId);
        }
    }

    /**
     * Sends one batch request for a single chunk. The type parameter is read from taskListType
     * when the request is built.
     */
    private void deleteTaskUnder1M(Context context, List<HSBdTaskManageInfo> bdTaskManageInfos, final int method, final int status ,long opId){
        // An empty chunk returns before sending, so it never adds to receiveCount.
        if(bdTaskManageInfos==null||bdTaskManageInfos.size()==0){
            return;
        }
        // The id list goes in the POST body, while token, action, type, op id, method and status
        // go in the parameter map.
        String params = collectTaskIds(bdTaskManageInfos);
        Map<String, String> mapSet = new HashMap<>();
        mapSet.put("access_token", mH100AccessToken);
        mapSet.put("action", "batch");
        mapSet.put("type", "" + taskListType);
        mapSet.put("op_id", "" + opId);
        mapSet.put("method", "" + method);
        mapSet.put("status", "" + status);                //1-下载中，2-下载完成，3-下载失败

        HSH100OKHttp.getInstance().post(context, mSaveGateway + "/rest/1.0/bdpan", mapSet, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int i, JSONObject response) {
                // A response without a "code" key triggers neither a success nor a failure event.
                if (response.has("code")) {
                    try {
                        int code = (int) response.get("code");
                        if (code == 0) {
                            receiveCount++;
                            // DELETE_STATUS_SUCCESS is posted only when the number of successful
                            // chunks reaches sendCount. With 2 chunks, the first success posts
                            // nothing and the second posts the event.
                            if(receiveCount>=sendCount) {
                                EventMsgBean eventBean = new EventMsgBean();
                                eventBean.setMsgKey(DELETE_STATUS_SUCCESS);
                                eventBean.setMsgValue("" + taskListType);
                                EventBus.getDefault().post(eventBean);
                            }
                        } else if (code == -4111) {
                            ToastUtil.showShortToast(R.string.config_file_error);
                            BdPanUtil.clearLoginInfo(HSApplication.getContext());
                            gotoBdLoginActivity();
                            // Each failing chunk posts its own DELETE_STATUS_FAIL, so with several
                            // chunks a subscriber may get more than one failure event, or a
                            // failure followed by no success.
                            deleteFail();
                        } else if (code == -4115) {
                            ToastUtil.showShortToast(R.string.log_invalid);
                            BdPanUtil.clearLoginInfo(HSApplication.getContext());
                            gotoBdLoginActivity();
                            deleteFail();
                        } else if (code == -4124) {
                            ToastUtil.showShortToast(R.string.device_network_error);
                            deleteFail();
                        } else {
                            // Other non-zero codes post the failure event without a toast.
                            deleteFail();
                        }
                    } catch (JSONException e) {
                        KLog.e("wh", "JSONException==" + e.getMessage());
                        deleteFail();
                    }
                }
            }

            @Override
            public void onFailure(int i, String s) {
                // Transport failures post the failure event with no toast.
                deleteFail();
            }
        });

    }

    /**
     * Its msgValue is taskListType at the time the response is handled, which lets subscribers
     * tell which list the failed delete belongs to.
     */
    private void deleteFail(){
        EventMsgBean eventBean = new EventMsgBean();
        eventBean.setMsgKey(DELETE_STATUS_FAIL);
        eventBean.setMsgValue("" + taskListType);
        EventBus.getDefault().post(eventBean);
    }


    //删除列表
    public void clearTasks(Activity activity, List<HSBdTaskManageInfo> bdTaskManageInfos, final int method, final int status) {
        // Unlike deleteOrClearTask, there is no limit or chunking here: every given id goes into
        // one request, and the counters are not used.
        mH100AccessToken = ToolUtils.getH100Token();

        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        final long opId = BdPanUtil.getOpId(HSApplication.getInstance());
        if(mSaveGateway==null||mSaveGateway.length()==0){
            return;
        }
        // The body is built the same way as for a delete; method and status tell the server what
        // to do with these ids.
        String params = collectTaskIds(bdTaskManageInfos);
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("access_token", mH100AccessToken);
        queryParams.put("action", "batch");
        queryParams.put("op_id", "" + opId);
        queryParams.put("type", "" + taskListType);
        queryParams.put("status", "" + status);               //1-下载中，2-下载完成，3-下载失败
        queryParams.put("method", "" + method);
        // POST with the Activity as context. The result goes only to the event that matches
        // status.
        HSH100OKHttp.getInstance().post(activity, mSaveGateway + "/rest/1.0/bdpan", queryParams, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int i, JSONObject response) {
                if (response.has("code")) {
                    try {
                        int code = (int) response.get("code");
                        if (code == 0) {
                            EventMsgBean eventBean = new EventMsgBean();
                            // The success key depends on status: 1, 2 and 3 map to the processing,
                            // finished and failed keys. For any other status the bean is posted
                            // without a key.
                            if(status==PROCESSING_TASK){// 1 2 3
                                eventBean.setMsgKey(CLEAR_PROCESSING_STATUS_SUCCESS);
                            }else if(status==FINISH_TASK){
                                eventBean.setMsgKey(CLEAR_FINISH_STATUS_SUCCESS);
                            }else if(status==FAIL_TASK){
                                eventBean.setMsgKey(CLEAR_FAIL_STATUS_SUCCESS);
                            }
                            eventBean.setMsgValue("" + taskListType);
                            EventBus.getDefault().post(eventBean);
                        } else if (code == -4111) {
                            ToastUtil.showShortToast(R.string.config_file_error);
                            BdPanUtil.clearLoginInfo(HSApplication.getContext());
                            gotoBdLoginActivity();
                            clearFail(status);
                        } else if (code == -4115) {
                            ToastUtil.showShortToast(R.string.log_invalid);//(登陆授权过期也返回这个值）
                            BdPanUtil.clearLoginInfo(HSApplication.getContext());
                            gotoBdLoginActivity();
                            clearFail(status);
                        }  else if (code == -4124) {
                            KLog.e("wh11","====response = CODE_DEVICE_NETWORK_ERROR");
                            ToastUtil.showShortToast(R.string.device_network_error);
                            clearFail(status);
                        }
                        else {
                            ToastUtil.showShortToast(R.string.clear_task_fail);
                            clearFail(status);
                        }
                    } catch (JSONException e) {
                        KLog.e("wh", "JSONException==" + e.getMessage());
                        clearFail(status);
                    }
                }


            }

            @Override
            public void onFailure(int i, String s) {
                // A transport failure toasts the same generic message as an unknown server code,
                // then posts the matching failure event.
                ToastUtil.showShortToast(R.string.clear_task_fail);
                clearFail(status);
            }
        });
    }
    /**
     * Picks the failure key from status in the same way as the success branch. For status values
     * outside 1 to 3, the key is left unset.
     */
    private void clearFail(int status){
        EventMsgBean eventBean = new EventMsgBean();
        if(status==PROCESSING_TASK){// 1 2 3
            eventBean.setMsgKey(CLEAR_PROCESSING_STATUS_FAIL);
        }else if(status==FINISH_TASK){
            eventBean.setMsgKey(CLEAR_FINISH_STATUS_FAIL);
        }else if(status==FAIL_TASK){
            eventBean.setMsgKey(CLEAR_FAIL_STATUS_FAIL);
        }
        eventBean.setMsgValue("" + taskListType);
        EventBus.getDefault().post(eventBean);
    }
    /**
     * Holds the task of the latest setTaskStatus call so that the failure callbacks can choose a
     * toast from its state. A newer call overwrites it.
     */
    private HSBdTaskInfo mTransferInfo = null;
    /**
     * Asks the device to change one task's state, using the method code derived from its current
     * state. Only failures are shown to the user, as toasts.
     */
    public void setTaskStatus(Context context, HSBdTaskInfo transferInfo) {
        mTransferInfo = transferInfo;
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        final long opId = BdPanUtil.getOpId(HSApplication.getInstance());
        if(mSaveGateway==null||mSaveGateway.length()==0){
            return;
        }
        // For example, a running task (state 3) sends method 1, a waiting or paused task (4) sends
        // 2, and a failed task (6) sends 4. Any other state sends -1.
        final int status = switchStatus(transferInfo.getStates());
        Map<String, String> params_se = new HashMap<>();
        params_se.put("access_token", mH100AccessToken);
        params_se.put("op_id", "" + opId);
        params_se.put("action", "task_operate");
        params_se.put("method", "" + status);
        params_se.put("task_id", "" + transferInfo.getTaskId());
        // GET with action task_operate. No list type is sent; the task is found by task_id alone.
        HSH100OKHttp.getInstance().get(mSaveGateway + "/rest/1.0/bdpan", params_se, new JsonResponseHandler() {
            @Override
            public void onSuccess(int i, JSONObject response) {
                if (response.has("code")) {
                    try {
                        int code = (int) response.get("code");
                        if (code == 0) {
                            // Reads the single task from the top level of the response, using the
                            // same field rules and weights as parseContentData.
                            HSBdTaskInfo transferInfo = new HSBdTaskInfo();
                            //一个数据解析
                            if(!response.isNull("task_id")) {
                                transferInfo.setTaskId(Long.valueOf(response.get("task_id").toString()));
                            }
                            if(!response.isNull("name")) {
                                transferInfo.setName((String) response.get("name"));
                            }
                            if(!response.isNull("ctime")) {
                                transferInfo.setCtime(Long.parseLong((String)response.get("ctime")));
                            }
                            if(!response.isNull("mtime")) {
                                transferInfo.setMtime(Long.parseLong((String)response.get("mtime")));
                            }
                            if(!response.isNull("status")) {
                                int states = (int) response.get("status");
                                transferInfo.setStates(states);
                                if (states == 3) {//进行中
                                    transferInfo.setWeight(5);
                                } else if (states == 4) {//等待 暂停
                                    transferInfo.setWeight(4);
                                }else if(states == 1){
                                    transferInfo.setWeight(3);
                                }else if(states==6){
                                    transferInfo.setWeight(2);
                                }
                                else {
                                    transferInfo.setWeight(1);
                                }
                            }
                            if(!response.isNull("err_info")) {
                                transferInfo.setErrorcode((String) response.get("err_info"));
                            }
                            if(!response.isNull("category")) {
                                transferInfo.setCategory((int) response.get("category"));
                            }
                            if(!response.isNull("speed")) {
                                transferInfo.setSpeed((int) response.get("speed"));
                            }
                            if(!response.isNull("current_size")) {
                                transferInfo.setCurrentSize(Long.parseLong((String)response.get("current_size")));
                            }
                            if(!response.isNull("size")) {
                                transferInfo.setTotalsize(Long.parseLong((String)response.get("size")));
                            }
                            if(!response.isNull("size")&&!response.isNull("current_size")) {
                                //设置百分比
                                String cursize = (String) response.get("current_size");
                                String totalsize = (String) response.get("size");
                                long cursize_long = Long.parseLong(cursize);
                                long totalsize_long = Long.parseLong(totalsize);
                                if (cursize_long > 0 && totalsize_long > 0) {
                                    int p = getPercent(cursize_long, totalsize_long);
                                    transferInfo.setProgress(p);
                                }
                            }
                            // The type here is the current taskListType field, not a value
                            // captured when the request was sent.
                            transferInfo.setType(taskListType);

                        } else if (code == -4111) {
                            ToastUtil.showShortToast(R.string.config_file_error);
                            BdPanUtil.clearLoginInfo(HSApplication.getContext());
                            gotoBdLoginActivity();
                        } else if (code == -4115) {
                            //token过期
                            ToastUtil.showShortToast(R.string.log_invalid);//（登陆授权过期也返回这个值）
                            BdPanUtil.clearLoginInfo(HSApplication.getContext());
                            gotoBdLoginActivity();
                        } else if (code == -4124) {
                            ToastUtil.showShortToast(R.string.device_network_error);
                        } else {
                            // The failure toast uses the state saved in mTransferInfo, which is
                            // the state before the operation was asked for.
                            showOpriteFailToast(mTransferInfo);
                        }
                    } catch (JSONException e) {
                        KLog.e("wh", "JSONException==" + e.getMessage());
                        showOpriteFailToast(mTransferInfo);
                    }
                }
            }

            @Override
            public void onFailure(int i, String s) {
                showOpriteFailToast(mTransferInfo);
            }
        });
    }
    /**
     * States 3, 4 and 6 map to the pause, start and reload failure messages, in line with the
     * methods switchStatus picks. Other states show nothing.
     */
    private void showOpriteFailToast(HSBdTaskInfo taskInfo){
        if(taskInfo.getStates() == 3){
            ToastUtil.showShortToast(R.string.pause_fail);
        } else if(taskInfo.getStates() == 4){
            ToastUtil.showShortToast(R.string.start_fail);
        } else if(taskInfo.getStates() == 6){
            ToastUtil.showShortToast(R.string.reload_fail_please_try);
        }
    }

    /**
     * Used for both session codes: stops polling first, so no further polls run, then posts
     * LOGOUT_BD_PAN as a bare String event for a subscriber to handle.
     */
    private void gotoBdLoginActivity() {
        stopUpdateTaskStatus();
        EventBus.getDefault().post(LOGOUT_BD_PAN);
    }
    /**
     * taskinfo数据解析
     *
     * @param contentData
     * @return
     */
    private List<HSBdTaskInfo> parseContentData(String contentData,int type) throws JSONException {
        // Returns an empty list, never null, when task_list is missing or empty.
        List<HSBdTaskInfo> transferInfoList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(contentData);
        if (jsonObject.has("task_list")) {
            // Each element must be a JSON object; the casts below assume that shape.
            JSONArray jsonArray = (JSONArray) jsonObject.get("task_list");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject resultItem = (JSONObject) jsonArray.get(i);
                HSBdTaskInfo transferInfo = new HSBdTaskInfo();
                //一个数据解析
                if(!resultItem.isNull("task_id")) {
                    // Going through toString lets task_id arrive either as a JSON number or as a
                    // numeric string.
                    transferInfo.setTaskId(Long.valueOf(resultItem.get("task_id").toString()));

                }
                if(!resultItem.isNull("name")) {
                    transferInfo.setName((String) resultItem.get("name"));
                }
                if(!resultItem.isNull("ctime")) {
                    // Time and size fields must arrive as JSON strings holding decimal numbers,
                    // because they are cast to String before parsing.
                    transferInfo.setCtime(Long.parseLong((String) resultItem.get("ctime")));
                }
                if(!resultItem.isNull("mtime")) {
                    transferInfo.setMtime(Long.parseLong((String) resultItem.get("mtime")));
                }
                if(!resultItem.isNull("status")) {
                    // status must be a JSON integer. Weights rank states for sorting: 3 gives 5, 4
                    // gives 4, 1 gives 3, 6 gives 2, and any other value gives 1. Items without a
                    // status keep the bean's default weight.
                    int states = (int) resultItem.get("status");
                    transferInfo.setStates(states);
                    if (states == 3) {
                        transferInfo.setWeight(5);
                    } else if (states == 4) {
                        transferInfo.setWeight(4);
                    }else if(states == 1){
                        transferInfo.setWeight(3);
                    }
                    else if(states==6){
                        transferInfo.setWeight(2);
                    }
                    else {
                        transferInfo.setWeight(1);
                    }
                }
                if(!resultItem.isNull("err_info")) {
                    transferInfo.setErrorcode((String) resultItem.get("err_info"));
                }
                if(!resultItem.isNull("category")) {
                    transferInfo.setCategory((int) resultItem.get("category"));
                }
                if(!resultItem.isNull("speed")) {
                    transferInfo.setSpeed((int) resultItem.get("speed"));
                }
                if(!resultItem.isNull("current_size")) {
                    transferInfo.setCurrentSize(Long.parseLong((String)resultItem.get("current_size")));
                }
                if(!resultItem.isNull("isdir")) {
                    transferInfo.setIsdir((int) resultItem.get("isdir"));
                }
                if(!resultItem.isNull("size")) {
                    transferInfo.setTotalsize(Long.parseLong((String)resultItem.get("size")));
                }
                // Progress is computed only when both sizes are present, and, below, only when
                // both are positive. This skips division by zero, and a task with 0 bytes done
                // keeps its default progress.
                if(!resultItem.isNull("size")&&!resultItem.isNull("current_size")) {
                    //设置百分比
                    String cursize = (String) resultItem.get("current_size");
                    String totalsize = (String) resultItem.get("size");
                    long cursize_long = Long.parseLong(cursize);
                    long totalsize_long = Long.parseLong(totalsize);
                    // For example, 256 of 1024 bytes gives 25, and 999 of 1000 gives 99, because
                    // getPercent truncates.
                    if (cursize_long > 0 && totalsize_long > 0) {
                        int p = getPercent(cursize_long, totalsize_long);
                        transferInfo.setProgress(p);
                    }
                }

                // Stamps every item with the type captured when the request was sent, not the
                // current field.
                transferInfo.setType(type);
                transferInfoList.add(transferInfo);
            }
        }

        return transferInfoList;
    }

    /**
     * Callers make sure total is positive. The cast to double avoids long division, which would
     * give 0 for any cursize below total.
     */
    private int getPercent(long cursize, long total) {
        // The result is truncated toward zero, not rounded. A cursize larger than total gives a
        // value above 100.
        double result = (double) cursize / total * 100.0;
        return (int) result;
    }

    /**
     * Turns a task's current state into the task_operate method code. Only states 6, 4 and 3 have
     * a mapping; any other state gives -1, which is sent as it is.
     */
    private int switchStatus(int currentStatus){
        int newStauts=-1;
        if(currentStatus==6){//失败
            newStauts=4;
        }else if(currentStatus==4) {
            newStauts = 2;
        }else if(currentStatus==3){
            newStauts=1;
        }
        return newStauts;
    }

}
