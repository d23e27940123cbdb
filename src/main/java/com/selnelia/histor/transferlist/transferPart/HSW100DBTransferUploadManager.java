/*
 * Uploads local files and folders to a gateway whose address and access token come from shared
 * preferences, one queued task at a time. saveData builds tasks from a file selection and stores
 * them through HSTransferTaskDao; addTask re-queues existing tasks; either one starts doUpload
 * when no upload is flagged as running. doUpload takes the queue head. A single file gets a
 * get_info query for a partial ".temptd_" copy, then startUpload sends the whole file or only its
 * missing tail with append. A folder first has its directories made by createFolder, then its
 * items are walked by currentIndex through doFolderUpload, doFolderContinueUpload and
 * startFolderUpload, with outcomes posted on EventBus.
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
import com.selnelia.histor.filesmodel.HSTypeResource;
import com.selnelia.histor.h100.CommApis;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.transferlist.internalcopy.db.HSInternalTaskInfo;
import com.selnelia.histor.transferlist.transfer.TransferInfo;
import com.selnelia.histor.transferlist.transferPart.db.HSTransferFolderItemTaskDao;
import com.selnelia.histor.transferlist.transferPart.db.HSTransferInfo;
import com.selnelia.histor.transferlist.transferPart.db.HSTransferTaskDao;
import com.selnelia.histor.utils.CompressUtil;
import com.selnelia.histor.utils.PictureUtils;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queue-driven upload of local files and folders to the device gateway. The static transferLists
 * is the queue, and every finished or cancelled task, and one whose upload fails (but for a lost
 * connection, where the queue waits), calls doUpload again for the next head. State 4 is always
 * written with progress 100.
 */
public class HSW100DBTransferUploadManager {
    /**
     * Id of the head single-file task, stored by doUpload before its status query.
     * doUploadThumbnail compares it with the current head's id so that a head doUpload has already
     * begun is not started a second time, and then overwrites it with the new head's id.
     */
    private static String taskUniqueId = "";
    private static String itemTaskUniqueId = "";
    private static HSW100DBTransferUploadManager mInstance;
    /**
     * Bytes already on the server for the file or folder item being sent, taken from the get_info
     * "size" of its partial copy, or 0 when there is none. Progress adds it to the bytes of the
     * request, because a resumed request carries only the remainder.
     */
    public long offset;
    private Context mContext;
    private HSTransferTaskDao mHsTransferTaskDao;
    private static HSTransferFolderItemTaskDao mHsTransferFolderItemTaskDao;
    /**
     * The token and gateway are read from the "w100AccessToken" and "saveGateway" preferences.
     * saveData and addTask return before queuing anything when either value is empty, and doUpload
     * reloads both only while a field is still null.
     */
    private String mW100AccessToken;
    private String mSaveGateway;
    /**
     * The upload queue, shared by every instance method. Index 0 is the task doUpload works on,
     * and a task leaves the list when it finishes, is cancelled or fails. One waiting for the
     * network stays at the head. setUploadTransferLists can swap in another list object.
     */
    private static List<TransferInfo> transferLists = new ArrayList<>();
    /**
     * Items of the folder at the head of the queue, taken from the TransferInfo that createFolder
     * returns. doFolderUpload and the methods after it receive this list as a parameter and index
     * it with currentIndex.
     */
    private static List<TransferInfo> transferFolderItemLists = new ArrayList<>();
    /**
     * Tasks built by the latest saveData call. Only these are inserted through saveToDB, so a call
     * does not insert again the tasks that are already queued.
     */
    private List<TransferInfo> tempTransferList = new ArrayList<>();
    private List<TransferInfo> tempTransferFolderItemList = new ArrayList<>();
    //缩略图存储路径
    private static final String BIG_THUMBNIALS_PATH = Environment.getExternalStorageDirectory() + "/familycloud/.temp/UploadThumbnails/high/";
    /**
     * Directories for the two thumbnails of an uploaded image. Each file keeps the source file's
     * name, and doUploadThumbnail sends the "high" one with quality "1" and the "low" one with
     * quality "3".
     */
    private static final String SMALL_THUMBNIALS_PATH = Environment.getExternalStorageDirectory() + "/familycloud/.temp/UploadThumbnails/low/";
    /**
     * The object posted on EventBus for progress and completion. It is reassigned to the task or
     * folder being sent, so after the first transfer it aliases a queued TransferInfo, and the
     * setters below change that task's own fields.
     */
    TransferInfo info = new HSTransferInfo();
    /**
     * Points at the folder item being sent. doFolderContinueUpload and startFolderUpload's
     * progress callback assign it, and the continue path sets a progress and state 8 on it without
     * posting it.
     */
    TransferInfo folderItemInfo = new HSInternalTaskInfo();
    /**
     * Position of the folder item being handled in transferFolderItemLists. It goes up by one when
     * an item is skipped or finishes, and it returns to 0 when a folder completes, fails, is
     * cancelled or waits for the network, so the next walk starts from the first item.
     */
    private int currentIndex = 0;
    /**
     * Remote directory passed to saveData. It is kept here only for the log lines in createFolder;
     * the target paths are worked out in saveData itself.
     */
    private String currentPath;
    /**
     * Running sum of item sizes while saveData builds one folder. It is stored as the folder's
     * total length and then reset to 0, so the next folder starts from an empty sum.
     */
    private long folderTotalLength;
    /**
     * totalBytes from the latest progress callback of the folder item in flight, that is, the size
     * of the request body. On success it is added to folderProgressLength.
     */
    private long itemLength;
    /**
     * Bytes of the folder's items already sent, used as the base of folder progress. Example:
     * items of 10, 20 and 30 MB; after the first two succeed it holds 30 MB, and 5 MB into the
     * third the folder shows 35 of 60 MB, about 58%.
     */
    private long folderProgressLength = 0l;
    /**
     * Path the server returned for the top folder when it differs from the one asked for. Later
     * mkdir requests of the same folder swap the top prefix for it, and createFolder sets it back
     * to null once every request has finished.
     */
    private String newCurrentPath;

    /**
     * Lazy singleton: the second null check inside the class lock means two threads that both see
     * null on their first call still create only one instance.
     */
    public static HSW100DBTransferUploadManager getInstance() {
        if (mInstance == null) {
            synchronized (HSW100DBTransferUploadManager.class) {
                if (mInstance == null)
                    mInstance = new HSW100DBTransferUploadManager();
            }
        }

        return mInstance;
    }

    /**
     * Replaces the static queue with the caller's list object itself, so later adds and removes
     * here act on that list.
     */
    public void setUploadTransferLists(List<TransferInfo> uploadTransferList) {
        transferLists = uploadTransferList;
    }

