/*
 * Runs a queue of uploads from local storage to a gateway. saveData and addTask turn chosen files
 * and folders into TransferInfo records, save them through the task DAOs and append them to the
 * static transferLists queue, whose first entry doUpload then works on. For a single file,
 * doUpload asks the gateway whether a partial temp file exists; it then either sends the whole
 * file through startUpload or copies the unsent tail into a local temp file and sends that with
 * append set. For a folder, createFolder makes the directories on a worker thread, and
 * doFolderUpload, doFolderContinueUpload and startFolderUpload then send the children one by one,
 * driven by currentIndex. Completion and error paths update the database, post an EventBus message
 * and mostly call doUpload again to take the next task, while HSApplication.isUploadRunning keeps
 * a second upload from starting.
 */
package com.selnelia.histor.transferlist.transferPart;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.socks.library.KLog;
import com.selnelia.histor.backup.bean.ThumbnailUtil;
import com.selnelia.histor.bean.EventMsgBean;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSTypeResource;
import com.selnelia.histor.h100.FileCache.HSFileCacheDao;
import com.selnelia.histor.h100.babyAlbum.upload.BabyEventInf;
import com.selnelia.histor.h100.babyAlbum.upload.BabyUploadManager;
import com.selnelia.histor.logger.XLog;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.transferlist.internalcopy.db.HSInternalTaskInfo;
import com.selnelia.histor.transferlist.transfer.TransferInfo;
import com.selnelia.histor.transferlist.transferPart.db.HSTransferFolderItemTaskDao;
import com.selnelia.histor.transferlist.transferPart.db.HSTransferInfo;
import com.selnelia.histor.transferlist.transferPart.db.HSTransferTaskDao;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StringDeviceUitl;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.histor.utils.UmAppUtil;
import com.selnelia.histor.utils.VideoThumbnailUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers reach one shared instance through getInstance, but the queues and fromWhat are static,
 * so an instance created in startTask works on the same lists as the singleton.
 */
public class HSH100DBTransferUploadManager {

    public static final String TAG = "devA_upload_task";
    /**
     * Holds the task whose progress or result was posted most recently. It is reassigned to the
     * task in hand before each EventBus post, so the initial HSTransferInfo only matters until the
     * first upload event.
     */
    private TransferInfo info = new HSTransferInfo();
    /**
     * Holds the folder child being resumed or sent. doFolderContinueUpload and the folder progress
     * callback reassign it, so it always reflects the child at currentIndex while a folder runs.
     */
    private TransferInfo folderItemInfo = new HSInternalTaskInfo();

    /**
     * Access token sent with every request. It is read again from ToolUtils at the start of most
     * steps, and an empty value stops that step.
     */
    private String mH100AccessToken;
    /**
     * Base URL of the gateway. Each request path such as /rest/1.0/file is appended to it, and it
     * is re-read together with the token.
     */
    private String mSaveGateway;
    /**
     * Static upload queue shared by all instances. doUpload always works on index 0, and an entry
     * leaves the list only when it finishes, fails, or is paused or deleted.
     */
    private static List<TransferInfo> transferLists = new ArrayList<>();
    /**
     * Children of the folder now being sent, indexed by currentIndex. The list is replaced by the
     * list createFolder returns, and it is cleared when the folder ends or when the running task
     * is deleted.
     */
    private static List<TransferInfo> transferFolderItemLists = new ArrayList<>();
    /**
     * Number of bytes the gateway already holds for the file in progress, taken from the size in
     * the get_info answer. Progress callbacks add it to the window counters, and it is 0 for a
     * fresh upload.
     */
    private long offset;
    /**
     * Destination directory from the last saveData call. It replaces currentDir in source paths to
     * build the target paths.
     */
    private String currentPath;
    /**
     * Path the gateway returned for the top folder when it differs from the requested one.
     * createFolder uses it to remap the later entries and resets it to null when it ends.
     */
    private String newCurrentPath;
    private static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * The field is volatile so that the double-checked locking in getInstance never hands out a
     * partly built instance.
     */
    private static volatile HSH100DBTransferUploadManager mInstance;
    /**
     * Position of the folder child in progress. It moves forward when a child is skipped or sent,
     * and the end of a folder or any folder failure sets it back to 0.
     */
    private volatile int currentIndex = 0;
    /**
     * When true, the first saveData overload divides image modify dates by 1000 even if they
     * already have 10 digits. saveData clears it after building one batch.
     */
    public static boolean isFromThirdShare = false;
    /**
     * Size of the current child's upload window, as last reported by onProgressWithSpeed. On
     * success it is added to folderProgressLength.
     */
    private long itemLength;
    /**
     * Bytes of folder children already finished. It is the base to which the current child's bytes
     * are added when folder progress is computed.
     */
    private long folderProgressLength = 0;
    /**
     * Accumulator that saveData uses to sum the child sizes of one folder. It is set back to 0
     * after each folder so the next folder starts clean.
     */
    private long folderTotalLength;
    /**
     * Posts work from the folder worker thread back to the main looper, where the rest of the
     * chain runs.
     */
    private Handler changeHandler = new Handler(Looper.getMainLooper());
    /**
     * Marker read by the error handlers. pauseRunningTask sets it to 1 and deleteRunningTask sets
     * it to 2, and both handlers set it back to 0. In certain connect modes this lets
     * handleErrorShortReq tell a pause apart from a real failure.
     */
    private static int fromWhat = 0;

