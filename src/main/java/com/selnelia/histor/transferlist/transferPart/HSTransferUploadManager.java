/*
 * Runs a single static queue of upload tasks and uploads them one at a time, head first, to the
 * gateway's "/rest/1.0/file" endpoint using a stored access token. saveData turns picked files
 * into TransferInfo records, inserts them through HSTransferTaskDao and appends them to the queue.
 * addTask puts existing records back into the queue. After each success, failure or cancellation
 * the head is removed and doUpload runs again, so the queue drains in order. Progress and outcomes
 * are posted on EventBus, and HSApplication's isUploadRunning flag decides whether new work starts
 * a run or just waits in the queue.
 */
package com.selnelia.histor.transferlist.transferPart;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.EventMsgBean;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.CommApis;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.transferlist.transfer.TransferInfo;
import com.selnelia.histor.transferlist.transferPart.db.HSTransferInfo;
import com.selnelia.histor.transferlist.transferPart.db.HSTransferTaskDao;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 上传管理类
 */
public class HSTransferUploadManager {

    private static HSTransferUploadManager mInstance;

    public static HSTransferUploadManager getInstance() {
        if (mInstance == null) {
            synchronized (HSTransferUploadManager.class) {
                if (mInstance == null) {
                    mInstance = new HSTransferUploadManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Shared by every instance because it is static. Index 0 is the task being uploaded, and the
     * rest wait in insertion order.
     */
    private static List<TransferInfo> transferLists = new ArrayList<>();
    /**
     * Set to the id of each task that doUpload starts.
     */
    private static String taskUniqueId = "";
    private static final String BIG_THUMBNIALS_PATH = Environment.getExternalStorageDirectory() + "/familycloud/.temp/UploadThumbnails/high/";
    private static final String SMALL_THUMBNIALS_PATH = Environment.getExternalStorageDirectory() + "/familycloud/.temp/UploadThumbnails/low/";
    private Context mContext;
    private String mW100AccessToken;
    private String mSaveGateway;
    private HSTransferTaskDao mHsTransferTaskDao;
    /**
     * Holds only the records created by the current saveData call, so saveToDB inserts those and
     * not the whole queue. It is cleared at the start of each call.
     */
    private List<TransferInfo> tempTransferList = new ArrayList<>();
    /**
     * Set by pauseAllTask so that the cancel failure does not start the next task. onFailure
     * consumes it, and doUpload and startAllTask reset it.
     */
    private boolean isAllPaused;
    /**
     * Replaces the queue with the caller's list object itself, so later adds and removes act on
     * that list.
     */
    public void setUploadTransferLists(List<TransferInfo> uploadLists) {
        transferLists = uploadLists;
    }

    /**
     * Returns without creating any task when the list is empty or when the stored gateway or token
     * is empty.
     */
    public void saveData(Context context, List<HSFileItemForOperation> fileItems, String path) {
        mContext = context;
        if (fileItems.size() <= 0) {
            return;
        }
        mW100AccessToken = SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
        mSaveGateway = SharedPreferencesUtil.getParam(mContext, "saveGateway","");
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mW100AccessToken)) {
            return;
        }
        tempTransferList.clear();
        for (int i = 0; i < fileItems.size(); i++) {
            HSFileItem item = fileItems.get(i).getFileItem();
            TransferInfo transferInfo = new TransferInfo();
            // Microsecond-scale id, e.g. 1234567890000 ns gives "1234567890".
            transferInfo.setTaskUniqueId(System.nanoTime() / 1000 + "");
            transferInfo.setState(3);
            transferInfo.setItemType(0);
            transferInfo.setFileName(item.getFileName());
            transferInfo.setFileExtraName(item.getExtraName());
            transferInfo.setTotalLength(item.getFileSize());
            transferInfo.setFileSource(item.getFilePath());
            transferInfo.setFromDev(mContext.getString(R.string.local));
            transferInfo.setModifyDate(item.getModifyDate()/1000 + "");
            transferInfo.setToDev(mContext.getString(R.string.w100));
            String targetPath = null;
            try {
                // Joins folder and name, then URL-encodes them, e.g. "/photos" and "a b.jpg" give
                // "%2Fphotos%2Fa+b.jpg". If the encoding is rejected, targetPath stays null.
                targetPath = URLEncoder.encode(path + "/" + item.getFileName(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            transferInfo.setTargetPath(targetPath);
            transferLists.add(transferInfo);
            tempTransferList.add(transferInfo);
        }
        if (tempTransferList.size()>0){
            saveToDB(tempTransferList);
        }
        // If an upload is already running, the new tasks wait behind it and are picked up when the
        // running one ends.
        if (!HSApplication.getInstance().isUploadRunning)
            doUpload();
    }

    /**
     * Requeues records that already exist in the database and only marks each one state 3 there,
     * without inserting new rows. With empty stored credentials nothing is queued.
     */
    public void addTask(Context context, List<TransferInfo> addList) {
        mContext = context;
        mW100AccessToken = SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
        mSaveGateway = SharedPreferencesUtil.getParam(mContext, "saveGateway","");
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mW100AccessToken)) {
            return;
        }
        for (int i = 0; i < addList.size(); i++) {
            transferLists.add(addList.get(i));
            HSTransferTaskDao.getInstance().updateTask(addList.get(i).getTaskUniqueId(), 3);
        }
        KLog.i("jiangwenze", HSApplication.getInstance().isTaskRunning);
        /**
         * 添加任务后，如果队列中只有1条任务，就去执行该任务。
         */
        if (transferLists != null && transferLists.size() == 1) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    doUpload();
                }
            });
        } else {
            if (!HSApplication.getInstance().isUploadRunning) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        doUpload();
                    }
                });
            }
        }
    }
    /**
     * 批量保存上传数据到数据库
     */
    public void saveToDB(List<TransferInfo> transferInfoList) {
        HSTransferTaskDao.getInstance().insertAll(transferInfoList);
    }
    /**
     * Added to both byte counts in progress reports; it keeps its default 0 unless something
     * assigns it.
     */
    public long offset;

    /**
     * Reloads the credentials only when they are null, for example when startAllTask runs before
     * any saveData or addTask; empty strings are kept as they are. An empty queue returns without
     * touching the running flag.
     */
    public void doUpload() {
        if (mW100AccessToken == null || mSaveGateway == null){
            mW100AccessToken = SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
            mSaveGateway = SharedPreferencesUtil.getParam(mContext, "saveGateway","");
        }
        if (transferLists.isEmpty())
            return;
        // Only the head is started. It stays in the queue until it succeeds, fails or is
        // cancelled.
        final TransferInfo mInfo = transferLists.get(0);
        taskUniqueId = mInfo.getTaskUniqueId();
        isAllPaused = false;
        // A fresh start always uploads the whole file from getFileSource, with no append flag.
        startUpload(mInfo, false, null);
    }

    /**
     * Event object for this manager. Each progress callback points it at the current task, and
     * onSuccess updates and posts that same object.
     */
    TransferInfo info = new HSTransferInfo();

    /**
     * 开始上传
     *
     * @param mInfo
     */
    private void startUpload(final TransferInfo mInfo, final boolean isContinue, final File mFile) {
        Map<String, String> params = new HashMap<>();
        File file = null;
        if (isContinue) {
            params.put("append", "yes");
            file = mFile;
        } else {
            file = new File(mInfo.getFileSource());
        }
        params.put("access_token", mW100AccessToken);
        params.put("action", "upload");
        params.put("path", mInfo.getTargetPath());
        params.put("mtime", mInfo.getModifyDate());
        HSOkHttp.getInstance().upload(mContext, mSaveGateway + "/rest/1.0/file", params, file, new JsonResponseHandler() {

            @Override
            public void onProgressWithSpeed(long currentBytes, long totalBytes, long netSpeed) {
                info = mInfo;
                info.setState(0);
                info.setTransferLength(offset + currentBytes);
                info.setTotalLength(offset + totalBytes);
                info.setNetworkSpeed(netSpeed);
                info.setFileName(mInfo.getFileName());
                // Example: offset 0 and 512 of 2048 bytes gives ratio 0.25 and progress 25.0.
                // Events are posted only below 99, so 100 reaches listeners only from onSuccess.
                float ratio = (float) (offset + currentBytes) / (offset + totalBytes);
                float progress = 100 * ratio;
                if (mSaveGateway.contains("127.0.0.1") && CommApis.natType > 1) {
                    try {
                        //经本地代理上传时，减缓进度刷新
                        Thread.sleep(50);
                        info.setProgress(progress);
                        if (progress < 99) {
                            EventBus.getDefault().post(info);
                        }
                        // The running flag turns true only at the first progress callback, not
                        // when the request is issued.
                        HSApplication.getInstance().isUploadRunning = true;
                        HSApplication.getInstance().calculateIsTaskRunning();
                        KLog.i("上传进度：", progress);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    info.setProgress(progress);
                    if (progress < 99) {
                        EventBus.getDefault().post(info);
                    }
                    HSApplication.getInstance().isUploadRunning = true;
                    HSApplication.getInstance().calculateIsTaskRunning();
                    KLog.i("上传进度：", progress);
                }
            }
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // Removes the finished head, clears the running flag, records state 4, posts the
                // 100% event with the finish time in milliseconds, and then starts the next task.
                transferLists.remove(mInfo);
                HSApplication.getInstance().isUploadRunning = false;
                HSApplication.getInstance().calculateIsTaskRunning();
                HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 4);
                info.setProgress(100);
                info.setState(4);
                info.setFinishTime(String.valueOf(System.currentTimeMillis()));
                info.setFileName(mInfo.getFileName());
                EventBus.getDefault().post(info);
                doUpload();//上传下一个任务
            }
            @Override
            public void onFailure(int statusCode, String error_msg) {
                // The outcome is chosen by substrings of the error text, checked in order:
                // cancellation first, then "timeout", then "Failed to connect", then everything
                // else.
                KLog.i("jiangwz上传原图失败", "statusCode:" + statusCode + " error_msg: " + error_msg.toString());
                HSApplication.getInstance().isUploadRunning = false;
                HSApplication.getInstance().calculateIsTaskRunning();
                EventMsgBean eventMsgBean;
                // Cancellation by pause or delete ends here: the task leaves the queue and the
                // next one starts, unless all tasks were paused.
                if (error_msg.contains("Socket closed")
                        || error_msg.contains("Canceled")) {
                    transferLists.remove(mInfo);
                    eventMsgBean = new EventMsgBean();
                    eventMsgBean.setMsgKey("STOP_RUNNING_TASK");
                    eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(eventMsgBean);
                    // After a pause-all, the flag is consumed here so that the queue stops;
                    // startAllTask resumes it later.
                    if (isAllPaused) {
                        isAllPaused = false;
                    } else {
                        doUpload();//上传下一个任务
                    }
                } else if (error_msg.contains("timeout")){
                    // A timed-out task is marked state 5 both in memory and in the database,
                    // announced with ERROR_TASK, and removed from the queue. Only addTask brings
                    // it back.
                    mInfo.setState(5);
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);
                    ToastUtil.showShortToast(R.string.network_timeout);
                    EventMsgBean eventMsg = new EventMsgBean();
                    eventMsg.setMsgKey("ERROR_TASK");
                    eventMsg.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(eventMsg);
                    transferLists.remove(mInfo);
                    doUpload();
                } else if (error_msg.contains("Failed to connect")){
                    // Handled the same way as a timeout, except that the toast shows the general
                    // network error.
                    mInfo.setState(5);
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);
                    eventMsgBean = new EventMsgBean();
                    eventMsgBean.setMsgKey("ERROR_TASK");
                    eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(eventMsgBean);
                    ToastUtil.showShortToast(R.string.network_error);
                    transferLists.remove(mInfo);
                    doUpload();
                } else {
                    // Any other error is treated like a connection failure: state 5, ERROR_TASK, a
                    // toast, removal, and then the next task.
                    mInfo.setState(5);
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);
                    eventMsgBean = new EventMsgBean();
                    eventMsgBean.setMsgKey("ERROR_TASK");
                    eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(eventMsgBean);
                    ToastUtil.showShortToast(R.string.network_error);
                    transferLists.remove(mInfo);
                    doUpload();
                }
            }
        });
    }
    /**
     * Only takes the task out of the in-memory queue; its database state is not changed here.
     */
    public void pauseWaitingTask(TransferInfo info) {
        transferLists.remove(info);
    }
    /**
     * Clears the running flag before cancelling. If the cancel surfaces as a "Socket closed" or
     * "Canceled" failure, onFailure removes the task and starts the next one.
     */
    public void pauseRunningTask() {
        HSApplication.getInstance().isUploadRunning = false;
        HSApplication.getInstance().calculateIsTaskRunning();
        HSOkHttp.getInstance().cancel();
    }
    /**
     * The running flag is left unchanged here because onFailure clears it.
     */
    public void pauseAllTask() {
        // Marks the queue paused and cancels the request; isUploadRunning is left to the failure
        // callback.
        isAllPaused = true;
        HSOkHttp.getInstance().cancel();
    }
    /**
     * Resumes from the queue head, but only if no upload is currently marked as running.
     */
    public void startAllTask() {
        isAllPaused = false;
        if (!HSApplication.getInstance().isUploadRunning)
            doUpload();
    }
    public void deleteWaitingTask(TransferInfo info) {
        transferLists.remove(info);
    }
    /**
     * Removes the task before cancelling, so the removal done later by the failure callback finds
     * nothing to remove.
     */
    public void deleteRunningTask(TransferInfo info) {
        transferLists.remove(info);
        HSOkHttp.getInstance().cancel();
    }
}