    /**
     * Turns each selected entry into a queued TransferInfo in state 3, saves the new ones and
     * starts the queue. Example: localPath "/sdcard/A", currentPath "/data", folder
     * "/sdcard/A/pics" gives the target "/data/pics", URL-encoded. An empty list does nothing, and
     * a missing token or gateway returns before any task is built.
     */
    public void saveData(Context context, List<HSFileItemForOperation> mFileItemsList, String currentPath, String localPath) {
        mContext = context;
        this.currentPath = currentPath;
        if (mFileItemsList.size() > 0) {
            mW100AccessToken = SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
            mSaveGateway = SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
            if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mW100AccessToken)) {
                return;
            }
            tempTransferList.clear();
            for (int i = 0; i < mFileItemsList.size(); i++) {
                HSFileItem fileItem = mFileItemsList.get(i).getFileItem();
                List<HSFileItem> fileItemList = mFileItemsList.get(i).getFileItemList();
                TransferInfo transferInfo = new TransferInfo();
                // The task id is System.nanoTime() divided by 1000, written as a decimal string.
                // It is the database key and, later, the temp_suffix and ".temptd_" suffix that
                // name the task's partial copy on the server.
                transferInfo.setTaskUniqueId(System.nanoTime() / 1000 + "");
                transferInfo.setState(3);
                transferInfo.setItemType(0);
                transferInfo.setFileName(fileItem.getFileName());
                transferInfo.setFileSource(fileItem.getFilePath());
                transferInfo.setFromDev(mContext.getString(R.string.local));
                // The item's modify date divided by 1000, kept as a string; startUpload and
                // startFolderUpload send it as the "mtime" parameter.
                transferInfo.setModifyDate(fileItem.getModifyDate() / 1000 + "");
                transferInfo.setToDev(mContext.getString(R.string.w100));
                // A non-null item list marks a folder. A plain file has no list and takes the else
                // branch.
                if (fileItemList != null) {
                    //目录
                    String fileSource = fileItem.getFilePath();
                    // String.replace changes every occurrence of localPath, so "/sdcard/A/x" with
                    // localPath "/sdcard/A" and currentPath "/data" becomes "/data/x".
                    String targetpath = fileSource.replace(localPath, currentPath);
                    String encodePath = null;
                    // UTF-8 is a charset every Java runtime must support, so this catch does not
                    // fire in practice; if it did, the target path would be stored as null.
                    try {
                        encodePath = URLEncoder.encode(targetpath, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    transferInfo.setTargetPath(encodePath);
                    // "folder" in the extra-name field is the marker doUpload checks to send the
                    // task down the createFolder path instead of the single-file path.
                    transferInfo.setFileExtraName("folder");

                    // The directory list that createFolder turns into mkdir requests. The first
                    // entry is treated as the top folder whose server-side name can change.
                    transferInfo.setFolderList(mFileItemsList.get(i).getFolderPathList());
                    List<TransferInfo> infoList = new ArrayList<>();
                    for (int j = 0; j < fileItemList.size(); j++) {
                        HSFileItem temp = fileItemList.get(j);
                        TransferInfo itemInfo = new TransferInfo();
                        itemInfo.setTaskUniqueId(System.nanoTime() / 1000 + "");
                        itemInfo.setFileName(temp.getFileName());
                        // Each item stores its folder's task id in its folder name, which ties the
                        // item rows inserted by saveFolderItemToDB to their folder.
                        itemInfo.setFolderName(transferInfo.getTaskUniqueId());
                        itemInfo.setState(3);
                        itemInfo.setItemType(0);
                        //文件大小
                        itemInfo.setTotalLength(temp.getFileSize());
                        itemInfo.setFileSource(temp.getFilePath());
                        itemInfo.setFromDev(mContext.getString(R.string.local));
                        itemInfo.setModifyDate(temp.getModifyDate() / 1000 + "");
                        itemInfo.setToDev(mContext.getString(R.string.w100));
                        itemInfo.setItemPosition(j);

                        // Item target paths are left unencoded here. createFolder encodes them, or
                        // first rewrites them for a renamed top folder, once the top directory's
                        // mkdir reply arrives.
                        String itemTargetPath = temp.getFilePath().replace(localPath, currentPath);
                        itemInfo.setTargetPath(itemTargetPath);
                        infoList.add(itemInfo);
                        folderTotalLength = folderTotalLength + temp.getFileSize();

                    }
                    //保存文件夹总大小
                    transferInfo.setTotalLength(folderTotalLength);
                    transferInfo.setItemList(infoList);
                    // Reset so that the next folder in the same selection does not add its sizes
                    // on top of this one's.
                    folderTotalLength = 0l;

                } else {
                    //单文件
                    String targetpath = currentPath + "/" + fileItem.getFileName();
                    String encodePath = null;
                    try {
                        encodePath = URLEncoder.encode(targetpath, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    transferInfo.setTotalLength(fileItem.getFileSize());
                    transferInfo.setTargetPath(encodePath);
                    transferInfo.setFileExtraName(fileItem.getExtraName());
                }
                // The task goes both into the live queue and into the temporary list; only the
                // temporary list is written to the database below.
                transferLists.add(transferInfo);
                tempTransferList.add(transferInfo);
            }
            if (tempTransferList.size() > 0) {
                saveToDB(tempTransferList);
            }
            // When an upload is already running, its chain of doUpload calls reaches the new tasks
            // later, so nothing more is started here.
            if (!HSApplication.isUploadRunning) {
                doUpload();
            }
        }
    }

    /**
     * Re-queues tasks that already exist, setting each to state 3 but inserting nothing in the
     * database. The start is posted to the main looper, so doUpload runs after this method
     * returns.
     */
    public void addTask(Context context, List<TransferInfo> newAddList) {
        mContext = context;
        mW100AccessToken = SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
        mSaveGateway = SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mW100AccessToken)) {
            return;
        }
        for (int i = 0; i < newAddList.size(); i++) {
            newAddList.get(i).setState(3);
            transferLists.add(newAddList.get(i));
        }
        KLog.i("jiangwenze", HSApplication.isTaskRunning);
        // A queue of exactly one means only this single task is waiting, so it is started even if
        // the flag still says running. Adding two tasks to an empty queue gives a size of 2, and
        // they start only when isUploadRunning is false.
        if (transferLists != null && transferLists.size() == 1) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    doUpload();
                }
            });
        } else if (!HSApplication.isUploadRunning) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    doUpload();
                }
            });
        }
    }

    /**
     * The parameter shadows the static queue; only the list passed in, such as saveData's new
     * tasks, is inserted.
     */
    public void saveToDB(List<TransferInfo> transferLists) {

        HSTransferTaskDao.getInstance().insertAll(transferLists);
    }

    /**
     * Called from createFolder after the top directory's mkdir reply, once the item paths are in
     * their final encoded form.
     */
    public void saveFolderItemToDB(List<TransferInfo> folderItemList) {
        HSTransferFolderItemTaskDao.getInstance().insertAll(folderItemList);
    }

    /**
     * Sends one mkdir per folder path and blocks the caller until every request has finished, then
     * returns the same TransferInfo with its item paths updated. When the folder list is null,
     * including the case where an earlier call cleared it, the method returns at once without
     * sending anything.
     */
    private TransferInfo createFolder(final TransferInfo mInfo) {
        final List<String> folderPathList = mInfo.getFolderList();
        if (folderPathList != null) {
            // The top folder path, used as the prefix that later paths swap for newCurrentPath
            // when the server gives the top folder a different name.
            final String firstDir = folderPathList.get(0);
            final String w100AcessToken = SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
            final String w100SaveGateway = SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
            // A single-thread executor runs the requests one by one in list order, so the top
            // folder's reply, which may set newCurrentPath, arrives before its subfolders are
            // requested.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            for (int i = 0; i < folderPathList.size(); i++) {
                final int index = i;
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        String targetPath = folderPathList.get(index);
                        Map<String, String> params = new HashMap<>();
                        params.put("access_token", w100AcessToken);
                        params.put("action", "mkdir");
                        String encodePath = null;
                        try {
                            KLog.i("single", "开始创建文件夹：" + targetPath);
                            KLog.i("single", "w100路径：" + currentPath);
                            KLog.i("single", "新w100路径：" + newCurrentPath);
                            // When ToolUtils.islastIndexEquals reports true, the last character is
                            // dropped, so a path stored with a trailing separator is sent without
                            // it.
                            if (ToolUtils.islastIndexEquals(targetPath)) {
                                targetPath = targetPath.substring(0, targetPath.length() - 1);
                            }
                            //最上层文件夹被服务器更名后，子目录路径改用新的上层路径
                            if (newCurrentPath != null) {
                                // Example: firstDir "/data/pics/" and newCurrentPath
                                // "/data/pics(1)" turn "/data/pics/sub" into "/data/pics(1)/sub".
                                // The trimmed top path "/data/pics" has no trailing slash, so it
                                // is never rewritten here.
                                targetPath = targetPath.replace(firstDir, newCurrentPath + "/");
                            }
                            encodePath = URLEncoder.encode(targetPath, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        params.put("path", encodePath);
                        // A blocking GET on this worker thread. If the response or its body is
                        // null, the NullPointerException that follows is caught by the broad catch
                        // below, and the request is skipped.
                        Response response = HSH100OKHttp.getInstance().get(null, w100SaveGateway + "/rest/1.0/file", params);
                        try {
                            String response_body = response.body().string();
                            JSONObject jsonBody = new JSONObject(response_body);
                            // Only a reply that carries "path" is used, and only the reply for
                            // index 0 touches the items. If that reply has no "path", the items
                            // keep their raw paths and are not inserted through
                            // saveFolderItemToDB.
                            if (jsonBody.has("path")) {
                                try {
                                    String newPath = jsonBody.getString("path");
                                    KLog.i("single", "创建成功：" + newPath);
                                    //这里只用到文件夹创建成功后返回的第一个文件夹的路径
                                    if (index == 0) {
                                        //这里判断返回的新文件夹路径是否与原路径一致，若不一致，需要更新目标文件路径
                                        if (!targetPath.equals(newPath)) {
                                            //保存上层文件夹新地址
                                            newCurrentPath = newPath;
                                            //遍历上层文件夹目录下的文件，替换目标路径
                                            for(int i = 0;i < mInfo.getItemList().size();i++){
                                                String itemTargetPath = mInfo.getItemList().get(i).getTargetPath();
                                                // Example: "/data/pics/a.jpg" with targetPath
                                                // "/data/pics" and newCurrentPath "/data/pics(1)"
                                                // becomes "/data/pics(1)/a.jpg", which is then
                                                // encoded and stored on the item.
                                                String newTargetPath = itemTargetPath.replace(targetPath,newCurrentPath);
                                                KLog.i("single", "替换前路径："+itemTargetPath);
                                                KLog.i("single", "替换后路径："+newTargetPath);
                                                try {
                                                    encodePath = URLEncoder.encode(newTargetPath, "UTF-8");
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }
                                                mInfo.getItemList().get(i).setTargetPath(encodePath);
                                            }
                                        }else{
                                            //遍历上层文件夹目录下的文件，编码目标路径
                                            for(int i = 0;i < mInfo.getItemList().size();i++){
                                                String itemTargetPath = mInfo.getItemList().get(i).getTargetPath();
                                                try {
                                                    encodePath = URLEncoder.encode(itemTargetPath, "UTF-8");
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }
                                                mInfo.getItemList().get(i).setTargetPath(encodePath);
                                            }

                                        }
                                        //更新文件夹数据文件路径后插入数据库
                                        saveFolderItemToDB(mInfo.getItemList());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
            // Clearing the list means a later createFolder call for the same task, after a pause
            // or failure, skips the mkdir step and returns the items as they are.
            mInfo.setFolderList(null);
            // Waits for the mkdir replies, so the item target paths are final when the items start
            // and newCurrentPath is reset only after the last request has read it.
            executorService.shutdown();
            try {
                executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            KLog.i("single", "线程池执行完毕");
            // Reset so that the next folder's mkdir paths are not rewritten with this folder's new
            // top path.
            newCurrentPath = null;
            return mInfo;
        }
        return mInfo;
    }

    /**
     * Dispatches the head of the queue and does nothing when the queue is empty. Terminal paths
     * elsewhere remove their task and call this again, which is how the queue moves on.
     */
    public void doUpload() {
        if (mW100AccessToken == null || mSaveGateway == null) {
            mW100AccessToken = SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
            mSaveGateway = SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
        }
        if (transferLists != null && transferLists.size() > 0) {
            final TransferInfo mInfo = transferLists.get(0);
            if ("folder".equals(mInfo.getFileExtraName())) {
                TransferInfo updatedFolderInfo = createFolder(mInfo);
                transferFolderItemLists = updatedFolderInfo.getItemList();
                // A folder without items is finished at once: it leaves the queue, is written as
                // done, and the shared info object is posted with the folder's name.
                if (transferFolderItemLists == null || transferFolderItemLists.size() == 0) {
                    transferLists.remove(mInfo);
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 4, null);
                    HSApplication.isUploadRunning = false;
                    HSApplication.calculateIsTaskRunning();
                    info.setProgress(100);
                    info.setState(4);
                    info.setFinishTime(String.valueOf(System.currentTimeMillis()));
                    info.setFileName(mInfo.getFileName());
                    EventBus.getDefault().post(info);
                    // doUpload recurses onto the next head, which starts its own items.
                    doUpload();
                    return;
                }
                KLog.i("ljhui", "执行查询文件夹续传信息方法");
                // Items start at currentIndex, which the earlier terminal paths have set back to
                // 0.
                doFolderUpload(transferFolderItemLists, updatedFolderInfo);

            } else {
                // Stored so that doUploadThumbnail can tell whether the queue head has already
                // been started.
                taskUniqueId = mInfo.getTaskUniqueId();
                // Set before the status query, so a saveData or addTask before its answer does not
                // start the head task a second time.
                HSApplication.isUploadRunning = true;
                HSApplication.calculateIsTaskRunning();
                Map<String, String> param = new HashMap<>();
                param.put("access_token", mW100AccessToken);
                String path = mInfo.getTargetPath();
                // The server keeps an unfinished upload at the target path plus ".temptd_" plus
                // the task id. This matches the temp_suffix that startUpload sends, so a resumed
                // task finds its own partial copy.
                String newPath = path + ".temptd_" + mInfo.getTaskUniqueId();
                param.put("path", newPath);
                param.put("action", "get_info");
                HSOkHttp.getInstance().get(mSaveGateway + "/rest/1.0/file", param, new JsonResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        KLog.i("断点续传Success", response.toString());
                        // A "size" in the reply means a partial copy exists; without one, the else
                        // branch uploads the whole file from offset 0.
                        if (response.has("size")) {

                            HSApplication.isUploadRunning = true;
                            HSApplication.calculateIsTaskRunning();
                            try {
                                final long size = Long.parseLong(response.get("size").toString());
                                HSW100DBTransferUploadManager.this.offset = size;
                                final File sourceFile = new File(mInfo.getFileSource());
                                final File destFile = new File(Environment.getExternalStorageDirectory()
                                        + "/familycloud/.tempUploadFile/" + mInfo.getFileName());
                                // Example: 40 MB already on the server of a 100 MB file gives
                                // 40.0, posted with state 8 before the copy of the remaining bytes
                                // begins.
                                float progress = 100f * ((float) size / (float) mInfo.getTotalLength());
                                HSW100DBTransferUploadManager.this.info = mInfo;
                                HSW100DBTransferUploadManager.this.info.setProgress(progress);
                                HSW100DBTransferUploadManager.this.info.setState(8);
                                EventBus.getDefault().post(HSW100DBTransferUploadManager.this.info);
                                // The copy goes to a shared directory under the task's file name,
                                // and any file left there is removed before the new copy is
                                // written.
                                if (destFile.exists()) {
                                    destFile.delete();
                                }
                                destFile.getParentFile().mkdirs();
                                //把源文件未上传的部分复制到临时文件
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        RandomAccessFile raf = null;
                                        BufferedOutputStream bos = null;
                                        // newFileSize counts the bytes still to copy. Example:
                                        // total 2500, size 1000, so 1500 remain; the first read of
                                        // 1024 is written, leaving 476; the next read of 1024
                                        // would overshoot, so only 476 are written and the loop
                                        // stops at the recorded total length.
                                        long newFileSize = mInfo.getTotalLength() - size;
                                        try {
                                            raf = new RandomAccessFile(sourceFile, "r");
                                            bos = new BufferedOutputStream(new FileOutputStream(destFile));
                                            raf.seek(size);
                                            byte[] buffer = new byte[1024];
                                            int len = 0;
                                            while (-1 != (len = raf.read(buffer))) {
                                                if ((newFileSize - len) < 0) {
                                                    bos.write(buffer, 0, (int) newFileSize);
                                                    break;
                                                }
                                                bos.write(buffer, 0, len);
                                                newFileSize = (newFileSize - len);
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            // A failed copy fails the task, as a failed upload
                                            // does; nothing is appended on the server.
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    HSApplication.isUploadRunning = false;
                                                    HSApplication.calculateIsTaskRunning();
                                                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);
                                                    mInfo.setState(5);
                                                    EventMsgBean msg = new EventMsgBean();
                                                    msg.setMsgKey("ERROR_TASK");
                                                    msg.setMsgValue(mInfo.getTaskUniqueId());
                                                    EventBus.getDefault().post(msg);
                                                    transferLists.remove(mInfo);
                                                    doUpload();
                                                }
                                            });
                                            // The return skips the upload; the finally block still
                                            // closes both streams.
                                            return;
                                        } finally {
                                            try {
                                                if (raf != null)
                                                    raf.close();
                                                if (bos != null)
                                                    bos.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Once the copy is done, the upload starts on the main
                                        // thread.
                                        Handler mainHandler = new Handler(Looper.getMainLooper());
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                startUpload(mInfo, true, destFile);
                                            }
                                        });
                                    }
                                }).start();
                            } catch (JSONException e) {
                                if (e.toString().contains("FileNotFoundException")) {
                                    KLog.i("续传文件未找到");
                                }

                                e.printStackTrace();
                            }
                        } else {
                            // No partial copy on the server, so offset is 0 and startUpload sends
                            // the source file itself without append.
                            HSW100DBTransferUploadManager.this.offset = 0;
                            startUpload(mInfo, false, null);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        KLog.i("jiangwz断点续传Failure", error_msg.toString());
                        HSApplication.isUploadRunning = false;
                        HSApplication.calculateIsTaskRunning();
                        // Only these network messages mark the task failed. For any other failure
                        // the task stays queued and no next task is started.
                        if (error_msg.contains("Failed to connect") || error_msg.contains("timeout")
                                || error_msg.contains("No route to host") || error_msg.contains("unexpected end of stream")) {
                            KLog.i("jiangwz查询断点续传失败", "statusCode:" + statusCode + " error_msg: " + error_msg.toString());

                            HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);
                            mInfo.setState(5);
                            EventMsgBean msg = new EventMsgBean();
                            msg.setMsgKey("ERROR_TASK");
                            msg.setMsgValue(mInfo.getTaskUniqueId());
                            EventBus.getDefault().post(msg);
                        }
                    }
                });
            }
        }

    }

    /**
     * Checks whether the item already exists at its final path. If it does, the item is skipped
     * and the next index is tried on the main thread. Once currentIndex passes the last item the
     * folder is finished here, as after its last upload, and the next task starts.
     */
    private void doFolderUpload(final List<TransferInfo> transferFolderItemLists, final TransferInfo folderInfo) {
        if (transferFolderItemLists == null) {
            KLog.i("ljhui", "transferFolderItemLists为空");
        } else {
            if (transferFolderItemLists != null && transferFolderItemLists.size() > 0) {
                // An index past the last item means every remaining item was found at its final
                // path, so the else branch finishes the folder.
                if (currentIndex < transferFolderItemLists.size()) {
                    final TransferInfo mInfo = transferFolderItemLists.get(currentIndex);
                    Map<String, String> param = new HashMap<>();
                    param.put("access_token", mW100AccessToken);
                    String path = mInfo.getTargetPath();
                    // The item's target path was encoded by createFolder, and an item present at
                    // this final path counts as already uploaded.
                    param.put("path", path);
                    param.put("action", "get_info");
                    HSOkHttp.getInstance().get(mSaveGateway + "/rest/1.0/file", param, new JsonResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            //文件已存在于服务器，跳过该项
                            if (response.has("size")) {
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        HSApplication.isUploadRunning = true;
                                        HSApplication.calculateIsTaskRunning();
                                        currentIndex += 1;
                                        doFolderUpload(transferFolderItemLists, folderInfo);
                                    }
                                });
                            } else {

                                // Not at the final path, so the next step looks for a partial copy
                                // of this item under its ".temptd_" name.
                                doFolderContinueUpload(transferFolderItemLists, folderInfo);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            // Only these network messages record a failure, and they record it
                            // under the item's id rather than the folder's. The queue does not
                            // move on, and for any other message nothing changes.
                            if (error_msg.contains("Failed to connect") || error_msg.contains("timeout")
                                    || error_msg.contains("No route to host") || error_msg.contains("unexpected end of stream")) {
                                KLog.i("lvjinhui", "statusCode:" + statusCode + " error_msg: " + error_msg.toString());

                                HSApplication.isUploadRunning = false;
                                HSApplication.calculateIsTaskRunning();
                                HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);
                                mInfo.setState(5);
                                EventMsgBean msg = new EventMsgBean();
                                msg.setMsgKey("ERROR_TASK");
                                msg.setMsgValue(mInfo.getTaskUniqueId());
                                EventBus.getDefault().post(msg);
                            }
                        }
                    });
                } else {
                    // Every remaining item was skipped, so the folder is finished here in the same
                    // way as after its last upload, and the next task is started.
                    currentIndex = 0;
                    info = folderInfo;
                    transferLists.remove(folderInfo);
                    HSTransferTaskDao.getInstance().updateTask(folderInfo.getTaskUniqueId(), 4, null);
                    HSApplication.isUploadRunning = false;
                    HSApplication.calculateIsTaskRunning();
                    info.setProgress(100);
                    info.setState(4);
                    info.setFinishTime(String.valueOf(System.currentTimeMillis()));
                    info.setFileName(folderInfo.getFileName());
                    EventBus.getDefault().post(info);
                    doUpload();
                }
            }
        }
    }

    /**
     * Looks for a partial copy of the item at currentIndex. If one exists, the missing tail is
     * copied to a temporary file and sent with append; otherwise the whole item is sent. Both
     * paths go to startFolderUpload with the full item count as the length.
     */
    private void doFolderContinueUpload(final List<TransferInfo> transferFolderItemLists, final TransferInfo folderInfo) {
        if (transferFolderItemLists == null) {
            KLog.i("ljhui", "transferFolderItemLists为空");
        } else {
            if (transferFolderItemLists != null && transferFolderItemLists.size() > 0) {
                final TransferInfo mInfo = transferFolderItemLists.get(currentIndex);
                Map<String, String> param = new HashMap<>();
                param.put("access_token", mW100AccessToken);
                String path = mInfo.getTargetPath();
                String newPath = path + ".temptd_" + mInfo.getTaskUniqueId();
                param.put("path", newPath);
                param.put("action", "get_info");
                HSOkHttp.getInstance().get(mSaveGateway + "/rest/1.0/file", param, new JsonResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        KLog.i("断点续传Success", response.toString());
                        if (response.has("size")) {

                            HSApplication.isUploadRunning = true;
                            HSApplication.calculateIsTaskRunning();
                            try {
                                // The JSON size arrives as an Integer, or as a Long past the int
                                // range (a part over 2 GB).
                                final long size = ((Number) response.get("size")).longValue();
                                HSW100DBTransferUploadManager.this.offset = size;
                                final File sourceFile = new File(mInfo.getFileSource());
                                final File destFile = new File(Environment.getExternalStorageDirectory()
                                        + "/familycloud/.tempUploadFile/" + mInfo.getFileName());
                                // Progress of this item alone. It is set on folderItemInfo with
                                // state 8, but unlike doUpload this path posts nothing at this
                                // point.
                                float progress = 100f * ((float) size / (float) mInfo.getTotalLength());
                                HSW100DBTransferUploadManager.this.folderItemInfo = mInfo;
                                HSW100DBTransferUploadManager.this.folderItemInfo.setProgress(progress);
                                HSW100DBTransferUploadManager.this.folderItemInfo.setState(8);
                                if (destFile.exists()) {
                                    destFile.delete();
                                }
                                destFile.getParentFile().mkdirs();
                                //把源文件未上传的部分复制到临时文件
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        RandomAccessFile raf = null;
                                        BufferedOutputStream bos = null;
                                        // Same bounded copy as in doUpload: at most totalLength
                                        // minus size bytes are written, starting at offset size in
                                        // the source.
                                        long newFileSize = mInfo.getTotalLength() - size;
                                        try {
                                            raf = new RandomAccessFile(sourceFile, "r");
                                            bos = new BufferedOutputStream(new FileOutputStream(destFile));
                                            raf.seek(size);
                                            byte[] buffer = new byte[1024];
                                            int len = 0;
                                            while (-1 != (len = raf.read(buffer))) {
                                                if ((newFileSize - len) < 0) {
                                                    bos.write(buffer, 0, (int) newFileSize);
                                                    break;
                                                }
                                                bos.write(buffer, 0, len);
                                                KLog.i("jwz_len", len);
                                                newFileSize = (newFileSize - len);
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            // A failed copy fails the folder, as a failed item
                                            // upload does; nothing is appended on the server.
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    HSApplication.isUploadRunning = false;
                                                    HSApplication.calculateIsTaskRunning();
                                                    // Index reset so that a later run of this folder
                                                    // walks its items from the first; items already at
                                                    // their final path are then skipped.
                                                    currentIndex = 0;
                                                    folderInfo.setState(5);
                                                    HSTransferTaskDao.getInstance().updateTask(folderInfo.getTaskUniqueId(), 5);
                                                    EventMsgBean msg = new EventMsgBean();
                                                    msg.setMsgKey("ERROR_TASK");
                                                    msg.setMsgValue(folderInfo.getTaskUniqueId());
                                                    EventBus.getDefault().post(msg);
                                                    transferLists.remove(folderInfo);
                                                    doUpload();
                                                }
                                            });
                                            return;
                                        } finally {
                                            try {
                                                if (raf != null)
                                                    raf.close();
                                                if (bos != null)
                                                    bos.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        Handler mainHandler = new Handler(Looper.getMainLooper());
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Passing the list size as the length lets
                                                // startFolderUpload tell when the last item has
                                                // finished.
                                                startFolderUpload(transferFolderItemLists, folderInfo, transferFolderItemLists.size(), true, destFile);
                                            }
                                        });

                                    }
                                }).start();
                            } catch (JSONException e) {
                                if (e.toString().contains("FileNotFoundException")) {
                                    KLog.i("续传文件未找到");
                                }

                                e.printStackTrace();
                            }
                        } else {
                            HSW100DBTransferUploadManager.this.offset = 0;
                            startFolderUpload(transferFolderItemLists, folderInfo, transferFolderItemLists.size(), false, null);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        KLog.i("jiangwz断点续传Failure", error_msg.toString());
                        // As in doFolderUpload, only these network messages mark the item's id as
                        // failed. The folder stays queued and no next task starts.
                        if (error_msg.contains("Failed to connect") || error_msg.contains("timeout")
                                || error_msg.contains("No route to host") || error_msg.contains("unexpected end of stream")) {
                            KLog.i("jiangwz查询断点续传失败", "statusCode:" + statusCode + " error_msg: " + error_msg.toString());

                            HSApplication.isUploadRunning = false;
                            HSApplication.calculateIsTaskRunning();
                            HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);
                            mInfo.setState(5);
                            EventMsgBean msg = new EventMsgBean();
                            msg.setMsgKey("ERROR_TASK");
                            msg.setMsgValue(mInfo.getTaskUniqueId());
                            EventBus.getDefault().post(msg);
                        }
                    }
                });
            }
        }
    }


    /**
     * Sends the item at currentIndex. On success it either moves on to the next item through the
     * main looper, or, when the index reaches length, finishes the folder and calls doUpload.
     * Progress is reported for the whole folder, not for the item.
     */
    private void startFolderUpload(final List<TransferInfo> transferFolderItemLists, final TransferInfo folderInfo, final int length, boolean isContinue, File mFile) {
        if (transferFolderItemLists.size() > 0) {
            final TransferInfo mInfo = transferFolderItemLists.get(currentIndex);
            KLog.i("ljhui", "文件夹长度：" + length);
            Map<String, String> params = new HashMap<>();
            File file;
            if (isContinue) {
                params.put("append", "yes");
                file = mFile;
                // In resume mode the sizes of all items before currentIndex are added to the base.
                // Example: items of 10, 20 and 30 MB, resuming the third, add 30 MB.
                for (int i = 0; i < currentIndex; i++) {
                    folderProgressLength += transferFolderItemLists.get(i).getTotalLength();

                }

            } else {
                file = new File(mInfo.getFileSource()); // 上传的文件
            }
            params.put("access_token", mW100AccessToken);
            params.put("action", "upload");
            params.put("path", mInfo.getTargetPath());
            params.put("mtime", mInfo.getModifyDate());
            // The server names this item's partial copy with this suffix, which is what
            // doFolderContinueUpload looks up as the path plus ".temptd_" plus the id.
            params.put("temp_suffix", mInfo.getTaskUniqueId());
            HSOkHttp.getInstance().upload(mContext, mSaveGateway + "/rest/1.0/file", params, file, new JsonResponseHandler() {
                @Override
                public void onProgressWithSpeed(long currentBytes, long totalBytes, long netSpeed) {

                    // Example: items of 10, 20 and 30 MB, 60 MB in all; the third is resumed at an
                    // offset of 10 MB with a base of 30 MB, and 5 MB into the request the folder
                    // reaches 45 MB, that is 75%.
                    long transferred = folderProgressLength + currentBytes + offset;
                    itemLength = totalBytes;
                    info = folderInfo;
                    folderItemInfo = mInfo;
                    info.setState(0);
                    info.setTransferLength(transferred);
                    info.setTotalLength(folderInfo.getTotalLength());
                    info.setNetworkSpeed(netSpeed);
                    info.setFileName(folderInfo.getFileName());
                    float progress = 100f * ((float) transferred / (float) folderInfo.getTotalLength());
                    // With a loopback gateway and natType above 1, progress is posted and the flag
                    // raised as in the else branch, and the value is also logged.
                    if (mSaveGateway.contains("127.0.0.1") && CommApis.natType > 1) {
                        try {
                            Thread.sleep(0);
                            info.setProgress(progress);
                            EventBus.getDefault().post(info);
                            HSApplication.isUploadRunning = true;
                            HSApplication.calculateIsTaskRunning();
                            KLog.i("上传进度：", progress);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        info.setProgress(progress);
                        EventBus.getDefault().post(info);
                        HSApplication.isUploadRunning = true;
                        HSApplication.calculateIsTaskRunning();
                    }
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    // The index moves on before the comparison, so with 3 items the folder
                    // finishes when the third success brings it to 3.
                    currentIndex++;
                    KLog.i("ljhui", "上传索引：" + mInfo.getFileName());
                    folderProgressLength = folderProgressLength + itemLength;
                    if (currentIndex == length) {
                        KLog.i("ljhui", "更新数据库");
                        folderProgressLength = 0l;
                        itemLength = 0l;
                        transferLists.remove(folderInfo);
                        transferFolderItemLists.clear();
                        tempTransferFolderItemList.clear();
                        HSTransferTaskDao.getInstance().updateTask(folderInfo.getTaskUniqueId(), 4, null);
                        HSApplication.isUploadRunning = false;
                        HSApplication.calculateIsTaskRunning();
                        info.setProgress(100);
                        info.setState(4);
                        info.setFinishTime(String.valueOf(System.currentTimeMillis()));
                        info.setFileName(folderInfo.getFileName());
                        EventBus.getDefault().post(info);
                        currentIndex = 0;
                        doUpload();
                    } else {
                        // The next item is posted with isContinue false, so later items in this
                        // run are sent whole without a partial check.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                startFolderUpload(transferFolderItemLists, folderInfo, length, false, null);
                            }
                        });
                    }

                    // The temporary copy written by doFolderContinueUpload has this name. It is
                    // deleted after the next step has been scheduled, and nothing happens if it
                    // does not exist.
                    File tempUploadFile = new File(Environment.getExternalStorageDirectory() + "/familycloud/.tempUploadFile/" + mInfo.getFileName());

                    if (tempUploadFile.exists()) {
                        tempUploadFile.delete();
                    }
                }

                // The failure message picks the outcome. "Socket closed" or "Canceled" drops the
                // folder without writing to the database; a timeout writes state 5 and shows a
                // toast; a lost connection writes state 9 and keeps the folder queued with nothing
                // started; anything else writes state 5. Every branch but the lost connection
                // calls doUpload.
                @Override
                public void onFailure(int statusCode, String error_msg) {
                    HSApplication.isUploadRunning = false;
                    HSApplication.calculateIsTaskRunning();
                    currentIndex = 0;
                    if (error_msg.contains("Socket closed") || error_msg.contains("Canceled")) {
                        transferLists.remove(folderInfo);
                        EventMsgBean msg = new EventMsgBean();
                        msg.setMsgKey("STOP_RUNNING_TASK");
                        msg.setMsgValue(folderInfo.getTaskUniqueId());
                        EventBus.getDefault().post(msg);
                        KLog.i("ljhui", "transferLists:" + transferLists.size());
                        doUpload();
                    } else if (error_msg.contains("timeout")) {
                        folderInfo.setState(5);
                        HSTransferTaskDao.getInstance().updateTask(folderInfo.getTaskUniqueId(), 5);
                        ToastUtil.showShortToast(R.string.network_timeout);
                        EventMsgBean msg = new EventMsgBean();
                        msg.setMsgKey("ERROR_TASK");
                        msg.setMsgValue(folderInfo.getTaskUniqueId());
                        EventBus.getDefault().post(msg);
                        transferLists.remove(folderInfo);
                        doUpload();
                    } else if (error_msg.contains("Failed to connect")
                            || error_msg.contains("Software caused connection abort")
                            || error_msg.contains("No route to host")) {
                        folderInfo.setState(5);
                        HSTransferTaskDao.getInstance().updateTask(folderInfo.getTaskUniqueId(), 9);
                        EventMsgBean msg = new EventMsgBean();
                        msg.setMsgKey("WATING_NETWORK");
                        msg.setMsgValue(folderInfo.getTaskUniqueId());
                        EventBus.getDefault().post(msg);
                    } else {
                        folderInfo.setState(5);
                        HSTransferTaskDao.getInstance().updateTask(folderInfo.getTaskUniqueId(), 5);
                        EventMsgBean msg = new EventMsgBean();
                        msg.setMsgKey("ERROR_TASK");
                        msg.setMsgValue(folderInfo.getTaskUniqueId());
                        EventBus.getDefault().post(msg);
                        transferLists.remove(folderInfo);
                        doUpload();
                    }
                }
            });
        }
    }

    /**
     * Sends one file, either whole or as the tail copied into mFile with append. On success,
     * images go on to thumbnails and other files are written as done before the queue moves on.
     */
    private void startUpload(final TransferInfo mInfo, boolean isContinue, File mFile) {
        Map<String, String> params = new HashMap<>();
        File file;
        if (isContinue) {
            params.put("append", "yes");
            file = mFile;
        } else {
            file = new File(mInfo.getFileSource()); // 上传的文件
        }
        params.put("access_token", mW100AccessToken);
        params.put("action", "upload");
        params.put("path", mInfo.getTargetPath());
        params.put("mtime", mInfo.getModifyDate());
        params.put("temp_suffix", mInfo.getTaskUniqueId());
        HSOkHttp.getInstance().upload(mContext, mSaveGateway + "/rest/1.0/file", params, file, new JsonResponseHandler() {
            @Override
            public void onProgressWithSpeed(long currentBytes, long totalBytes, long netSpeed) {
                info = mInfo;
                info.setState(0);
                // The total includes offset, so a resumed file shows its full size. Example:
                // offset 40 MB with a 60 MB request, 30 MB in, gives 70 of 100 MB, that is 70%.
                info.setTransferLength(offset + currentBytes);
                info.setTotalLength(offset + totalBytes);
                info.setNetworkSpeed(netSpeed);
                info.setFileName(mInfo.getFileName());
                float progress = 100f * ((float) (offset + currentBytes) / (float) (offset + totalBytes));
                if (mSaveGateway.contains("127.0.0.1") && CommApis.natType > 1) {
                    try {
                        Thread.sleep(0);
                        info.setProgress(progress);
                        // Posts stop below 99, so the final values come from onSuccess: 99 with
                        // state 7 for images, or 100 with state 4 for other files.
                        if (progress < 99) {
                            EventBus.getDefault().post(info);
                        }
                        HSApplication.isUploadRunning = true;
                        HSApplication.calculateIsTaskRunning();
                        KLog.i("上传进度：", progress);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    info.setProgress(progress);
                    if (progress < 99) {
                        EventBus.getDefault().post(info);
                    }
                    HSApplication.isUploadRunning = true;
                    HSApplication.calculateIsTaskRunning();
                    KLog.i("上传进度：", progress);
                }
            }

            @Override
            public void onSuccess(int statusCode, final JSONObject response) {
                // The task leaves the queue before any thumbnail work, so each later doUpload call
                // picks the next task.
                transferLists.remove(mInfo);
                KLog.i("jiangwz上传原图statusCode:", statusCode);
                KLog.i("jiangwz上传原图onSuccess", response.toString());
                // For images the task is not written as done yet and isUploadRunning stays true;
                // doUploadThumbnail or the missing-file branch below finishes it.
                if (HSTypeResource.get().isImageFile(mInfo.getFileExtraName())) {
                    info.setProgress(99);
                    info.setState(7);

                    EventBus.getDefault().post(info);
                } else {
                    HSApplication.isUploadRunning = false;
                    HSApplication.calculateIsTaskRunning();
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 4);
                    info.setProgress(100);
                    info.setState(4);
                    info.setFinishTime(String.valueOf(System.currentTimeMillis()));
                    info.setFileName(mInfo.getFileName());
                    EventBus.getDefault().post(info);
                }

                File tempUploadFile = new File(Environment.getExternalStorageDirectory() + "/familycloud/.tempUploadFile/" + mInfo.getFileName());

                if (tempUploadFile.exists()) {
                    tempUploadFile.delete();
                }


                // Both thumbnails are made on a background thread with CompressUtil, the big one
                // with 800 and 100 and the small one with 300 and 30, and are saved into the two
                // directories. The upload step then returns to the main looper.
                if (HSTypeResource.get().isImageFile(mInfo.getFileExtraName())) {

                    KLog.i("jiangwz", mInfo.getFileExtraName());
                    final String path = mInfo.getFileSource();
                    final String name = mInfo.getFileName();
                    final String bigThumbnailsPath = BIG_THUMBNIALS_PATH + name;
                    final String smallThumbnailsPath = SMALL_THUMBNIALS_PATH + name;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            PictureUtils.saveImageToSD(CompressUtil.process(path, 800, 100), BIG_THUMBNIALS_PATH, name);
                            final File bigFile = new File(bigThumbnailsPath);
                            PictureUtils.saveImageToSD(CompressUtil.process(path, 300, 30), SMALL_THUMBNIALS_PATH, name);
                            final File smallFile = new File(smallThumbnailsPath);
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    if (bigFile.exists() && smallFile.exists()) {
                                        KLog.i("压缩图片存在:", bigFile.exists() + "||||" + smallFile.exists());
                                        // Both thumbnails are sent at once; only the big one's
                                        // callback finishes the task and moves the queue on.
                                        doUploadThumbnail(bigFile, true, mInfo);
                                        doUploadThumbnail(smallFile, false, mInfo);
                                    } else {
                                        KLog.i("压缩图片不存在:", bigFile.exists() + "||||" + smallFile.exists());
                                        HSApplication.isUploadRunning = false;
                                        HSApplication.calculateIsTaskRunning();
                                        HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 4);
                                        info.setProgress(100);
                                        info.setState(4);
                                        info.setFinishTime(String.valueOf(System.currentTimeMillis()));
                                        info.setFileName(mInfo.getFileName());
                                        EventBus.getDefault().post(info);
                                        doUpload();
                                    }
                                }
                            });
                        }
                    }).start();

                } else {
                    if (HSTypeResource.get().isVideoFile(mInfo.getFileExtraName())) {
                        if (VideoThumbnailUtil.isDeviceHasVideoThumbnailInterface()) {
                            // For videos the queue moves on first, while the thumbnail is made on
                            // VideoThumbnailUtil's executor and uploaded afterwards without
                            // affecting task state.
                            doUpload();
                            final String videoFilePath = mInfo.getFileSource();
                            final Handler mainHandler = new Handler(Looper.getMainLooper());
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    KLog.i("zyqtn", "videoFilePath : " + videoFilePath);
                                    final File thumbnailFile = VideoThumbnailUtil.getThumbnail(mContext, videoFilePath);
                                    if (null != thumbnailFile){
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                String uploadPath;
                                                try {
                                                    // The thumbnail goes to the path in the upload
                                                    // reply; without one it falls back to the task's
                                                    // target path.
                                                    uploadPath = response.getString("path");
                                                } catch (JSONException e) {
                                                    uploadPath = mInfo.getTargetPath();
                                                    e.printStackTrace();
                                                }
                                                VideoThumbnailUtil.uploadVideoThumbnail(mContext, thumbnailFile, uploadPath);
                                            }
                                        });
                                    }
                                }
                            };
                            VideoThumbnailUtil.execute(runnable);

                        }else{
                            doUpload();
                        }
                    } else {
                        doUpload();
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.i("jiangwz上传原图失败", "statusCode:" + statusCode + " error_msg: " + error_msg.toString());
                HSApplication.isUploadRunning = false;
                HSApplication.calculateIsTaskRunning();
                // Same grouping of failure messages as in startFolderUpload. A cancel or a failure
                // ends the task and calls doUpload. A lost connection writes state 9 and keeps the
                // task at the head until a later doUpload call.
                if (error_msg.contains("Socket closed") || error_msg.contains("Canceled")) {
                    transferLists.remove(mInfo);
                    EventMsgBean msg = new EventMsgBean();
                    msg.setMsgKey("STOP_RUNNING_TASK");
                    msg.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(msg);
                    doUpload();
                } else if (error_msg.contains("timeout")) {
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);
                    mInfo.setState(5);
                    ToastUtil.showShortToast(R.string.network_timeout);
                    EventMsgBean msg = new EventMsgBean();
                    msg.setMsgKey("ERROR_TASK");
                    msg.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(msg);
                    transferLists.remove(mInfo);
                    doUpload();
                } else if (error_msg.contains("Failed to connect")
                        || error_msg.contains("Software caused connection abort")
                        || error_msg.contains("No route to host")) {
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 9);
                    mInfo.setState(5);
                    EventMsgBean msg = new EventMsgBean();
                    msg.setMsgKey("WATING_NETWORK");
                    msg.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(msg);
                } else {
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);
                    mInfo.setState(5);
                    EventMsgBean msg = new EventMsgBean();
                    msg.setMsgKey("ERROR_TASK");
                    msg.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(msg);
                    transferLists.remove(mInfo);
                    doUpload();
                }

            }
        });
    }

    /**
     * Only removes the task from the queue; it does not cancel any request or write to the
     * database.
     */
    public void pauseWaitingTask(TransferInfo info) {
        transferLists.remove(info);
    }

    /**
     * Clears the running flag and cancels HSOkHttp's requests. If the failure message then
     * contains "Socket closed" or "Canceled", onFailure drops the head and starts the next task.
     */
    public void pauseRunningTask() {
        HSApplication.isUploadRunning = false;
        HSApplication.calculateIsTaskRunning();
        HSOkHttp.getInstance().cancel();
    }

    /**
     * Only cancels the requests; the running flag and the queue are left to the failure callbacks.
     */
    public void pauseAllTask() {
        HSOkHttp.getInstance().cancel();
    }

    /**
     * Restarts the queue from its current head.
     */
    public void startAllTask() {
        doUpload();
    }

    public void deleteWaitingTask(TransferInfo info) {
        transferLists.remove(info);
    }

    /**
     * The task leaves the queue before the cancel, so the failure callback's own remove finds
     * nothing to take out.
     */
    public void deleteRunningTask(TransferInfo info) {
        transferLists.remove(info);
        HSOkHttp.getInstance().cancel();
    }

    /**
     * Uploads one thumbnail through the 1.1 file endpoint, with quality "1" for the big file and
     * "3" for the small one. Only the big one's reply, success or failure, writes the task as
     * done, posts state 4 and may start the next task.
     */
    private void doUploadThumbnail(File file, final boolean isBigQuality, final TransferInfo transferInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "upload_thumbnail");
        params.put("access_token", mW100AccessToken);
        if (isBigQuality) {
            params.put("quality", "1");
        } else {
            params.put("quality", "3");
        }
        params.put("path", transferInfo.getTargetPath());
        HSOkHttp.getInstance().upload(mContext, mSaveGateway + "/rest/1.1/file", params, file, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i("jiangwz-success", isBigQuality + "--- " + response.toString());
                if (isBigQuality) {
                    HSApplication.isUploadRunning = false;
                    HSApplication.calculateIsTaskRunning();
                    HSTransferTaskDao.getInstance().updateTask(transferInfo.getTaskUniqueId(), 4);

                    info.setProgress(100);
                    info.setState(4);
                    info.setFinishTime(String.valueOf(System.currentTimeMillis()));
                    info.setFileName(transferInfo.getFileName());
                    EventBus.getDefault().post(info);
                    // The next task starts only if its id differs from taskUniqueId. Example:
                    // image "100" done, head now "200", so doUpload runs and taskUniqueId becomes
                    // "200"; a head that doUpload already stored is not started twice.
                    if (transferLists != null && transferLists.size() > 0 && !transferLists.get(0).getTaskUniqueId().equals(taskUniqueId)) {
                        doUpload();
                        taskUniqueId = transferLists.get(0).getTaskUniqueId();
                    }
                }


            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.i("jiangwz-fail", isBigQuality + error_msg);
                // A failed big thumbnail still counts the image as uploaded: state 4 is written,
                // and doUpload runs without the id check used on success.
                if (isBigQuality) {
                    HSApplication.isUploadRunning = false;
                    HSApplication.calculateIsTaskRunning();
                    HSTransferTaskDao.getInstance().updateTask(transferInfo.getTaskUniqueId(), 4);
                    info.setProgress(100);
                    info.setState(4);
                    info.setFinishTime(String.valueOf(System.currentTimeMillis()));
                    info.setFileName(transferInfo.getFileName());
                    EventBus.getDefault().post(info);
                    doUpload();
                }
            }
        });
    }
}