    /**
     * The lock is taken only while no instance exists yet. The second null check inside it stops
     * two threads that raced past the first check from creating two instances.
     */
    public static HSH100DBTransferUploadManager getInstance() {
        if (mInstance == null) {
            synchronized (HSH100DBTransferUploadManager.class) {
                if (mInstance == null) {
                    mInstance = new HSH100DBTransferUploadManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * Builds one record per selected entry with state 3, the current device serial and a
     * URL-encoded target, saves the batch, queues it and starts doUpload if no upload is marked
     * running. Nothing is built when the list is empty or when the gateway or token is missing.
     */
    public void saveData(Context context, List<HSFileItemForOperation> itemForOperationList, String targetPath, String currentDir) {
        List<TransferInfo> transferInfos = new ArrayList<>();
        currentPath = targetPath;
        XLog.e(TAG, HSApplication.isUploadRunning + "保存数据" + itemForOperationList.size());
        if (itemForOperationList.size() > 0) {
            mH100AccessToken = ToolUtils.getH100Token();
            mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

            // An empty gateway or token leaves the whole selection unsaved and unqueued, and no
            // event is posted.
            if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {

            } else {
                for (int i = 0; i < itemForOperationList.size(); i++) {
                    HSFileItem fileItem = itemForOperationList.get(i).getFileItem();
                    List<HSFileItem> fileItemList = itemForOperationList.get(i).getFileItemList();

                    TransferInfo info = new TransferInfo();
                    // Task ids are System.nanoTime() divided by 1000, written as a string. Each
                    // child stores its parent's id as its folder name, and startTask later loads a
                    // folder's children by that parent id.
                    info.setTaskUniqueId("" + System.nanoTime() / 1000);
                    info.setState(3);
                    info.setItemType(0);
                    info.setFileName(fileItem.getFileName());
                    info.setFileSource(fileItem.getFilePath());
                    info.setFromDev("local");
                    info.setTaskSn(HSDeviceInfo.CURRENT_SN);
                    // An image date whose decimal form already has 10 digits is kept as it is. Any
                    // other value is divided by 1000, so a 13-digit value drops to 10 digits. A
                    // third-party share forces the division even for images.
                    if (HSTypeResource.get().isImageFile(fileItem.getExtraName())
                            && (fileItem.getModifyDate() + "").length() == 10 && !isFromThirdShare) {
                        info.setModifyDate(fileItem.getModifyDate() + "");
                    } else {
                        info.setModifyDate(fileItem.getModifyDate() / 1000 + "");
                    }
                    // The destination device label comes from StringDeviceUitl.isH90Device.
                    // startTask later uses toDev to separate upload tasks from download tasks.
                    if (StringDeviceUitl.isH90Device()) {
                        info.setToDev("h90");
                    } else {
                        info.setToDev("h100");
                    }
                    String targetUrl = null;
                    //文件夹
                    if (fileItemList != null) {
                        // The folder target is its source path with currentDir replaced by the
                        // chosen directory, so a/b/c with currentDir a and target x becomes x/b/c.
                        // The whole string is then URL-encoded, slashes included.
                        String folderPath = fileItem.getFilePath().replace(currentDir, currentPath);
                        try {
                            targetUrl = URLEncoder.encode(folderPath, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        info.setTargetPath(targetUrl);
                        info.setFileExtraName("folder");
                        // The folder paths to create go with the task. createFolder makes them in
                        // list order before any child is sent.
                        info.setFolderList(itemForOperationList.get(i).getFolderPathList());
                        List<TransferInfo> transferInfolist = new ArrayList<>();
                        // Each child becomes its own record, with its list index as the item
                        // position. Its size is added to folderTotalLength, so children of 100,
                        // 200 and 300 bytes give the folder a total length of 600.
                        for (int k = 0; k < fileItemList.size(); k++) {
                            HSFileItem fileItemInfo = fileItemList.get(k);
                            TransferInfo transferInfo = new TransferInfo();
                            transferInfo.setTaskUniqueId("" + System.nanoTime() / 1000);
                            transferInfo.setFileName(fileItemInfo.getFileName());
                            transferInfo.setFolderName(info.getTaskUniqueId());
                            transferInfo.setState(3);
                            transferInfo.setItemType(0);
                            transferInfo.setTotalLength(fileItemInfo.getFileSize());
                            transferInfo.setFileSource(fileItemInfo.getFilePath());
                            transferInfo.setFromDev("local");
                            transferInfo.setTaskSn(HSDeviceInfo.CURRENT_SN);
                            // Children follow the same 10-digit date rule as single files, but
                            // without the third-party share exception.
                            if (HSTypeResource.get().isImageFile(fileItemInfo.getExtraName())
                                    && (fileItemInfo.getModifyDate() + "").length() == 10) {
                                transferInfo.setModifyDate(fileItemInfo.getModifyDate() + "");
                            } else {
                                transferInfo.setModifyDate(fileItemInfo.getModifyDate() / 1000 + "");
                            }
                            transferInfo.setItemPosition(k);
                            // Children use the same currentDir replacement. targetUrl is reused as
                            // a scratch variable here, which does not matter because the folder's
                            // own target was already stored.
                            String url = fileItemInfo.getFilePath().replace(currentDir, currentPath);
                            try {
                                targetUrl = URLEncoder.encode(url, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            transferInfo.setTargetPath(targetUrl);

                            transferInfolist.add(transferInfo);
                            folderTotalLength += fileItemInfo.getFileSize();
                        }
                        info.setTotalLength(folderTotalLength);
                        info.setItemList(transferInfolist);
                        info.setTaskSn(HSDeviceInfo.CURRENT_SN);
                        // The accumulator is set back to 0 so that the next folder in this batch
                        // starts its sum from nothing.
                        folderTotalLength = 0;
                        // The children go into their own table now, while the folder record is
                        // saved with the rest of the batch below.
                        saveFolderItemToDB(info.getItemList());
                    } else {
                        //文件
                        try {
                            // A single file's target is the chosen directory, a slash and the file
                            // name, URL-encoded as one string.
                            String dstFileName = currentPath + "/" + fileItem.getFileName();
                            targetUrl = URLEncoder.encode(dstFileName, "UTF-8");

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        // Empty album fields and upload type 1 send this task down the plain
                        // upload branch of startUpload.
                        info.setAlbumId("");
                        info.setAlbumName("");
                        info.setFileUploadType("1");
                        info.setTotalLength(fileItem.getFileSize());
                        info.setTargetPath(targetUrl);
                        info.setFileExtraName(fileItem.getExtraName());
                        info.setTaskSn(HSDeviceInfo.CURRENT_SN);
                        info.setDocCache(fileItem.isDocCache());

                    }

                    // The same object goes into the static queue and into this call's batch for
                    // saveToDB.
                    transferLists.add(info);
                    transferInfos.add(info);
                }
                // Clearing the flag here means a third-party share affects only the batch it came
                // with.
                isFromThirdShare = false;
                // 存数据库
                if (transferInfos.size() > 0) {
                    saveToDB(transferInfos);
                }
                // doUpload is started only when nothing is marked running. Otherwise the running
                // chain reaches these entries the next time it calls doUpload after its current
                // task.
                if (!HSApplication.isUploadRunning) {
                    XLog.e(TAG, HSApplication.isUploadRunning + "保存数据" + itemForOperationList.size());
                    doUpload();
                }

            }
        }
    }

    /**
     * Album variant of saveData. File tasks carry the album id and name with upload type 2, so
     * startUpload sends them with the share-album action. The batch is also registered with
     * BabyUploadManager, and modify dates are stored without the seconds conversion.
     */
    public void saveData(Context context, List<HSFileItemForOperation> itemForOperationList, String targetPath, String currentDir, String albumId, String albumName) {
        List<TransferInfo> transferInfos = new ArrayList<>();
        currentPath = targetPath;
        XLog.e(TAG, HSApplication.isUploadRunning + "保存数据" + itemForOperationList.size());
        if (itemForOperationList.size() > 0) {
            mH100AccessToken = ToolUtils.getH100Token();
            mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

            if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {

            } else {
                for (int i = 0; i < itemForOperationList.size(); i++) {
                    HSFileItem fileItem = itemForOperationList.get(i).getFileItem();
                    List<HSFileItem> fileItemList = itemForOperationList.get(i).getFileItemList();

                    TransferInfo info = new TransferInfo();
                    info.setTaskUniqueId("" + System.nanoTime() / 1000);
                    info.setState(3);
                    info.setItemType(0);
                    info.setFileName(fileItem.getFileName());
                    info.setFileSource(fileItem.getFilePath());
                    info.setFromDev("local");
                    // The modify date is stored exactly as given here, unlike the first overload,
                    // which converts it to 10 digits.
                    info.setModifyDate(fileItem.getModifyDate() + "");
                    info.setTaskSn(HSDeviceInfo.CURRENT_SN);
                    if (StringDeviceUitl.isH90Device()) {
                        info.setToDev("h90");
                    } else {
                        info.setToDev("h100");
                    }
                    String targetUrl = null;
                    //文件夹
                    if (fileItemList != null) {
                        String folderPath = fileItem.getFilePath().replace(currentDir, currentPath);
                        try {
                            targetUrl = URLEncoder.encode(folderPath, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        info.setTargetPath(targetUrl);
                        info.setFileExtraName("folder");
                        info.setFolderList(itemForOperationList.get(i).getFolderPathList());
                        List<TransferInfo> transferInfolist = new ArrayList<>();
                        for (int k = 0; k < fileItemList.size(); k++) {
                            HSFileItem fileItemInfo = fileItemList.get(k);
                            TransferInfo transferInfo = new TransferInfo();
                            transferInfo.setTaskUniqueId("" + System.nanoTime() / 1000);
                            transferInfo.setFileName(fileItemInfo.getFileName());
                            transferInfo.setFolderName(info.getTaskUniqueId());
                            transferInfo.setState(3);
                            transferInfo.setItemType(0);
                            transferInfo.setTotalLength(fileItemInfo.getFileSize());
                            transferInfo.setFileSource(fileItemInfo.getFilePath());
                            transferInfo.setFromDev("local");
                            transferInfo.setModifyDate(fileItemInfo.getModifyDate() + "");
                            transferInfo.setTaskSn(HSDeviceInfo.CURRENT_SN);
                            transferInfo.setItemPosition(k);
                            String itemTargetPath = fileItemInfo.getFilePath().replace(currentDir, currentPath);
                            try {
                                targetUrl = URLEncoder.encode(itemTargetPath, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            transferInfo.setTargetPath(targetUrl);

                            transferInfolist.add(transferInfo);
                            folderTotalLength += fileItemInfo.getFileSize();
                        }
                        info.setTotalLength(folderTotalLength);
                        info.setItemList(transferInfolist);
                        info.setTaskSn(HSDeviceInfo.CURRENT_SN);
                        folderTotalLength = 0;
                        saveFolderItemToDB(info.getItemList());
                    } else {
                        //文件
                        try {
                            String dstFileName = currentPath + '/' + fileItem.getFileName();
                            targetUrl = URLEncoder.encode(dstFileName, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Upload type 2 together with the album fields makes startUpload post to
                        // the 1.1 endpoint and send album events.
                        info.setAlbumId(albumId);
                        info.setAlbumName(albumName);
                        info.setFileUploadType("2");
                        info.setTotalLength(fileItem.getFileSize());
                        info.setTargetPath(targetUrl);
                        info.setFileExtraName(fileItem.getExtraName());
                        info.setTaskSn(HSDeviceInfo.CURRENT_SN);
                    }
                    transferLists.add(info);
                    transferInfos.add(info);
                }
                // 存数据库
                if (transferInfos.size() > 0) {
                    // BabyUploadManager counts the batch before it is saved and before doUpload
                    // may start it.
                    BabyUploadManager.addTotalUploadTask(transferInfos);
                    saveToDB(transferInfos);
                }
                XLog.e(TAG, "isTaskRunning" + HSApplication.isTaskRunning);
                // The start decision uses isUploadRunning, the same flag that the other overload
                // and the folder path check.
                if (!HSApplication.isUploadRunning) {
                    doUpload();
                }
            }
        }
    }

    private void saveToDB(List<TransferInfo> transferInfos) {

        // The DAO receives the whole batch in one insertAll call, after all entries have been
        // built.
        HSTransferTaskDao.getInstance().insertAll(transferInfos);
    }

    public void saveFolderItemToDB(List<TransferInfo> files) {
        // Stores folder children in their own table. startTask reads them back with queryFileTask
        // when it reloads a folder task.
        HSTransferFolderItemTaskDao.getInstance().insertAll(files);
    }

    /**
     * Works on the entry at the head of the queue. It checks the source file, the device serial
     * and the remote limits, then sends a folder to createFolder or asks the gateway about a
     * partial temp file for a single file. Each finished or failed task normally calls this again,
     * which forms the chain that empties the queue.
     */
    public void doUpload() {
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        SharedPreferencesUtil.getInstance().isH100WifiUploadAndDownload();
        // With no gateway or token, the queue is left as it is and nothing is marked failed, so a
        // later call starts again from the same head entry.
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
            XLog.e(TAG, "上传开始 + mSaveGateway", mSaveGateway);
            return;
        }
        //获取上传任务列表
        if (transferLists != null && transferLists.size() > 0) {
            // The head entry stays in the list while it is being sent. Only completion, failure,
            // pause or delete removes it.
            TransferInfo mInfo = transferLists.get(0);

            File file = new File(mInfo.getFileSource());
            // A missing source file fails the task with error tag -399, removes it from the queue
            // and calls doUpload again at once, so a run of missing files is cleared in one call
            // chain.
            if (!file.exists()) {
                transferLists.remove(mInfo);
                //更新状态
                HSTransferTaskDao.getInstance().updateTaskErrorTag(mInfo.getTaskUniqueId(), 5, -399);
                mInfo.setState(5);
                EventMsgBean eventMsgBean = new EventMsgBean();
                eventMsgBean.setMsgKey("ERROR_TASK");
                eventMsgBean.setErrorTag(-399);
                XLog.e(TAG,"上传源文件不存在");
                eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
                EventBus.getDefault().post(eventMsgBean);
                doUpload();
                return;
            }

            XLog.e(TAG, "上传开始", HSDeviceInfo.CURRENT_SN + HSApplication.isChangeDevice + mInfo.getTaskSn() + transferLists.size());
            // If the device serial is unknown, or the head task belongs to another serial, the
            // method returns and leaves the task at the head, so the queue waits until CURRENT_SN
            // matches or setInitState clears it.
            if (HSDeviceInfo.CURRENT_SN == null) {
                return;
            }
            //校验设备id
            if (!HSDeviceInfo.CURRENT_SN.equals(mInfo.getTaskSn())) {
                return;
            }
            // On a remote connection with VIP status 0, a folder fails with tag -9102, and a file
            // larger than ToolUtils.REMOTE_RESTRICTION fails with tag -9101. Both cases return
            // without calling doUpload.
            if (ToolUtils.isUsingRemote() && HSApplication.getVipInfo() != null) {
                if (HSApplication.getVipInfo().getVipStatus() == 0) {
                    if (mInfo.getFileExtraName() != null && mInfo.getFileExtraName().equals("folder")) {
                        HSTransferTaskDao.getInstance().updateTaskErrorTag(mInfo.getTaskUniqueId(), 5, -9102);
                        EventMsgBean eventMsgBean = new EventMsgBean();
                        eventMsgBean.setMsgKey("ERROR_TASK");
                        eventMsgBean.setErrorTag(-9102);
                        eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
                        EventBus.getDefault().post(eventMsgBean);
                        return;
                    }
                    if (new File(mInfo.getFileSource()).length() > ToolUtils.REMOTE_RESTRICTION) {
                        HSTransferTaskDao.getInstance().updateTaskErrorTag(mInfo.getTaskUniqueId(), 5, -9101);
                        EventMsgBean eventMsgBean = new EventMsgBean();
                        eventMsgBean.setMsgKey("ERROR_TASK");
                        eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
                        eventMsgBean.setErrorTag(-9101);
                        EventBus.getDefault().post(eventMsgBean);
                        return;
                    }
                }
            }
            if ("folder".equals(mInfo.getFileExtraName())) {
                // A folder already in progress keeps this call from starting the same head folder
                // a second time.
                if (HSApplication.isUploadRunning) {
                    return;
                }
                HSApplication.isUploadRunning = true;
                // calculateIsTaskRunning follows every change of isUploadRunning in this class, so
                // the combined running state is recomputed from the new value.
                HSApplication.calculateIsTaskRunning();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is held true while the folders are created and the children
                        // are sent. A concurrent doUpload then returns at the isUploadRunning
                        // check instead of starting this folder a second time.
                        HSApplication.isUploadRunning = true;
                        HSApplication.calculateIsTaskRunning();
                        // createFolder makes one blocking HTTP request per folder, which is why it
                        // runs on this worker thread and not on the main looper.
                        final TransferInfo createdFolder = createFolder(mInfo);
                        KLog.e(TAG, "新的id" + mInfo.getTaskUniqueId(), "      " + createdFolder.getTaskUniqueId());
                        HSApplication.isUploadRunning = true;
                        HSApplication.calculateIsTaskRunning();
                        // The static child list is replaced by the children of the returned task,
                        // whose target paths may have been rewritten if the gateway renamed the
                        // top folder.
                        transferFolderItemLists = createdFolder.getItemList();
                        // A folder with no children is complete once its directories exist. It is
                        // marked state 4 at 100 percent, and doUpload is posted back to the main
                        // looper to take the next task.
                        if (transferFolderItemLists == null || transferFolderItemLists.size() == 0) {
                            transferLists.remove(mInfo);
                            HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 4, null);
                            HSApplication.isUploadRunning = false;
                            HSApplication.calculateIsTaskRunning();
                            info = mInfo;
                            info.setProgress(100);
                            info.setState(4);
                            info.setFinishTime(String.valueOf(System.currentTimeMillis()));
                            info.setFileName(mInfo.getFileName());
                            EventBus.getDefault().post(info);
                            changeHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    doUpload();
                                }
                            });
                            return;
                        }
                        XLog.e(TAG, "执行查询文件夹续传信息方法");
                        // Sending the children starts on the main looper. doFolderUpload reads
                        // currentIndex, which the folder end and error paths set back to 0.
                        changeHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                doFolderUpload(transferFolderItemLists, createdFolder);
                            }
                        });
                        return;
                    }
                }).start();
                return;
            }
            //查询服务器上的临时文件，判断是否需要续传
            Map<String, String> fileMap = new HashMap<>();
            fileMap.put("access_token", mH100AccessToken);
            String targetPath = mInfo.getTargetPath();
            fileMap.put("path", targetPath + ".temptd_" + mInfo.getTaskUniqueId());
            fileMap.put("action", "get_info");
            File newFile = new File(mInfo.getFileSource());
            String size = newFile.length() + "";
            fileMap.put("size", size);
            XLog.e(TAG, HSApplication.isUploadRunning + "开始是否续传" + targetPath);
            HSOkHttp.getInstance().get("upload_tag", mSaveGateway + "/rest/1.0/file", fileMap, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    if (response.has("code")) {
                        try {
                            int taskcode = response.getInt("code");
                            // Code -1118 fails the task with tag -404, removes it and moves to the
                            // next task.
                            if (taskcode == -1118) {
                                HSApplication.isUploadRunning = false;
                                HSApplication.calculateIsTaskRunning();
                                HSTransferTaskDao.getInstance().updateTaskErrorTag(mInfo.getTaskUniqueId(), 5, -404);
                                mInfo.setState(5);
                                EventMsgBean eventMsgBean = new EventMsgBean();
                                eventMsgBean.setMsgKey("ERROR_TASK");
                                eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
                                eventMsgBean.setErrorTag(-404);
                                EventBus.getDefault().post(eventMsgBean);
                                transferLists.remove(mInfo);
                                doUpload();
                                return;
                            } else if (taskcode == -2040) {
                                HSApplication.isUploadRunning = false;
                                HSApplication.calculateIsTaskRunning();
                                HSTransferTaskDao.getInstance().updateTaskErrorTag(mInfo.getTaskUniqueId(), 5, -403);
                                mInfo.setState(5);
                                EventMsgBean eventMsgBean = new EventMsgBean();
                                eventMsgBean.setMsgKey("ERROR_TASK");
                                eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
                                eventMsgBean.setErrorTag(-403);
                                EventBus.getDefault().post(eventMsgBean);
                                transferLists.remove(mInfo);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A size in the answer means part of the file is already on the gateway, so
                    // only the rest is sent, with append set.
                    if (response.has("size")) {
                        // 服务器已经上传的文件的偏移量
                        HSApplication.isUploadRunning = true;
                        HSApplication.calculateIsTaskRunning();
                        try {
                            // The temp upload directory under external storage is created when it
                            // is missing, before the copy thread writes into it.
                            File filedir = new File(Environment.getExternalStorageDirectory() + File.separator + "histor/.tempUploadFile/");
                            if (!filedir.exists()) {
                                filedir.mkdirs();
                            }
                            // For a task of 10000 bytes with 4000 bytes already on the gateway,
                            // offset becomes 4000 and the progress posted with state 8 is 40.
                            long size = Long.parseLong(response.get("size").toString());
                            XLog.e(TAG, HSApplication.isUploadRunning + "需要续传" + size);
                            offset = size;
                            final File uploadFile = new File(mInfo.getFileSource());
                            final File tempFile = new File(Environment.getExternalStorageDirectory() + File.separator + "histor/.tempUploadFile/" + mInfo.getFileName());
                            final float progress = ((float) size / (float) mInfo.getTotalLength() * 100);
                            info = mInfo;
                            info.setProgress(progress);
                            info.setState(8);
                            EventBus.getDefault().post(info);
                            //上传未完成，则删除临时文件，生成临时文件
                            if (tempFile.exists()) {
                                tempFile.delete();
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // With 6000 bytes left and a 1024-byte buffer, five full reads
                                    // bring len down to 880. The sixth read gives remain -144, so
                                    // only 880 bytes are written and the loop ends, which caps the
                                    // copy at the task's recorded total length.
                                    long len = mInfo.getTotalLength() - size;
                                    RandomAccessFile fis = null;
                                    BufferedOutputStream fos = null;
                                    try {
                                        fis = new RandomAccessFile(uploadFile, "r");
                                        fos = new BufferedOutputStream(new FileOutputStream(tempFile));
                                        fis.seek(size);

                                        byte[] buffer = new byte[1024];
                                        int bytesRead = 0;
                                        while (-1 != (bytesRead = fis.read(buffer))) {
                                            long remain = len - bytesRead;
                                            if (remain >= 0) {
                                                fos.write(buffer, 0, bytesRead);
                                                len = remain;
                                            } else {
                                                if (len > 0) {
                                                    fos.write(buffer, 0, (int) len);
                                                }
                                                break;
                                            }
                                        }

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } finally {
                                        try {
                                            if (fis != null) fis.close();
                                            if (fos != null) fos.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    // The upload itself is started back on the main looper, after
                                    // the streams have been closed.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            XLog.e(TAG, "上传开始", "startUpload");
                                            startUpload(mInfo, true, tempFile);
                                        }
                                    });
                                }
                            }).start();
                        } catch (JSONException e) {
                            // The text of the exception decides only the log line. The task stays
                            // at the head of the queue with the running flag set to true.
                            if (e.toString().contains("FileNotFoundException")) {
                                XLog.e(TAG, "devb续传文件未找到");
                            }
                            e.printStackTrace();
                        }
                    } else {
                        // With no partial file on the gateway, offset is set to 0 so that progress
                        // counts from the start, and the whole source is sent.
                        offset = 0;
                        XLog.e(TAG, HSApplication.isUploadRunning + "直接上传" + targetPath);
                        startUpload(mInfo, false, null);
                    }

                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    // A failure of this short get_info request goes to handleErrorShortReq, whose
                    // reaction depends on the connect mode.
                    handleErrorShortReq(mInfo, statusCode, error_msg);
                }
            });
        } else {

        }
    }

    /**
     * Creates each path in the task's folder list with a blocking mkdir request, in list order,
     * and returns the same task object. If the gateway answers for the first folder with a
     * different path, the task's target, its folder list and every child target are rewritten to
     * that path and saved.
     */
    private TransferInfo createFolder(TransferInfo transin) {

        final TransferInfo transferInfo = transin;

        final List<String> folderList = transin.getFolderList();

        // With no folder list, the input is returned unchanged. This is the case after an earlier
        // run finished every folder and saved a null list.
        if (folderList == null || folderList.size() == 0) {
            return transin;
        }

        // The copy lets the head entry be removed as each folder succeeds, while the loop keeps
        // indexing the original list.
        final List<String> folderLists = new ArrayList<>();

        for (int i = 0; i < folderList.size(); i++) {
            folderLists.add(i, folderList.get(i));
        }
        final CountDownLatch count = new CountDownLatch(folderList.size());
        // The first entry is taken as the top folder, and its prefix is what gets swapped when the
        // gateway renames it.
        final String currentFolderPath = folderLists.get(0);
        final String mH100Token = ToolUtils.getH100Token();
        final String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        for (int i = 0; i < folderList.size(); i++) {
            String originalPath = null;

            String afterPath = null;
            originalPath = folderList.get(i);
            Map<String, String> fileMap = new HashMap<>();
            fileMap.put("access_token", mH100Token);
            fileMap.put("action", "mkdir");
            try {

                XLog.e(TAG, "开始创建文件夹：" + originalPath);
                // When ToolUtils.islastIndexEquals reports true, the last character is cut off
                // before the path is mapped and encoded.
                if (ToolUtils.islastIndexEquals(originalPath)) {
                    originalPath = originalPath.substring(0, originalPath.length() - 1);
                }
                // Once the gateway has renamed the top folder, later entries have that folder's
                // prefix replaced with newCurrentPath followed by a slash.
                if (newCurrentPath != null) {
                    originalPath = originalPath.replace(currentFolderPath, newCurrentPath + "/");
                }

                afterPath = URLEncoder.encode(originalPath, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            fileMap.put("path", afterPath);
            // A synchronous GET with action mkdir is sent for each folder. Its answer body is
            // parsed as JSON below.
            Response response = HSOkHttp.getInstance().get(null, saveGateWay + "/rest/1.0/file", fileMap);
            try {
                String result = response.body().string();

                JSONObject json = new JSONObject(result);
                // Only an answer that contains a path counts as success. Otherwise the folder
                // stays in the saved list.
                if (json.has("path")) {
                    String repath = json.getString("path");

                    // 服务器返回的路径与请求的不同时，更新任务及子任务的目标路径
                    if (i == 0 && !originalPath.equals(repath)) {
                        newCurrentPath = repath;
                        if (newCurrentPath != null) {
                            transferInfo.setTargetPath(URLEncoder.encode(newCurrentPath, "UTF-8"));
                            HSTransferTaskDao.getInstance().updateTargetPathTask(transferInfo.getTaskUniqueId(), transferInfo.getTargetPath());
                            for (int j = 0; j < transferInfo.getFolderList().size(); j++) {
                                String nullstr = transferInfo.getFolderList().get(j).replace(currentFolderPath, repath + "/");
                                transferInfo.getFolderList().set(j, nullstr);
                            }
                            HSTransferTaskDao.getInstance().updateFolderList(transferInfo.getTaskUniqueId(), transferInfo.getFolderList());

                            for (int j = 0; j < transferInfo.getItemList().size(); j++) {
                                String str = transferInfo.getItemList().get(j).getTargetPath();
                                String newpath = URLEncoder.encode(newCurrentPath, "UTF-8");
                                String oldpath = URLEncoder.encode(originalPath, "UTF-8");
                                String nullstr = str.replace(oldpath, newpath);

                                transferInfo.getItemList().get(j).setTargetPath(nullstr);
                            }
                            HSTransferFolderItemTaskDao.getInstance().updateFolderChildTask(transferInfo.getTaskUniqueId(), transferInfo.getItemList());

                        }
                    }
                    XLog.e(TAG, "创建文件夹成功：" + repath);

                    // The head of the copy is removed and the remaining list is saved, so a
                    // restart retries only the folders not yet created.
                    folderLists.remove(0);
                    XLog.e(TAG, "创建文件夹过程异常" + folderLists.size() + transferInfo.getFolderList().size());
                    HSTransferTaskDao.getInstance().updateFolderList(transferInfo.getTaskUniqueId(), folderLists);
                    // After the last folder the list is saved as null, so a later createFolder on
                    // this task returns at the early check.
                    if (i == transferInfo.getFolderList().size() - 1) {
                        transferInfo.setFolderList(null);
                        newCurrentPath = null;
                        HSTransferTaskDao.getInstance().updateFolderList(transferInfo.getTaskUniqueId(), transferInfo.getFolderList());
                    }
                }
            } catch (Exception e) {
                XLog.e(TAG, "创建文件夹过程异常" + e.toString());
                e.printStackTrace();
            } finally {
                count.countDown();
            }
        }
        XLog.e(TAG, "线程池执行完毕");
        newCurrentPath = null;
        if (count.getCount() == 0) {
        }
        return transferInfo;
    }

    /**
     * 文件夹续传判空
     *
     * @param transferFolderItemLists
     */
    private void doFolderUpload(final List<TransferInfo> transferFolderItemLists, final TransferInfo folderTransferInfo) {
        // Checks whether the child at currentIndex already exists at its final target. If the
        // get_info answer has a size, the child is there, so the index moves forward and this
        // method calls itself; otherwise doFolderContinueUpload looks for a partial temp file.
        // Once past the last child, the folder is completed and the queue moves on.
        if (transferFolderItemLists == null) {
            XLog.e(TAG, "transferFolderItemLists为空");
            return;
        }
        // An empty list does nothing, and the running flag keeps whatever value it had.
        if (transferFolderItemLists.size() > 0) {
            //判断索引是否符合条件
            if (currentIndex < transferFolderItemLists.size()) {
                final TransferInfo mInfo = transferFolderItemLists.get(currentIndex);

                //查询该文件是否已上传完成
                Map<String, String> fileMap = new HashMap<>();
                fileMap.put("access_token", mH100AccessToken);
                fileMap.put("path", mInfo.getTargetPath());
                fileMap.put("action", "get_info");

                mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                mH100AccessToken = ToolUtils.getH100Token();
                // Without a gateway or token, the flag is cleared and the folder stays in the
                // queue at its current index.
                if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
                    HSApplication.isUploadRunning = false;
                    HSApplication.calculateIsTaskRunning();
                    return;
                }
                HSOkHttp.getInstance().get("upload_tag", mSaveGateway + "/rest/1.0/file", fileMap, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        // An existing child is skipped without being sent, so resuming a folder
                        // does not send children that are already complete.
                        if (response.has("size")) {
                            HSApplication.isUploadRunning = true;
                            HSApplication.calculateIsTaskRunning();
                            currentIndex++;
                            doFolderUpload(transferFolderItemLists, folderTransferInfo);
                        } else {
                            doFolderContinueUpload(transferFolderItemLists, folderTransferInfo);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        handleErrorShortReq(folderTransferInfo, statusCode, error_msg);
                    }
                });
            } else {
                // After the last child, the counters are set back to 0 and the folder leaves the
                // queue. It is marked state 4 at 100 percent, and doUpload takes the next task.
                HSApplication.isUploadRunning = false;
                HSApplication.calculateIsTaskRunning();
                folderProgressLength = 0;
                itemLength = 0;
                currentIndex = 0;
                transferLists.remove(folderTransferInfo);
                transferFolderItemLists.clear();
                HSTransferTaskDao.getInstance().updateTask(folderTransferInfo.getTaskUniqueId(), 4, null);
                info = folderTransferInfo;
                info.setProgress(100);
                info.setState(4);
                info.setFinishTime(String.valueOf(System.currentTimeMillis()));
                EventBus.getDefault().post(info);
                doUpload();
            }
        }
    }

    /**
     * 初始化文件进度
     *
     * @param transferFolderItemLists
     * @param folderTransferInfo
     */
    private void doFolderContinueUpload(final List<TransferInfo> transferFolderItemLists, final TransferInfo folderTransferInfo) {
        if (transferFolderItemLists == null) {
            XLog.e(TAG, "transferFolderItemLists为空");
            return;
        }
        if (transferFolderItemLists.size() > 0) {
            // The child at currentIndex is read without a range check, because doFolderUpload has
            // just confirmed that the index is inside the list.
            final TransferInfo mInfo = transferFolderItemLists.get(currentIndex);

            Map<String, String> fileMap = new HashMap<>();
            fileMap.put("access_token", mH100AccessToken);
            // The same temp name as for single files is used: the child's encoded target, then
            // .temptd_, then its task id.
            fileMap.put("path", mInfo.getTargetPath() + ".temptd_" + mInfo.getTaskUniqueId());
            fileMap.put("action", "get_info");
            File newFile = new File(mInfo.getFileSource());
            String size = newFile.length() + "";
            fileMap.put("size", size);
            mH100AccessToken = ToolUtils.getH100Token();
            mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
            if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
                HSApplication.isUploadRunning = false;
                HSApplication.calculateIsTaskRunning();
                return;
            }
            HSOkHttp.getInstance().get("upload_tag", mSaveGateway + "/rest/1.0/file", fileMap, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    XLog.e(TAG, "断点续传Success", response.toString());

                    try {
                        // getInt throws when the answer has no code. The catch below lets the size
                        // check run in that case.
                        int taskcode = response.getInt("code");
                        // Code -2040 fails the whole folder with tag -403, removes it and sets the
                        // folder counters back to 0. It then returns without starting another
                        // task.
                        if (taskcode == -2040) {
                            HSApplication.isUploadRunning = false;
                            HSApplication.calculateIsTaskRunning();
                            HSTransferTaskDao.getInstance().updateTaskErrorTag(folderTransferInfo.getTaskUniqueId(), 5, -403);
                            folderTransferInfo.setState(5);
                            EventMsgBean eventMsgBean = new EventMsgBean();
                            eventMsgBean.setMsgKey("ERROR_TASK");
                            eventMsgBean.setMsgValue(folderTransferInfo.getTaskUniqueId());
                            eventMsgBean.setErrorTag(-403);
                            EventBus.getDefault().post(eventMsgBean);
                            transferLists.remove(folderTransferInfo);
                            currentIndex = 0;
                            itemLength = 0;
                            folderProgressLength = 0;
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (response.has("size")) {
                        HSApplication.isUploadRunning = true;
                        HSApplication.calculateIsTaskRunning();

                        try {
                            long size = Long.parseLong(response.get("size").toString());

                            offset = size;
                            final File uploadFile = new File(mInfo.getFileSource());
                            final File tempFile = new File(Environment.getExternalStorageDirectory() + File.separator + "histor/.tempUploadFile/" + mInfo.getFileName());
                            // The child's progress is set on folderItemInfo with state 8, but no
                            // event is posted here. Folder progress events come from
                            // startFolderUpload.
                            final float progress = ((float) size / (float) mInfo.getTotalLength() * 100);
                            folderItemInfo = mInfo;
                            folderItemInfo.setProgress(progress);
                            folderItemInfo.setState(8);

                            //上传未完成，则删除临时文件，生成临时文件
                            if (tempFile.exists()) {
                                tempFile.delete();
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The copy takes the child's recorded total length minus the
                                    // size the gateway holds, with the same 1024-byte capped loop
                                    // as the single-file path.
                                    long length = mInfo.getTotalLength() - size;
                                    RandomAccessFile fis = null;
                                    BufferedOutputStream fos = null;
                                    try {
                                        fis = new RandomAccessFile(uploadFile, "r");
                                        fos = new BufferedOutputStream(new FileOutputStream(tempFile));
                                        fis.seek(size);

                                        byte[] buffer = new byte[1024];
                                        int bytesRead = 0;
                                        while (-1 != (bytesRead = fis.read(buffer))) {
                                            long remain = length - bytesRead;
                                            if (remain >= 0) {
                                                fos.write(buffer, 0, bytesRead);
                                                length = remain;
                                            } else {
                                                fos.write(buffer, 0, (int) length);
                                                break;
                                            }

                                        }

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } finally {
                                        try {
                                            if (fis != null) fis.close();
                                            if (fos != null) fos.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    // After the copy, the child is sent on the main looper with
                                    // append set. The temp file replaces the source.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            //移动完毕开始上传
                                            startFolderUpload(transferFolderItemLists, folderTransferInfo, transferFolderItemLists.size(), true, tempFile);
                                        }
                                    });
                                }
                            }).start();
                        } catch (JSONException e) {
                            if (e.toString().contains("FileNotFoundException")) {
                                XLog.e(TAG, "续传文件未找到");
                            }
                            e.printStackTrace();
                        }
                    } else {
                        //否则直接上传
                        offset = 0;
                        // With no partial file on the gateway, the child is sent whole and offset
                        // is 0.
                        startFolderUpload(transferFolderItemLists, folderTransferInfo, transferFolderItemLists.size(), false, null);
                    }

                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    handleErrorShortReq(folderTransferInfo, statusCode, error_msg);
                }
            });
        }
    }

    /**
     * Sends the child at currentIndex. length is the child count that the caller captured, and
     * reaching it marks the folder as done. Progress is reported against the folder's total
     * length, not the child's.
     */
    private void startFolderUpload(final List<TransferInfo> transferFolderItemLists, TransferInfo folderTransferInfo, final int length, boolean isReadTempFile, File newTempFile) {
        // An empty list returns before the token check, so the running flag is left untouched.
        if (transferFolderItemLists.size() <= 0) return;
        //首先判断是否还在登陆状态
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // Without a gateway or token, the flag is cleared and the folder waits in the queue.
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
            HSApplication.isUploadRunning = false;
            HSApplication.calculateIsTaskRunning();
            return;
        }
        final TransferInfo mInfo = transferFolderItemLists.get(currentIndex);

        final File uploadFile;
        XLog.e(TAG, "文件夹长度：" + length);
        Map<String, String> fileMap = new HashMap<>();
        if (isReadTempFile) {
            fileMap.put("append", "yes");
            // On a resume, the sizes of the children before currentIndex are added to
            // folderProgressLength. Resuming at index 2 after children of 100 and 200 bytes adds
            // 300.
            for (int counter = 0; counter < currentIndex; counter++) {
                folderProgressLength += transferFolderItemLists.get(counter).getTotalLength();
            }
            uploadFile = newTempFile;
        } else {
            uploadFile = new File(mInfo.getFileSource());
        }
        fileMap.put("access_token", mH100AccessToken);
        fileMap.put("action", "upload");

        fileMap.put("path", mInfo.getTargetPath());
        fileMap.put("mtime", mInfo.getModifyDate());
        // temp_suffix is the child's task id, the same id that the get_info request puts after
        // .temptd_.
        fileMap.put("temp_suffix", mInfo.getTaskUniqueId());

        // TaskStatusConnect is set to running before the request goes out.
        TaskStatusConnect.INSTANCE.taskUploadChange(TaskStatusConnect.TASKS_STATUS.RUNNING);
        XLog.e(TAG, "准备开始任务：" + mInfo.getTargetPath());
        HSOkHttp.getInstance().upload("upload_tag", mSaveGateway + "/rest/1.0/file", fileMap, uploadFile, new JsonResponseHandler() {
            @Override
            public void onProgressWithSpeed(long currentInWindow, long totalInWindow, long speed) {

                HSApplication.isUploadRunning = true;
                HSApplication.calculateIsTaskRunning();
                // For a folder of 600 bytes with 100 bytes of finished children and 50 bytes sent
                // of the second child, offTotalLength is 150 and the progress is 25. offset adds
                // the part the gateway already held on a resume.
                final long offTotalLength = currentInWindow + folderProgressLength + offset;
                itemLength = totalInWindow;
                info = folderTransferInfo;
                folderItemInfo = mInfo;
                info.setState(0);
                info.setTransferLength(offTotalLength);
                info.setTotalLength(folderTransferInfo.getTotalLength());
                info.setNetworkSpeed(speed);
                info.setFileName(folderTransferInfo.getFileName());
                final float progress = ((float) offTotalLength / (float) folderTransferInfo.getTotalLength() * 100);

                // Both branches set the same progress and post the folder record. The only
                // difference is a zero-length sleep in one of them.
                if (mSaveGateway.contains("127.0.0.1")) {
                    try {
                        Thread.sleep(0L);
                        info.setProgress(progress);
                        EventBus.getDefault().post(info);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    info.setProgress(progress);
                    EventBus.getDefault().post(info);
                }

            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                HSApplication.isUploadRunning = false;
                HSApplication.calculateIsTaskRunning();
                currentIndex++;
                XLog.e(TAG, "上传索引：" + currentIndex + "index" + mInfo.getFileName());
                // The finished child's window size is added to the base, so the next child's
                // progress starts where this one ended.
                folderProgressLength = folderProgressLength + itemLength;
                // When the advanced index equals the child count captured at the start, the folder
                // is marked state 4 at 100 percent and removed, the counters are set back to 0,
                // and doUpload takes the next task.
                if (currentIndex == length) {
                    XLog.e(TAG, "更新数据库");
                    folderProgressLength = 0;
                    XLog.e(TAG, "上传进度：", "重置进度：" + folderProgressLength);
                    itemLength = 0;
                    transferLists.remove(folderTransferInfo);
                    transferFolderItemLists.clear();

                    //更新任务状态
                    HSTransferTaskDao.getInstance().updateTask(folderTransferInfo.getTaskUniqueId(), 4, null);
                    info.setProgress(100);
                    info.setState(4);
                    info.setFinishTime(String.valueOf(System.currentTimeMillis()));
                    info.setFileName(folderTransferInfo.getFileName());
                    EventBus.getDefault().post(info);
                    currentIndex = 0;
                    doUpload();
                } else {
                    // The next child is posted with no temp file, so only the first child after a
                    // resume is sent with append set.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            startFolderUpload(transferFolderItemLists, folderTransferInfo, length, false, null);
                        }
                    });
                }
                // Any temp copy named after this child's file name is deleted once the child has
                // been sent.
                File conficFile = new File(Environment.getExternalStorageDirectory() + File.separator + "histor/.tempUploadFile/" + mInfo.getFileName());
                if (conficFile.exists()) {
                    conficFile.delete();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                // A failure of this upload request goes to handleErrorLongReq with the folder
                // task, so the whole folder fails or pauses, not just the child.
                handleErrorLongReq(folderTransferInfo, statusCode, error_msg);
            }
        });

    }

    /**
     * Sends one file, or its tail copy with append set when isReadTempFile is true. Progress
     * events are posted while it runs. On success it records the path the gateway returned,
     * deletes the temp copy, starts thumbnail uploads for images and videos, and calls doUpload
     * for the next task.
     */
    private void startUpload(final TransferInfo mInfo, boolean isReadTempFile, File newTempFile) {
        final File uploadFile;
        Map<String, String> fileMap = new HashMap<>();

        if (isReadTempFile) {
            uploadFile = newTempFile;
            fileMap.put("append", "yes");

        } else {
            uploadFile = new File(mInfo.getFileSource());
        }
        String requestPath;
        // Upload type 2 posts to the 1.1 endpoint with the share-album action, the album id and
        // name, and the bare file name as the path. Other types post to the 1.0 endpoint with the
        // encoded target path.
        if ("2".equals(mInfo.getFileUploadType())) {
            fileMap.put("action", "upload_for_share_album");
            fileMap.put("album_id", mInfo.getAlbumId());
            fileMap.put("aname", mInfo.getAlbumName());
            fileMap.put("path", mInfo.getFileName());
            requestPath = "/rest/1.1/file";
        } else {
            fileMap.put("path", mInfo.getTargetPath());
            fileMap.put("action", "upload");
            requestPath = "/rest/1.0/file";
        }
        // Tasks flagged with isDocCache equal to 1 send mode 1, and after success they update the
        // file cache record.
        if (mInfo.isDocCache() == 1) {
            fileMap.put("mode", "1");
        }
        //首先判断是否还在登陆状态
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // Without a gateway or token, nothing is sent, and isUploadRunning keeps the value it had.
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
            return;
        }
        fileMap.put("access_token", mH100AccessToken);

        fileMap.put("mtime", mInfo.getModifyDate());
        fileMap.put("temp_suffix", mInfo.getTaskUniqueId());
        XLog.e(TAG, HSApplication.isUploadRunning + "真实上传开始" + mInfo.getTargetPath());
        TaskStatusConnect.INSTANCE.taskUploadChange(TaskStatusConnect.TASKS_STATUS.RUNNING);

        HSOkHttp.getInstance().upload("upload_tag", mSaveGateway + requestPath, fileMap, uploadFile, new JsonResponseHandler() {
            @Override
            public void onProgressWithSpeed(long currentInWindow, long totalInWindow, long speed) {
                info = mInfo;
                info.setState(0);
                // Lengths include offset. With 4000 bytes held on the gateway and 3000 of a
                // 6000-byte window sent, the record shows 7000 of 10000, and the progress is 70.
                info.setTransferLength(currentInWindow + offset);
                info.setTotalLength(totalInWindow + offset);
                info.setNetworkSpeed(speed);
                info.setFileName(mInfo.getFileName());
                // Within the last 10000 bytes, each progress tick is logged together with the
                // running byte counts.
                if (((offset + totalInWindow) - (offset + currentInWindow)) < 10000) {
                    XLog.e(TAG, mInfo.getFileName() + "-----" + (offset + currentInWindow) + "/" + (offset + totalInWindow));
                    XLog.e(TAG, HSApplication.isUploadRunning + "最后上传阶段" + mInfo.getFileName() + "-----" + (offset + currentInWindow) + "/" + (offset + totalInWindow));
                }
                final float progress = (float) (offset + currentInWindow) / (float) (offset + totalInWindow) * 100;
                if (mSaveGateway.contains("127.0.0.1")) {
                    try {
                        Thread.sleep(0L);
                        info.setProgress(progress);
                        // Only progress below 100 is posted from here. The 100 percent event comes
                        // from onSuccess, together with state 4.
                        if (progress < 100f) {
                            EventBus.getDefault().post(info);
                        }
                        HSApplication.isUploadRunning = true;
                        HSApplication.calculateIsTaskRunning();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    info.setProgress(progress);
                    if (progress < 100f) {
                        EventBus.getDefault().post(info);
                    }
                    HSApplication.isUploadRunning = true;
                    HSApplication.calculateIsTaskRunning();
                }
                // Album uploads also post a BabyEventInf with tag 323 on each progress tick.
                if (mInfo.getFileUploadType() != null && "2".equals(mInfo.getFileUploadType())) {
                    BabyEventInf babyEventInf = new BabyEventInf();
                    babyEventInf.setTransferInfo(info);
                    babyEventInf.setAblumId(info.getAlbumId());
                    babyEventInf.setInfoTag(323);
                    babyEventInf.setTaskStatus(true);
                    EventBus.getDefault().post(babyEventInf);
                }
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                XLog.e(TAG, HSApplication.isUploadRunning + "上传成功反馈" + response.toString());
                // code stays 0 when the answer has no code, which leads to the normal success
                // path.
                int code = 0;
                try {

                    code = response.getInt("code");
                    XLog.e(TAG, HSApplication.isUploadRunning + "上传成功反馈" + mInfo.getFileName() + "-----" + response.getString("path"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Code -1110 fails the task with state 5. An album task is also dropped from
                // BabyUploadManager's remaining tasks and reported with tag 322 and status false.
                // The task is then removed and the next one starts.
                if (code == -1110) {
                    HSApplication.isUploadRunning = false;
                    HSApplication.calculateIsTaskRunning();

                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);
                    mInfo.setState(5);
                    EventMsgBean eventMsgBean = new EventMsgBean();
                    eventMsgBean.setMsgKey("ERROR_TASK");
                    eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(eventMsgBean);
                    if (mInfo.getFileUploadType() != null && "2".equals(mInfo.getFileUploadType())) {
                        BabyUploadManager.deleteOneRemainTask(mInfo);
                        BabyEventInf babyEventInf = new BabyEventInf();
                        babyEventInf.setAblumId(mInfo.getAlbumId());
                        babyEventInf.setTransferInfo(mInfo);
                        babyEventInf.setInfoTag(322);
                        babyEventInf.setTaskStatus(false);
                        EventBus.getDefault().post(babyEventInf);
                    }
                    transferLists.remove(mInfo);
                    doUpload();
                    return;
                }
                // On success the task leaves the queue before the database and events are updated.
                transferLists.remove(mInfo);
                XLog.e(TAG, "上传原图statusCode:", statusCode + mSaveGateway + mInfo.getFileName());
                try {
                    // The path the gateway returned replaces the stored target and is saved, so
                    // the cache record and the thumbnail upload below use the gateway's path.
                    if (response.has("path")) {
                        mInfo.setTargetPath((String) response.get("path"));
                        HSTransferTaskDao.getInstance().updateTargetPathTask(mInfo.getTaskUniqueId(), mInfo.getTargetPath());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Album uploads report success through BabyUploadManager and a BabyEventInf with
                // tag 322 and status true.
                if (mInfo.getFileUploadType() != null && "2".equals(mInfo.getFileUploadType())) {
                    BabyUploadManager.deleteOneRemainTask(info);
                    BabyEventInf babyEventInf = new BabyEventInf();
                    babyEventInf.setTransferInfo(mInfo);
                    babyEventInf.setAblumId(mInfo.getAlbumId());
                    babyEventInf.setInfoTag(322);
                    babyEventInf.setTaskStatus(true);
                    EventBus.getDefault().post(babyEventInf);
                }
                HSApplication.isUploadRunning = false;
                HSApplication.calculateIsTaskRunning();
                HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 4);
                info.setProgress(100);
                info.setState(4);
                info.setFinishTime(String.valueOf(System.currentTimeMillis()));
                info.setFileName(mInfo.getFileName());
                EventBus.getDefault().post(info);
                // The tail copy, named after the file, is deleted after a successful upload,
                // whether it was used or not.
                File conficFile = new File(Environment.getExternalStorageDirectory() + File.separator + "histor/.tempUploadFile/" + mInfo.getFileName());
                if (conficFile.exists()) {
                    conficFile.delete();
                }
                if (mInfo.isDocCache() == 1) {
                    HSDeviceBean deviceBySn = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
                    // When no device bean exists for CURRENT_SN, the method returns here, before
                    // the thumbnail and next-task steps.
                    if (deviceBySn == null) return;
                    String userName = deviceBySn.getUserName();
                    new HSFileCacheDao().updateRecord(HSDeviceInfo.CURRENT_SN, userName, mInfo.getTargetPath(), System.currentTimeMillis());

                }
                // After a device change, the chain stops here and does not call doUpload again.
                if (HSApplication.isChangeDevice) {
                    HSApplication.isUploadRunning = false;
                    HSApplication.calculateIsTaskRunning();
                    return;
                }
                // A new record carrying only the target, source, name and extension is passed to
                // the thumbnail upload.
                TransferInfo transferInfo = new TransferInfo();
                transferInfo.setTargetPath(mInfo.getTargetPath());
                transferInfo.setFileSource(mInfo.getFileSource());
                transferInfo.setFileName(mInfo.getFileName());
                transferInfo.setFileExtraName(mInfo.getFileExtraName());
                // For images, doUpload is called before the thumbnail upload; for videos, it is
                // called after. Videos get a thumbnail only when VideoThumbnailUtil reports that
                // the device supports it.
                if (HSTypeResource.get().isImageFile(transferInfo.getFileExtraName())) {
                    doUpload();
                    ThumbnailUtil.INSTANCE.uploadImageThumbnail(transferInfo);
                } else if (HSTypeResource.get().isVideoFile(transferInfo.getFileExtraName()) && VideoThumbnailUtil.isDeviceHasVideoThumbnailInterface()) {
                    ThumbnailUtil.INSTANCE.uploadVideoThumbnail(transferInfo);
                    doUpload();
                } else {
                    doUpload();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                handleErrorLongReq(mInfo, code, msg);
            }
        });

    }

    public void pauseWaitingTask(TransferInfo mTransferInfo) {
        // Removes a task that has not started, from BabyUploadManager and from the queue. The
        // database row is not changed here.
        BabyUploadManager.deleteOneFinishTask(mTransferInfo);
        transferLists.remove(mTransferInfo);
    }

    /**
     * 暂停正在执行的任务
     *
     * @param mTransferInfo
     */
    public void pauseRunningTask(TransferInfo mTransferInfo) {
        // The marker is set before the cancel, so the error handler reached after the cancel can
        // tell a pause apart in the connect modes it checks.
        fromWhat = 1;
        KLog.e("from3", fromWhat);
        HSApplication.isUploadRunning = false;
        HSApplication.calculateIsTaskRunning();
        HSOkHttp.getInstance().cancelUpload();

    }

    /**
     * 暂停所有的正在执行的任务
     */
    public void pauseAllTask() {
        // Only cancels the upload in flight. The queue and the flags are left to the error
        // handler.
        HSOkHttp.getInstance().cancelUpload();
    }

    public void startAllTask() {
        // Starts the queue from its current head. Tasks with another device serial, or with the
        // gateway or token missing, still stop it.
        doUpload();
    }

    /**
     * 删除等待的任务
     *
     * @param mTransferInfo
     */
    public void deleteWaitingTask(TransferInfo mTransferInfo) {
        // Removes a waiting task through List.remove, which matches by TransferInfo equality, and
        // drops it from BabyUploadManager.
        KLog.e(TAG, fromWhat);
        KLog.e(TAG, mTransferInfo.getTaskUniqueId());
        transferLists.remove(mTransferInfo);
        BabyUploadManager.deleteOneFinishTask(mTransferInfo);
    }

    /**
     * 删除正在执行的任务
     *
     * @param mTransferInfo
     */
    public void deleteRunningTask(TransferInfo mTransferInfo) {

        // The entry leaves the queue and the folder children are cleared before the upload is
        // cancelled, then the marker and the running flag are reset.
        transferLists.remove(mTransferInfo);
        transferFolderItemLists.clear();
        HSOkHttp.getInstance().cancelUpload();
        fromWhat = 2;
        KLog.e(TAG, fromWhat);
        KLog.e(TAG, mTransferInfo.getTaskUniqueId());
        BabyUploadManager.deleteOneFinishTask(mTransferInfo);
        HSApplication.isUploadRunning = false;
        HSApplication.calculateIsTaskRunning();
    }

    /**
     * Puts existing records back in the queue with state 3, skipping any whose task id is already
     * queued. It starts doUpload on the main looper when the queue holds a single entry or nothing
     * is marked running.
     */
    public void addTask(final Context context, List<TransferInfo> task) {
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {

        } else {
            for (int i = 0; i < task.size(); i++) {
                // count reaches the queue size only when no queued entry has the same id. With ids
                // a and b queued, task b breaks at count 1 and is skipped, while task c reaches 2
                // and is added.
                int count = 0;

                for (int j = 0; j < transferLists.size(); j++) {
                    if (transferLists.get(j).getTaskUniqueId().equals(task.get(i).getTaskUniqueId())) {
                        break;
                    }
                    count++;
                }

                if (count == transferLists.size()) {

                    task.get(i).setState(3);
                    transferLists.add(task.get(i));

                    // The state 3 is written to both the record and the database, and the task is
                    // counted again in BabyUploadManager.
                    HSTransferTaskDao.getInstance().updateTask(task.get(i).getTaskUniqueId(), 3);
                    BabyUploadManager.addOneRemainTask(task.get(i));
                }
            }

            // A queue of exactly one entry starts doUpload even while the flag is set. Any other
            // size starts only when nothing is marked running.
            if (transferLists != null && transferLists.size() == 1) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        doUpload();
                    }
                });
            } else if (!HSApplication.isUploadRunning) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        doUpload();
                    }
                });
            }
        }
    }

    /**
     * Clears the device-change and running flags and empties both static queues, so nothing left
     * over from the previous device is sent.
     */
    public static void setInitState() {
        //恢复原始状态
        HSApplication.isChangeDevice = false;
        HSApplication.isUploadRunning = false;
        HSApplication.calculateIsTaskRunning();
        if (transferLists != null) {
            transferLists.clear();
        }
        if (transferFolderItemLists != null) {
            transferFolderItemLists.clear();
        }
    }

    /**
     * 切换设备后自动开始任务
     */
    public static void changeDeviceAutoStart() {
        // Both managers are reset and TaskStatusConnect is initialised again before unfinished
        // tasks for the new device are reloaded.
        XLog.e(TAG, "自动开始任务");
        setInitState();
        HSH100DBTransferDownloadManager.setInitState();
        TaskStatusConnect.INSTANCE.initCurrentDeviceData();
        autoStartUpload();
    }

    /**
     * 恢复未完成的任务
     */
    public static void autoStartUpload() {
        // Delegates to startTask, which reloads from the database only when the saved online flag
        // is set.
        startTask();
    }

    /**
     * 恢复当前设备未完成的上传和下载任务
     */
    private static void startTask() {
        String deviceSn = HSDeviceInfo.CURRENT_SN;
        // Nothing is reloaded unless the saved isOnline parameter is true.
        boolean isOnline = (boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "isOnline", false);
        if (!isOnline) return;
        List<TransferInfo> downloadList = new ArrayList<>();
        List<TransferInfo> uploadList = new ArrayList<>();
        List<TransferInfo> allList = new ArrayList<>();
        // An empty device serial leaves allList empty, so no task is resumed.
        if (!ToolUtils.isEmpty(deviceSn)) {
            allList = HSTransferTaskDao.getInstance().queryAllTasksByDeviceSN(deviceSn);
        }

        for (int i = 0; i < allList.size(); i++) {
            // Tasks whose toDev is not local are uploads, and those sent to local are downloads.
            // Only states 3, 0, 8, 5 and 9 are resumed, and every other state is left alone.
            if (!allList.get(i).getToDev().equals("local")) {
                if (allList.get(i).getState() == 3 ||
                        allList.get(i).getState() == 0 ||
                        allList.get(i).getState() == 8 ||
                        allList.get(i).getState() == 5 ||
                        allList.get(i).getState() == 9) {
                    // Folder tasks get their children back from the folder-item table by the
                    // parent's task id.
                    if (allList.get(i).getFileExtraName() != null && allList.get(i).getFileExtraName().equals("folder")) {
                        List<TransferInfo> folderItemList = HSTransferFolderItemTaskDao.getInstance().queryFileTask(allList.get(i).getTaskUniqueId());
                        allList.get(i).setItemList(folderItemList);
                    }
                    uploadList.add(allList.get(i));
                }
            } else {
                if (allList.get(i).getState() == 3 ||
                        allList.get(i).getState() == 0 ||
                        allList.get(i).getState() == 8 ||
                        allList.get(i).getState() == 5 ||
                        allList.get(i).getState() == 9) {
                    downloadList.add(allList.get(i));
                }
            }
        }
        if (uploadList.size() > 0) {
            // setUploadTransferLists assigns the static queue, so the fresh instance and the
            // singleton share the reloaded list, and doUpload starts from its head.
            HSH100DBTransferUploadManager uploadManager = new HSH100DBTransferUploadManager();
            uploadManager.setUploadTransferLists(uploadList);
            uploadManager.doUpload();
        }
        if (downloadList.size() > 0) {
            HSH100DBTransferDownloadManager downloadManager = new HSH100DBTransferDownloadManager();
            downloadManager.setDownloadTransferList(downloadList);
            downloadManager.doDownload();
        }
    }

    public void setUploadTransferLists(List<TransferInfo> uploadList) {
        // transferLists is static, so this replaces the queue for every instance, even though it
        // is written through this.
        this.transferLists = uploadList;
    }

    /**
     * 长连接错误处理
     *
     * @param mInfo
     * @param statusCode
     * @param error_msg
     */
    private void handleErrorLongReq(TransferInfo mInfo, int statusCode, String error_msg) {
        // Handles a failed upload request by matching text in error_msg, so error_msg must not be
        // null. Cancel-style messages mark state 2, connect and timeout messages state 5, and
        // route messages state 9. Any other message marks state 5. Each branch except state 9
        // removes the task and calls doUpload.
        HSApplication.isUploadRunning = false;
        HSApplication.calculateIsTaskRunning();
        XLog.e(TAG, "上传原图失败", "statusCode:" + statusCode + " error_msg: " + error_msg + mSaveGateway);
        XLog.e(TAG, HSApplication.isUploadRunning + "上传失败" + "statusCode:" + statusCode + " error_msg: " + error_msg + mSaveGateway);
        XLog.e(TAG, "CONNECT_MODE" + HSApplication.CONNECT_MODE, "isCanUseBaseOne" + ToolUtils.isCanUseBaseOne());
        // Failed album uploads are also reported to UmAppUtil with the action name, the status
        // code and the message.
        if ("2".equals(mInfo.getFileUploadType())) {

            UmAppUtil.onEventH100Api("upload_for_share_album", statusCode, error_msg);
        }
        HSApplication.isUploadRunning = false;
        HSApplication.calculateIsTaskRunning();
        if (mInfo.getFileUploadType() != null && "2".equals(mInfo.getFileUploadType())) {
            BabyUploadManager.deleteOneRemainTask(mInfo);
            BabyEventInf babyEventInf = new BabyEventInf();
            babyEventInf.setAblumId(mInfo.getAlbumId());
            babyEventInf.setTransferInfo(mInfo);
            babyEventInf.setInfoTag(322);
            babyEventInf.setTaskStatus(false);
            EventBus.getDefault().post(babyEventInf);
        }
        // Closed-socket, cancelled and end-of-stream messages mark the task state 2 and post
        // STOP_RUNNING_TASK. The folder counters are reset, and the queue moves on.
        if (error_msg.contains("Socket closed") || error_msg.contains("Canceled") || error_msg.contains("unexpected end of stream")) {
            HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 2);
            EventMsgBean eventMsgBean = new EventMsgBean();
            eventMsgBean.setMsgKey("STOP_RUNNING_TASK");
            eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
            EventBus.getDefault().post(eventMsgBean);
            KLog.e("from3", fromWhat);
            if ("folder".equals(mInfo.getFileExtraName())) {
                currentIndex = 0;
                itemLength = 0;
                folderProgressLength = 0;
            }
            transferLists.remove(mInfo);
            doUpload();
        } else if (error_msg.contains("Failed to connect") || error_msg.contains("timeout")) {
            HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);
            mInfo.setState(5);
            EventMsgBean eventMsgBean = new EventMsgBean();
            eventMsgBean.setMsgKey("ERROR_TASK");
            eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
            EventBus.getDefault().post(eventMsgBean);
            transferLists.remove(mInfo);
            if ("folder".equals(mInfo.getFileExtraName())) {
                currentIndex = 0;
                itemLength = 0;
                folderProgressLength = 0;
            }
            doUpload();
        } else if (error_msg.contains("Software caused connection abort") || error_msg.contains("No route to host")) {
            HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 9);
            mInfo.setState(5);
            EventMsgBean eventMsgBean = new EventMsgBean();
            eventMsgBean.setMsgKey("WATING_NETWORK");
            eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());

            EventBus.getDefault().post(eventMsgBean);
        } else {
            HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);
            mInfo.setState(5);
            EventMsgBean eventMsgBean = new EventMsgBean();
            eventMsgBean.setMsgKey("ERROR_TASK");
            // Any other message marks state 5. If it contains out of stream, the posted error also
            // carries tag -399.
            if (error_msg.contains("out of stream")) {
                eventMsgBean.setErrorTag(-399);
            }
            XLog.e(TAG, HSApplication.isUploadRunning + "上传失败最后的else" + "statusCode:" + statusCode + " error_msg: " + error_msg.toString() + mSaveGateway);
            eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());

            EventBus.getDefault().post(eventMsgBean);
            transferLists.remove(mInfo);
            if ("folder".equals(mInfo.getFileExtraName())) {
                currentIndex = 0;
                itemLength = 0;
                folderProgressLength = 0;
            }
            doUpload();
        }
        // The pause marker is set back to 0, so the next failure is not treated as a pause.
        fromWhat = 0;
        KLog.e("from1", fromWhat);
    }

    /**
     * 短连接错误处理
     *
     * @param mInfo
     * @param statusCode
     * @param error_msg
     */
    private void handleErrorShortReq(TransferInfo mInfo, int statusCode, String error_msg) {

        // Handles a failed get_info request. In the sadp, zenvivio and tutk connect modes, a
        // pending pause marks state 2 and the queue moves on; any other failure marks state 5 and
        // removes the task without continuing. In every other connect mode, the task stores state
        // 9 and waits in the queue.
        XLog.e(TAG, HSApplication.isUploadRunning + "续传请求失败" + error_msg);
        // For a folder task, the child index and the progress counters are set back to 0, so a
        // retry starts from the first child.
        if ("folder".equals(mInfo.getFileExtraName())) {
            currentIndex = 0;
            itemLength = 0;
            folderProgressLength = 0;
        }
        XLog.e(TAG, "CONNECT_MODE" + HSApplication.CONNECT_MODE, "isCanUseBaseOne" + ToolUtils.isCanUseBaseOne());
        HSApplication.isUploadRunning = false;
        HSApplication.calculateIsTaskRunning();

        if ("sadp".equals(HSApplication.CONNECT_MODE) || "zenvivio".equals(HSApplication.CONNECT_MODE) || "tutk".equals(HSApplication.CONNECT_MODE)) {
            // fromWhat equal to 1 means pauseRunningTask caused this failure, so the task is
            // stored as state 2 and the next task starts.
            if (fromWhat == 1) {
                HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 2);
                EventMsgBean eventMsgBean = new EventMsgBean();
                eventMsgBean.setMsgKey("STOP_RUNNING_TASK");
                eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
                EventBus.getDefault().post(eventMsgBean);

                transferLists.remove(mInfo);
                doUpload();
            } else {
                HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);
                mInfo.setState(5);
                EventMsgBean eventMsgBean = new EventMsgBean();
                // Connect failures and timeouts carry tag -401, and out-of-stream messages carry
                // tag -399. Any other message posts ERROR_TASK without a tag.
                if (error_msg.contains("Failed to connect") || error_msg.contains("timeout")) {
                    eventMsgBean.setErrorTag(-401);
                } else if (error_msg.contains("out of stream")) {
                    eventMsgBean.setErrorTag(-399);
                }
                transferLists.remove(mInfo);
                eventMsgBean.setMsgKey("ERROR_TASK");
                eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
                EventBus.getDefault().post(eventMsgBean);
            }
        } else {

            // Outside those connect modes, the task stores state 9 and stays queued, and the queue
            // does not move on.
            HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 9);
            mInfo.setState(5);
            EventMsgBean eventMsgBean = new EventMsgBean();
            eventMsgBean.setMsgKey("WATING_NETWORK");
            eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
            EventBus.getDefault().post(eventMsgBean);
        }
        KLog.e("from2", fromWhat);
        fromWhat = 0;
    }

    public static int getTaskListCount() {
        // Size of the shared static queue, which includes the entry now being sent.
        return transferLists.size();
    }
}
