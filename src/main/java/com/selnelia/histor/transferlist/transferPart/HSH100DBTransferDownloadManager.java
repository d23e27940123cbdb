/*
 * Runs a queue of downloads from the storage device to local storage, one task at a time. saveData
 * and addTask put tasks into a static queue shared by all instances and then reach doDownload,
 * which takes the head task. A file goes straight to startDownload. A folder is counted with
 * count_dir and listed recursively with get_list, and its files are then downloaded one by one
 * through downloadFolder and startDownloadFolder. Each download writes to a dot-prefixed temporary
 * file beside its target, resumes from that file's length when it exists, and is renamed into
 * place when it ends. HSApplication.isDownloadRunning marks an active task, paths that end or fail
 * a task clear it and usually start the next one, and progress and errors reach the UI as EventBus
 * posts and the task tables through the DAOs.
 */
package com.selnelia.histor.transferlist.transferPart;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.EventMsgBean;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.w100.HSListBean;
import com.selnelia.histor.constants.Constants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.logger.XLog;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSLongConnectOKHttp;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.DownloadResponseHandler;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.network.response.ResponseHandler;
import com.selnelia.histor.transferlist.transfer.TransferInfo;
import com.selnelia.histor.transferlist.transferPart.db.HSTransferFolderItemTaskDao;
import com.selnelia.histor.transferlist.transferPart.db.HSTransferInfo;
import com.selnelia.histor.transferlist.transferPart.db.HSTransferTaskDao;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okio.Buffer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HSH100DBTransferDownloadManager {

    /**
     * Static, so every instance reads and changes the same queue. Index 0 is the task that is
     * running or next to run. setInitState empties it, and setDownloadTransferList replaces it.
     */
    private static List<TransferInfo> transferInfoList = new ArrayList<>();
    /**
     * isContinue and offset describe the download in progress. isContinue tells whether a
     * temporary file was found to resume from, and offset holds that file's length in bytes, which
     * is sent as the offset parameter and added to the callback's byte counts.
     */
    public boolean isContinue;
    public long offset;
    /**
     * Last task object posted on EventBus. The progress callbacks point it at the running task,
     * and downloadFolder points it at the folder task it completes.
     */
    TransferInfo info = new HSTransferInfo();
    boolean isToastShow = false;
    Timer mTimer = null;
    /**
     * Sum of the sizes of the non-folder items passed to saveData, compared with free external
     * storage. It is only ever added to, so it grows across calls on the same instance.
     */
    private long totalSize;
    private long speed;
    /**
     * Files of the current folder that are still to download. The listing fills it, and each item
     * is removed as it finishes. It stays null until the first folder is counted.
     */
    private List<TransferInfo> fileDirTransferInfoList;
    /**
     * Subdirectories found while listing the current folder, across all levels. Its size is
     * matched against dir_count, and it also sets how many listings must end before onFinish
     * starts the folder.
     */
    private List<TransferInfo> dirTransferInfoList = new ArrayList<>();
    /**
     * True while the current folder is being listed; listedDirs counts its directory listings that
     * have ended.
     */
    private boolean isListing = false;
    private int listedDirs;
    /**
     * Token and gateway are reloaded from ToolUtils and HSDeviceManager at each entry point.
     * startDownload uses the values that doDownload loaded just before calling it.
     */
    private String mH100AccessToken;
    private String mSaveGateway;
    /**
     * Bytes of the current folder's files that have already finished, so the folder's progress
     * carries on from one file to the next. It is reset to 0 when the listing completes.
     */
    private long transferredlength;
    private static int fromWhat = 0;// 0:其他  1:暂停  2:删除
    /**
     * curStartSize and curEndSize feed the speed figure computed by the two timer tasks at the end
     * of the class.
     */
    private long curStartSize = 0;
    private long curEndSize = 0;

    /**
     * Empties the shared queue, clears the device-change and running flags, then has HSApplication
     * recompute its overall running state.
     */
    public static void setInitState() {
        transferInfoList.clear();
        HSApplication.isChangeDevice = false;
        HSApplication.isDownloadRunning = false;
        HSApplication.calculateIsTaskRunning();
    }

    /**
     * 设置传输队列
     *
     * @param list
     */
    public void setDownloadTransferList(List<TransferInfo> list) {
        // The passed list object itself becomes the queue shared by all instances, so later
        // changes made through either reference are seen by both.
        transferInfoList = list;
    }

    /**
     * Turns selected device items into queued download tasks. Each task gets a unique id, a target
     * path in savePath, the URL-encoded device path as its source and state 3. It is added to the
     * shared queue, and all tasks are saved to the task table in one insert. Downloading starts
     * only if free external storage covers the files' total and nothing else is running.
     */
    public void saveData(final Context Ctx, List<HSFileItemForOperation> fileItemList, String savePath) {
        String tmpSavePath = savePath;
        List<TransferInfo> saveToDBList = new ArrayList<>();
        // Only the external storage root gets a trailing slash. Other save paths are joined to
        // file names as given, so they must already end with a separator: a root R becomes R/, and
        // a file a.jpg then targets R/a.jpg.
        if (tmpSavePath.equals(Environment.getExternalStorageDirectory() + "")) {
            tmpSavePath += "/";
        }
        XLog.e("xfer_task", HSApplication.isDownloadRunning + "保存数据" + fileItemList.size(), "路径" + savePath);
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // Without a gateway or token, nothing is queued or saved.
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
            return;
        }
        for (int i = 0; i < fileItemList.size(); i++) {
            TransferInfo mTransferInfoToStartDownload = new TransferInfo();
            HSFileItem fileItem = fileItemList.get(i).getFileItem();
            //文件名异常崩溃
            if (fileItem == null || fileItem.getFileName() == null) {
                continue;
            }
            String l_filePath = fileItem.getFilePath();
            String encodedPath = null;
            // The device path is stored URL-encoded. It is appended to request URLs as it is, and
            // startDownload's onFinish decodes it to recover the name. If encoding throws, the
            // source stays null.
            try {
                encodedPath = URLEncoder.encode(l_filePath, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String dstFileName = FileUtil.createNewFileName(tmpSavePath, fileItem.getFileName());
            // Ids are the current System.nanoTime in microseconds, as text. They key the task
            // table rows and the EventBus messages.
            mTransferInfoToStartDownload.setTaskUniqueId(System.nanoTime() / 1000 + "");
            mTransferInfoToStartDownload.setTargetFolder(tmpSavePath);
            mTransferInfoToStartDownload.setFileName(dstFileName);
            mTransferInfoToStartDownload.setFileSource(encodedPath);
            mTransferInfoToStartDownload.setTargetPath(tmpSavePath + dstFileName);
            mTransferInfoToStartDownload.setItemType(0);
            // State 3 is also the value addTask writes when it puts tasks back on the queue.
            mTransferInfoToStartDownload.setState(3);
            // The source device is recorded as h90 only for that device; every other device is
            // recorded as h100.
            if (HSApplication.CURRENT_DEVICE == R.string.device_h100) {
                mTransferInfoToStartDownload.setFromDev("h100");
            } else if (HSApplication.CURRENT_DEVICE == R.string.device_h90) {
                mTransferInfoToStartDownload.setFromDev("h90");
            } else {
                mTransferInfoToStartDownload.setFromDev("h100");
            }
            // The two album id blocks end the same way: the item's album id, or an empty string
            // when it is null or empty. startDownload appends it to the URL only when it is
            // non-empty.
            if (fileItem.getAlbumId() != null) {
                if (!fileItem.getAlbumId().equals("")) {
                    mTransferInfoToStartDownload.setAlbumId(fileItem.getAlbumId());
                }
            }
            mTransferInfoToStartDownload.setToDev("local");
            mTransferInfoToStartDownload.setTotalLength(fileItem.getFileSize());
            mTransferInfoToStartDownload.setFolderName(fileItem.getFileName());
            mTransferInfoToStartDownload.setModifyDate(fileItem.getModifyDate() / 1000 + "");
            mTransferInfoToStartDownload.setFileExtraName(fileItem.getExtraName());
            if (!TextUtils.isEmpty(fileItem.getAlbumId())) {
                mTransferInfoToStartDownload.setAlbumId(fileItem.getAlbumId());
            } else {
                mTransferInfoToStartDownload.setAlbumId("");
            }

            // Folder sizes are not known here and come later from count_dir, so only files add to
            // totalSize. Folders get the extra name folder, which the remote check in doDownload
            // reads.
            if (!fileItem.isDirectory()) {
                totalSize += fileItem.getFileSize();
                mTransferInfoToStartDownload.setFileType(TransferInfo.TASK_FILE);
            } else {
                mTransferInfoToStartDownload.setFileType(TransferInfo.TASK_FOLDER);
                mTransferInfoToStartDownload.setFileExtraName("folder");
            }

            transferInfoList.add(mTransferInfoToStartDownload);
            saveToDBList.add(mTransferInfoToStartDownload);
        }

        // Tasks are saved even when the space check below fails, so they remain in the queue and
        // the table without starting.
        if (saveToDBList.size() > 0) {
            saveToDB(saveToDBList);
        }
        // Free space is measured on external storage as a whole, not on savePath's own volume,
        // against every file size added to totalSize so far.
        if (FileUtil.getSdAvailableSize(Environment.getExternalStorageDirectory().getPath()) < totalSize) {
            new CustomDialog.Builder(Ctx).setTitle(Ctx.getString(R.string.copy_fail_no_free))
                    .setPositiveButton(Ctx.getString(R.string.confirm), new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            }).create().show();
        } else {
            // If a download is already running, the new tasks wait in the queue and are reached by
            // the doDownload call made when the running task ends.
            if (transferInfoList.size() > 0 && !HSApplication.isDownloadRunning) {
                XLog.e("xfer_task", HSApplication.isDownloadRunning + "doDownload" + transferInfoList.size(), "路径" + savePath);
                doDownload();
            }
        }

    }

    /**
     * First step for a folder task. It resets the per-folder lists and the listing counter, then
     * asks the device through count_dir for the folder's subdirectory count, file count and total
     * size. With those counts it either completes an empty folder through downloadFolder or starts
     * the recursive listing in getFileList.
     */
    private void getFileInfo(final TransferInfo mTransferInfo) {
        // Fresh list objects for each folder keep item lists from an earlier folder out of this
        // one.
        fileDirTransferInfoList = new ArrayList<>();
        dirTransferInfoList = new ArrayList<>();
        isListing = true;
        listedDirs = 0;
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
            return;
        }
        Map<String, String> lastParams = new HashMap<>();

        lastParams.put("access_token", mH100AccessToken);
        lastParams.put("action", "count_dir");
        lastParams.put("path", mTransferInfo.getFileSource());
        KLog.i("xferlog", mTransferInfo.getFileSource());
        XLog.e("xfer_task", HSApplication.isDownloadRunning, "文件夹信息获取" + mTransferInfo.getTargetPath(), mTransferInfo.getFileSource());
        HSOkHttp.getInstance().get("download_tag", mSaveGateway + "/rest/1.0/file", lastParams, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i("xferlogDownload", response.toString());
                try {
                    // A FILE_NOT_EXIST code fails the folder task with error tag -399. The task is
                    // dropped from the queue head, the running flag is cleared, and the next task
                    // starts on the main thread.
                    if (response.has("code")) {
                        if (response.getInt("code") == Constants.FILE_NOT_EXIST) {
                            EventMsgBean eventMsgBean = new EventMsgBean();
                            int errorTag = -399;
                            HSTransferTaskDao.getInstance().updateTaskErrorTag(mTransferInfo.getTaskUniqueId(), 5, errorTag);
                            eventMsgBean.setErrorTag(errorTag);
                            eventMsgBean.setMsgKey("ERROR_TASK");
                            eventMsgBean.setMsgValue(mTransferInfo.getTaskUniqueId());
                            if (transferInfoList.size() > 0)
                                transferInfoList.remove(0);
                            HSApplication.isDownloadRunning = false;
                            HSApplication.calculateIsTaskRunning();
                            EventBus.getDefault().post(eventMsgBean);
                            // Posting to the main looper runs doDownload after this callback
                            // returns, on the main thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    doDownload();
                                }
                            });
                            return;
                        }
                    }
                    // A response that lacks any of the three counts returns here without further
                    // action.
                    if (!response.has("dir_count") || !response.has("file_count") || !response.has("total_size")) {
                        return;
                    }
                    int dirCount = (int) response.get("dir_count");
                    int fileCount = (int) response.get("file_count");
                    // Expected plain files are file_count minus dir_count. For example, file_count
                    // 12 and dir_count 3 expect 9 files and 3 directories, which getFileList
                    // compares with what it collects.
                    int dirItemCount = fileCount - dirCount;
                    // total_size is stored as the folder's total length and becomes the
                    // denominator of the folder's progress through folderTotalLength.
                    long totalSize = Long.parseLong(response.get("total_size").toString());
                    HSTransferTaskDao.getInstance().updateFolderTotalLength(mTransferInfo.getTaskUniqueId(), totalSize);
                    KLog.i("xferlogDownload", dirCount + "___" + fileCount + "___" + dirItemCount + "___" + totalSize);
                    // With no files, fileDirTransferInfoList stays empty, so downloadFolder takes
                    // its no-files branch and marks the folder finished at once.
                    if (fileCount == 0) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                downloadFolder();
                            }
                        });
                    } else {
                        getFileList(mTransferInfo, dirCount, dirItemCount, totalSize, mTransferInfo.getTaskUniqueId());
                        XLog.e("xfer_task", HSApplication.isDownloadRunning, "循环获取子文件夹信息" + mTransferInfo.getTargetPath(), mTransferInfo.getFileSource());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                // A failed count_dir fails the head task with error tag -401, but only while the
                // queue still holds a task. The running flag is then cleared and the next task is
                // started on the main thread.
                if (transferInfoList.size() > 0) {
                    EventMsgBean eventMsgBean = new EventMsgBean();
                    int errorTag = -401;
                    HSTransferTaskDao.getInstance().updateTaskErrorTag(mTransferInfo.getTaskUniqueId(), 5, errorTag);
                    eventMsgBean.setErrorTag(errorTag);
                    eventMsgBean.setMsgKey("ERROR_TASK");
                    eventMsgBean.setMsgValue(mTransferInfo.getTaskUniqueId());
                    transferInfoList.remove(0);
                    HSApplication.isDownloadRunning = false;
                    HSApplication.calculateIsTaskRunning();
                    EventBus.getDefault().post(eventMsgBean);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            doDownload();
                        }
                    });
                }


            }

        });
    }

    /**
     * Lists one directory by streaming get_list over a long connection, and calls itself, posted
     * to the main thread, for each subdirectory it finds, passing the same counts and folder id.
     * Files go to fileDirTransferInfoList; directories go to dirTransferInfoList and are created
     * locally. folderName carries the folder task's id. The listing ends either when both lists
     * reach the count_dir counts, which cancels the connection, or in onFinish once all listings
     * have ended.
     */
    private void getFileList(final TransferInfo mTransferInfo, final int dirCount, final int dirItemCount, final long totalSize, final String folderName) {
        // Each listing gets its own parser, so chunks from concurrent subdirectory listings are
        // not fed into one parser.
        final HSDirParseJsonManager mParseJsonManager = new HSDirParseJsonManager();
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
            return;
        }
        // The path is already URL-encoded, and child paths are built by appending / and an encoded
        // name, so the query stays encoded at every level.
        String url = mSaveGateway + "/rest/1.0/file?access_token=" + mH100AccessToken + "&action=get_list&path=" + mTransferInfo.getFileSource();
        HSLongConnectOKHttp.getInstance().load(null, url, new ResponseHandler() {
            @Override
            public void onFinish() {
                KLog.i("xferlog", "finish");
                // Once the listings of the folder and of every subdirectory found have ended
                // without the counts below matching (an entry skipped, or the folder changed after
                // count_dir), the folder starts with what was listed.
                if (isListing && ++listedDirs == dirTransferInfoList.size() + 1) {
                    isListing = false;
                    new HSTransferFolderItemTaskDao().insertAll(fileDirTransferInfoList);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            transferredlength = 0;
                            downloadFolder();
                        }
                    });
                }
            }

            @Override
            public void onProgress(Buffer buffer) {
                if (buffer != null && buffer.size() > 0) {
                    // ISO-8859-1 maps each byte to one char, so reading a chunk never fails on a
                    // multi-byte character cut at the chunk boundary.
                    String data = buffer.readString(Charset.forName("iso-8859-1"));
                    KLog.i("xferlog", data);
                    List<HSListBean> listBeans = mParseJsonManager.appendString(data);
                    if (listBeans != null && listBeans.size() > 0) {
                        KLog.i("xferlog", "listBeans: " + listBeans.size());
                        for (HSListBean listBean : listBeans) {
                            // Entries that are empty, . or .., or contain a separator are skipped,
                            // so each child's target path stays one level inside this folder. A
                            // skipped entry keeps the lists below the counts, which leaves
                            // completion to onFinish.
                            if (!isSingleNameComponent(listBean.getName())) {
                                KLog.i("xferlog", "skip entry: " + listBean.getName());
                                continue;
                            }
                            // This local shadows the info field. Each entry gets its own id, the
                            // folder task's id as folderName, and the folder's total size for
                            // progress.
                            TransferInfo info = new HSTransferInfo();
                            info.setTaskUniqueId(System.nanoTime() / 1000 + "");
                            info.setFileName(listBean.getName());
                            info.setModifyDate(String.valueOf(listBean.getMtime()));
                            String encName = listBean.getName();
                            try {
                                encName = URLEncoder.encode(listBean.getName(), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // Source joins the parent's encoded path and the encoded name, while
                            // the target joins the parent's local path and the plain name. For
                            // example, parent target L/Photos and entry a.jpg give target
                            // L/Photos/a.jpg and target folder L/Photos/.
                            info.setFileSource(mTransferInfo.getFileSource() + "/" + encName);
                            info.setTargetPath(mTransferInfo.getTargetPath() + "/" + listBean.getName());
                            // The target folder ends with / because startDownloadFolder builds the
                            // temporary name as target folder plus a dot plus the name.
                            info.setTargetFolder(mTransferInfo.getTargetPath() + "/");
                            info.setFolderName(folderName);
                            info.setFolderTotalLength(totalSize);
                            // A directory is created locally at once and listed in a later
                            // main-thread turn. Its entry in dirTransferInfoList also raises the
                            // number of listings onFinish waits for.
                            if (listBean.getIsdir() == 1) {
                                dirTransferInfoList.add(info);
                                KLog.i("xferlog", info.getTargetPath());
                                createFolder(info.getTargetPath());
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        getFileList(info, dirCount, dirItemCount, totalSize, folderName);
                                    }
                                });
                            } else {
                                fileDirTransferInfoList.add(info);
                            }
                        }
                        KLog.i("xferlog", "fileDirTransferInfoList: " + fileDirTransferInfoList.size());
                        KLog.i("xferlog", "dirTransferInfoList: " + dirTransferInfoList.size());

                        // Counts are compared after every chunk, across all levels. Once both
                        // match, isListing is cleared before the cancel, so onFinish and onFailure
                        // of the cancelled listings take no action. The files are saved as folder
                        // items, and the first one starts.
                        if (fileDirTransferInfoList.size() == dirItemCount && dirTransferInfoList.size() == dirCount) {
                            isListing = false;
                            HSLongConnectOKHttp.getInstance().cancel();
                            new HSTransferFolderItemTaskDao().insertAll(fileDirTransferInfoList);
                            KLog.i("xferlog", "startDownload : " + fileDirTransferInfoList.size());
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    transferredlength = 0;
                                    downloadFolder();
                                }
                            });
                        }
                    }

                }

            }

            @Override
            public void onFailure(String error_msg) {
                KLog.i("xferlog", error_msg);
                // A failed listing fails the folder task as a failed count_dir does. The cancel
                // that follows a complete listing is no failure.
                if (isListing) {
                    // Clearing isListing here keeps the other listings of the same folder from
                    // failing it a second time or from starting it in onFinish.
                    isListing = false;
                    HSApplication.isDownloadRunning = false;
                    HSApplication.calculateIsTaskRunning();
                    EventMsgBean eventMsgBean = new EventMsgBean();
                    int errorTag = -401;
                    HSTransferTaskDao.getInstance().updateTaskErrorTag(folderName, 5, errorTag);
                    eventMsgBean.setErrorTag(errorTag);
                    eventMsgBean.setMsgKey("ERROR_TASK");
                    eventMsgBean.setMsgValue(folderName);
                    if (transferInfoList.size() > 0)
                        transferInfoList.remove(0);
                    EventBus.getDefault().post(eventMsgBean);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            doDownload();
                        }
                    });
                }
            }
        });
    }

    /**
     * True only for a plain name: a.jpg passes, while empty text, ., .., sub/a.jpg and any name
     * holding the platform separator fail.
     */
    private static boolean isSingleNameComponent(String name) {
        return !TextUtils.isEmpty(name) && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0;
    }

    /**
     * 在下载之前判断本地目标路径下是不是已有文件夹，没有需要在本地创建对应的文件夹
     *
     * @param path
     * @return
     */
    private boolean createFolder(String path) {
        File folderFile = new File(path);
        if (folderFile.exists()) {
            KLog.i("xferlog", "创建目录" + path + "失败，目标目录已经存在");
            return false;
        }
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }

        if (folderFile.mkdirs()) {
            KLog.i("xferlog", "创建目录" + path + "成功！");
            return true;
        } else {
            KLog.i("xferlog", "创建目录" + path + "失败！");
            return false;
        }

    }

    /**
     * Puts existing tasks back on the queue and writes state 3 for each one in the task table;
     * unlike saveData, it inserts no rows. If nothing is running, doDownload is posted to the main
     * thread.
     */
    public void addTask(final Context Ctx, List<TransferInfo> infos) {
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
            return;
        }
        for (int k = 0; k < infos.size(); k++) {
            transferInfoList.add(infos.get(k));
            HSTransferTaskDao.getInstance().updateTask(infos.get(k).getTaskUniqueId(), 3);
        }
        if (!HSApplication.isDownloadRunning) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    doDownload();
                }
            });
        }

    }

    /**
     * Inserts all given tasks in one DAO call. The parameter shadows the static queue of the same
     * name.
     */
    public void saveToDB(List<TransferInfo> transferInfoList) {
        HSTransferTaskDao.getInstance().insertAll(transferInfoList);
    }

    /**
     * Starts the head of the queue when nothing is running. Because tasks that end call it again,
     * it is the loop that drains the queue one task at a time.
     */
    public void doDownload() {
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        SharedPreferencesUtil.getInstance().isH100WifiUploadAndDownload();
        // An empty queue returns here, so the chain of doDownload calls stops once all tasks are
        // done.
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken) || transferInfoList.isEmpty()) {
            return;
        }
        // While a task runs, calls return here, which keeps a second download from starting
        // alongside it.
        if (HSApplication.isDownloadRunning) {
            return;
        }
        // On a remote connection with VIP status 0, folder tasks are refused with error tag -9102,
        // and files larger than ToolUtils.REMOTE_RESTRICTION with -9101. In both cases the task is
        // marked state 5 in memory and in the table, but it stays at the head and nothing is
        // started.
        if (ToolUtils.isUsingRemote() && HSApplication.getVipInfo() != null && HSApplication.getVipInfo().getVipStatus() == 0) {
            TransferInfo transferInfo = transferInfoList.get(0);
            if (transferInfo.getFileExtraName() != null && transferInfo.getFileExtraName().equals("folder")) {
                HSTransferTaskDao.getInstance().updateTaskErrorTag(transferInfo.getTaskUniqueId(), 5, -9102);
                transferInfo.setState(5);
                EventMsgBean eventMsgBean = new EventMsgBean();
                eventMsgBean.setMsgKey("ERROR_TASK");
                eventMsgBean.setErrorTag(-9102);
                eventMsgBean.setMsgValue(transferInfo.getTaskUniqueId());
                EventBus.getDefault().post(eventMsgBean);
                return;
            }
            if (transferInfo.getTotalLength() > ToolUtils.REMOTE_RESTRICTION) {
                HSTransferTaskDao.getInstance().updateTaskErrorTag(transferInfo.getTaskUniqueId(), 5, -9101);
                transferInfo.setState(5);
                EventMsgBean eventMsgBean = new EventMsgBean();
                eventMsgBean.setMsgKey("ERROR_TASK");
                eventMsgBean.setMsgValue(transferInfo.getTaskUniqueId());
                eventMsgBean.setErrorTag(-9101);
                EventBus.getDefault().post(eventMsgBean);
                return;
            }
        }
        // Anything not TASK_FILE is treated as a folder. The local directory is created first,
        // then the folder's counts are requested from the device. The running flag is set while
        // the folder is counted and listed, so a task added meanwhile waits behind it.
        if (!TransferInfo.TASK_FILE.equals(transferInfoList.get(0).getFileType())) {
            XLog.e("xfer_task", HSApplication.isDownloadRunning, "文件夹的下载" + transferInfoList.get(0));
            //文件夹
            HSApplication.isDownloadRunning = true;
            HSApplication.calculateIsTaskRunning();
            createFolder(transferInfoList.get(0).getTargetPath());
            getFileInfo(transferInfoList.get(0));
            return;
        }

        XLog.e("xfer_task", HSApplication.isDownloadRunning, "文件的下载" + transferInfoList.get(0));
        //文件
        startDownload(transferInfoList.get(0));

    }

    //文件过多循环此方法下载文件
    private void downloadFolder() {
        if (fileDirTransferInfoList != null && fileDirTransferInfoList.size() > 0) {
            startDownloadFolder(fileDirTransferInfoList.get(0));
            XLog.e("xfer_task", HSApplication.isDownloadRunning, "文件夹下载开始" + fileDirTransferInfoList.size(), fileDirTransferInfoList.get(0).getFileSource());
            return;
        }
        if (transferInfoList.size() == 0) {
            return;
        }
        XLog.e("xfer_task", HSApplication.isDownloadRunning, "文件夹中无文件，继续下一个" + fileDirTransferInfoList.size(), transferInfoList.get(0).getFileSource());
        info = transferInfoList.get(0);
        info.setState(4);
        info.setFinishTime(System.currentTimeMillis() + "");
        info.setProgress(100);
        // The folder's id is set to state 4 in both the item table and the task table.
        new HSTransferFolderItemTaskDao().updateTask(info.getTaskUniqueId(), 4);
        HSTransferTaskDao.getInstance().updateTask(info.getTaskUniqueId(), 4);
        EventBus.getDefault().post(info);
        transferInfoList.remove(0);
        HSApplication.isDownloadRunning = false;
        HSApplication.calculateIsTaskRunning();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                doDownload();
            }
        });
    }

    /**
     * Downloads one file of a folder task into a temporary file and reports progress against the
     * whole folder's size and id, so the UI sees a single folder task. On finish it moves to the
     * next item through downloadFolder or completes the folder. Failures are sorted by message
     * text as in startDownload, but some branches report by the folder's id.
     */
    private void startDownloadFolder(final TransferInfo mTransferInfo) {
        HSApplication.isDownloadRunning = true;
        HSApplication.calculateIsTaskRunning();

        String fileName = mTransferInfo.getFileName();
        // An empty name falls back to the text after the last dot of the source path; for example,
        // source dir/clip.mp4 gives mp4.
        if (fileName.isEmpty()) {
            fileName = mTransferInfo.getFileSource().substring(mTransferInfo.getFileSource().lastIndexOf(".") + 1);
        }
        String tmpSaveFolder = mTransferInfo.getTargetFolder();
        // The temporary file is the target folder plus a dot and the name, for example
        // L/Photos/.a.jpg for L/Photos/a.jpg. Whether it exists decides whether to resume.
        String absName = tmpSaveFolder + "." + fileName;
        File absFile = new File(absName);

        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
            HSApplication.isDownloadRunning = false;
            HSApplication.calculateIsTaskRunning();
            return;
        }
        // Captured before the download starts, because the progress callback replaces the item's
        // id with the folder's, and onFinish needs the item's own id for the item table.
        final String itemTaskId = mTransferInfo.getTaskUniqueId();

        final String fileUrl;
        // A leftover temporary file means resume: its length becomes the offset the device is
        // asked to start from.
        if (absFile.exists()) {//续传
            XLog.e("xfer_task", HSApplication.isDownloadRunning, "续下载开始" + mTransferInfo.getTargetPath(), "&offset=" + offset);
            isContinue = true;
            offset = absFile.length();
            fileUrl = mSaveGateway + "/rest/1.0/file?access_token="
                    + mH100AccessToken + "&action=download&path=" + mTransferInfo.getFileSource() + "&offset=" + offset;
        } else {//不续传
            XLog.e("xfer_task", HSApplication.isDownloadRunning, "直接下载开始" + mTransferInfo.getTargetPath(), "&offset=" + offset);
            isContinue = false;
            offset = 0;
            fileUrl = mSaveGateway + "/rest/1.0/file?access_token="
                    + mH100AccessToken + "&action=download&path=" + mTransferInfo.getFileSource() + "&offset=" + offset;
        }
        // The token is masked in the logged URL.
        KLog.i("xferlog", "url:" + fileUrl.replace(mH100AccessToken, "***"));
        TaskStatusConnect.INSTANCE.taskUploadChange(TaskStatusConnect.TASKS_STATUS.RUNNING);
        HSOkHttp.getInstance().download("download_tag", fileUrl, tmpSaveFolder, "." + fileName, new DownloadResponseHandler() {

            @Override
            public void onProgressWithSpeed(long currentBytes, long totalBytes, long networkSpeed) {
                // info becomes the item itself, and its id is then set to the folder's id, so
                // every progress post updates the folder task's row.
                info = mTransferInfo;

                info.setTaskUniqueId(info.getFolderName());
                // Progress counts the finished items' bytes, the resume offset and the bytes
                // received so far, over the folder total. For example, total 1000, 400 finished,
                // offset 0 and 100 received give 50. Exactly 100 is held at 99, so only completion
                // reports 100.
                if (isContinue) {
                    info.setTransferLength(offset + currentBytes + transferredlength);
                    info.setTotalLength(mTransferInfo.getFolderTotalLength());
                    info.setNetworkSpeed(networkSpeed);
                    float progress = (float) (currentBytes + offset + transferredlength) / mTransferInfo.getFolderTotalLength() * 100;
                    if (progress == 100) {
                        progress = 99;
                    }
                    info.setProgress(progress);
                } else {
                    // Without a resume, the offset term is dropped and the rest of the calculation
                    // is the same.
                    info.setTransferLength(currentBytes + transferredlength);
                    info.setNetworkSpeed(networkSpeed);
                    info.setTotalLength(mTransferInfo.getFolderTotalLength());
                    float progress = (float) (currentBytes + transferredlength) / mTransferInfo.getFolderTotalLength() * 100;
                    if (progress == 100) {
                        progress = 99;
                    }
                    info.setProgress(progress);
                }

                if (info.getProgress() < 100 && info.getProgress() > 99) {
                    XLog.e("xfer_task", HSApplication.isDownloadRunning, "下载最后阶段" + mTransferInfo.getTargetPath(), mTransferInfo.getTransferLength() + "/" + mTransferInfo.getTotalLength());
                }

                EventBus.getDefault().post(info);

                HSApplication.isDownloadRunning = true;
                HSApplication.calculateIsTaskRunning();

            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {
            }

            @Override
            public void onFinish(File downloadedFile) {
                // The temporary file is renamed to the item's target path, and its length is added
                // to transferredlength so the next item's progress starts from the folder's bytes
                // so far. The item is marked state 4 in the item table by its captured id.
                HSApplication.isDownloadRunning = false;
                HSApplication.calculateIsTaskRunning();
                XLog.e("xfer_task", HSApplication.isDownloadRunning, "下载完成" + mTransferInfo.getTargetPath(), "文件大小" + downloadedFile.length());
                File targetFile = new File(mTransferInfo.getTargetPath());
                downloadedFile.renameTo(targetFile);
                transferredlength += targetFile.length();
                new HSTransferFolderItemTaskDao().updateTask(itemTaskId, 4);
                info.setState(4);
                info.setFinishTime(System.currentTimeMillis() + "");
                //用于文件下完成更新数据库使用
                info.setTaskUniqueId(mTransferInfo.getFolderName());
                FileUtil.updateGallery(targetFile.getAbsolutePath());
                fileDirTransferInfoList.remove(mTransferInfo);
                // When the last item is done, the folder row gets state 4 and progress 100, and
                // the folder task leaves the queue head. The post carries that task's file name,
                // and doDownload is called directly. Otherwise, downloadFolder starts the next
                // item.
                if (fileDirTransferInfoList == null || fileDirTransferInfoList.size() == 0) {
                    info.setProgress(100);
                    HSTransferTaskDao.getInstance().updateTask(info.getTaskUniqueId(), 4);
                    if (transferInfoList.size() != 0) {
                        info.setFileName(transferInfoList.get(0).getFileName());
                        transferInfoList.remove(0);
                    }
                    EventBus.getDefault().post(info);
                    doDownload();
                } else {
                    downloadFolder();
                }
            }

            @Override
            public void onFailure(String error_msg) {
                XLog.e("xfer_task", HSApplication.isDownloadRunning, "文件下载失败" + mTransferInfo.getTargetPath(), "error_msg" + error_msg);
                HSApplication.isDownloadRunning = false;
                HSApplication.calculateIsTaskRunning();
                // Device errors are matched by exact message text. File not exist fails the task
                // with error tag -399 and outstorage permission with -404; each branch removes the
                // head and posts doDownload.
                if (error_msg.equals("file not exist -2009")) {
                    HSTransferTaskDao.getInstance().updateTaskErrorTag(mTransferInfo.getTaskUniqueId(), 5, -399);
                    EventMsgBean eventMsgBean = new EventMsgBean();
                    eventMsgBean.setMsgKey("ERROR_TASK");
                    eventMsgBean.setMsgValue(mTransferInfo.getTaskUniqueId());
                    transferInfoList.remove(0);
                    eventMsgBean.setErrorTag(-399);
                    EventBus.getDefault().post(eventMsgBean);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            doDownload();
                        }
                    });
                } else if (error_msg.equals("outstorage_primission -1118")) {
                    HSTransferTaskDao.getInstance().updateTaskErrorTag(mTransferInfo.getTaskUniqueId(), 5, -404);
                    EventMsgBean eventMsgBean = new EventMsgBean();
                    eventMsgBean.setMsgKey("ERROR_TASK");
                    eventMsgBean.setMsgValue(mTransferInfo.getTaskUniqueId());
                    transferInfoList.remove(0);
                    eventMsgBean.setErrorTag(-404);
                    EventBus.getDefault().post(eventMsgBean);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            doDownload();
                        }
                    });
                } else if (error_msg.contains("Socket closed") || error_msg.contains("recvfrom failed")) {
                    HSTransferTaskDao.getInstance().updateTask(mTransferInfo.getTaskUniqueId(), 2);
                    if (transferInfoList != null && transferInfoList.size() > 0)
                        transferInfoList.remove(0);
                    EventMsgBean eventMsgBean = new EventMsgBean();
                    eventMsgBean.setMsgKey("STOP_RUNNING_TASK");
                    eventMsgBean.setMsgValue(mTransferInfo.getTaskUniqueId());
                    EventBus.getDefault().post(eventMsgBean);
                    KLog.i("xferdbg", "error_msg: " + error_msg);
                    if (!HSApplication.isChangeDevice) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                doDownload();
                            }
                        });
                    }
                    HSApplication.isChangeDevice = false;
                } else if (error_msg.contains("connection abort")) {
                    HSTransferTaskDao.getInstance().updateTask(mTransferInfo.getTaskUniqueId(), 9);
                    EventMsgBean eventMsgBean = new EventMsgBean();
                    eventMsgBean.setMsgKey("WATING_NETWORK");
                    eventMsgBean.setMsgValue(mTransferInfo.getTaskUniqueId());
                    EventBus.getDefault().post(eventMsgBean);
                } else if (error_msg.contains("timeout") || error_msg.contains("Failed to connect")) {
                    // The folder task is failed by its own id (folderName): before the first
                    // progress tick the item still carries its own id.
                    HSTransferTaskDao.getInstance().updateTaskErrorTag(mTransferInfo.getFolderName(), 5, -401);
                    EventMsgBean eventMsgBean = new EventMsgBean();
                    eventMsgBean.setMsgKey("ERROR_TASK");
                    eventMsgBean.setErrorTag(-401);
                    eventMsgBean.setMsgValue(mTransferInfo.getFolderName());
                    EventBus.getDefault().post(eventMsgBean);
                    transferInfoList.remove(0);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            doDownload();
                        }
                    });

                } else {
                    // For any other error the folder task is marked failed (state 5) by its own id,
                    // as on a timeout, and leaves the queue, and the next task starts.
                    HSTransferTaskDao.getInstance().updateTask(mTransferInfo.getFolderName(), 5);
                    EventMsgBean eventMsgBean = new EventMsgBean();
                    eventMsgBean.setMsgKey("ERROR_TASK");
                    eventMsgBean.setMsgValue(mTransferInfo.getFolderName());
                    EventBus.getDefault().post(eventMsgBean);
                    XLog.e("xfer_task", HSApplication.isDownloadRunning, "文件下载失败其他异常" + mTransferInfo.getTargetPath(), "error_msg" + error_msg);
                    transferInfoList.remove(0);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            doDownload();
                        }
                    });
                }
                // fromWhat is reset after a failure, whichever branch ran.
                fromWhat = 0;

            }
        });
    }

    /**
     * Downloads a single-file task into a dot-prefixed temporary file in its target folder,
     * resuming from that file's length when it exists. It relies on mSaveGateway and
     * mH100AccessToken as loaded by doDownload. On finish the file is renamed into place and its
     * length is checked against the task table before the task is completed or failed. Failures
     * are sorted by message text, and most paths remove the task and start the next one.
     */
    private void startDownload(final TransferInfo mTransferInfo) {
        HSApplication.isDownloadRunning = true;
        HSApplication.calculateIsTaskRunning();

        String fileName = mTransferInfo.getFileName();
        String tmpSaveFolder = mTransferInfo.getTargetFolder();
        String absName = tmpSaveFolder + "." + fileName;
        File absFile = new File(absName);

        final String fileUrl;
        if (absFile.exists()) {//续传
            XLog.e("xfer_task", HSApplication.isDownloadRunning, "续传" + mTransferInfo.getTargetPath());
            isContinue = true;
            offset = absFile.length();
            fileUrl = mSaveGateway + "/rest/1.0/file?access_token="
                    + mH100AccessToken + "&action=download&path=" + mTransferInfo.getFileSource() + "&offset=" + offset;
        } else {//不续传
            XLog.e("xfer_task", HSApplication.isDownloadRunning, "非续传" + mTransferInfo.getTargetPath());
            isContinue = false;
            offset = 0;
            fileUrl = mSaveGateway + "/rest/1.0/file?access_token="
                    + mH100AccessToken + "&action=download&path=" + mTransferInfo.getFileSource() + "&offset=" + offset;
        }

        // The album id is added only when it is non-empty.
        String newUrl = fileUrl;
        if (mTransferInfo.getAlbumId() != null) {
            if (!mTransferInfo.getAlbumId().equals("")) {
                newUrl += "&album_id=" + mTransferInfo.getAlbumId();
            }
        }
        TaskStatusConnect.INSTANCE.taskUploadChange(TaskStatusConnect.TASKS_STATUS.RUNNING);
        HSOkHttp.getInstance().download("download_tag", newUrl, tmpSaveFolder, "." + fileName, new DownloadResponseHandler() {

            @Override
            public void onProgressWithSpeed(long currentBytes, long totalBytes, long networkSpeed) {
                info = mTransferInfo;
                // On resume, totalBytes is treated as the remaining length, so offset is added to
                // both sides. For example, offset 300 with 350 of 700 received gives 650 of 1000,
                // progress 65. Without resume, progress is currentBytes over totalBytes. Exactly
                // 100 is reported as 99 until onFinish sets 100.
                if (isContinue) {
                    info.setTransferLength(offset + currentBytes);
                    info.setFileName(mTransferInfo.getFileName());
                    info.setTotalLength(offset + totalBytes);
                    info.setNetworkSpeed(networkSpeed);
                    float progress = (float) (currentBytes + offset) / (totalBytes + offset) * 100;
                    KLog.i("xferdbg", currentBytes + "/" + totalBytes + "=" + progress);
                    if (progress == 100) {
                        progress = 99;
                    }
                    info.setProgress(progress);
                } else {
                    info.setTransferLength(currentBytes);
                    info.setFileName(mTransferInfo.getFileName());
                    info.setNetworkSpeed(networkSpeed);
                    info.setTotalLength(totalBytes);
                    float progress = (float) currentBytes / totalBytes * 100;
                    KLog.i("xferdbg", currentBytes + "/" + totalBytes + "=" + progress);
                    if (progress == 100) {
                        progress = 99;
                    }
                    info.setProgress(progress);
                }

                if (info.getProgress() < 100 && info.getProgress() > 99) {
                    XLog.e("xfer_task", HSApplication.isDownloadRunning, "下载最后阶段" + mTransferInfo.getTargetPath(), mTransferInfo.getTransferLength() + "/" + mTransferInfo.getTotalLength());
                }

                EventBus.getDefault().post(info);

                HSApplication.isDownloadRunning = true;
                HSApplication.calculateIsTaskRunning();

            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {
            }

            @Override
            public void onFinish(File downloadedFile) {
                XLog.e("xfer_task", HSApplication.isDownloadRunning, "下载完成" + mTransferInfo.getTargetPath(), downloadedFile.length());
                HSApplication.isDownloadRunning = false;
                HSApplication.calculateIsTaskRunning();
                KLog.i("xferdbg", "finish");
                File targetFile = new File(mTransferInfo.getTargetPath());
                // If a file already sits at the target path, a new name is made from the last
                // segment of the decoded device path through createNewFileName. For example,
                // %2Fpics%2Fa.jpg decodes to /pics/a.jpg and gives a.jpg. The task's name and path
                // are updated in memory and in the table, and the temporary file is renamed to the
                // new name.
                if (targetFile.exists()) {
                    String decodeSource = URLDecoder.decode(mTransferInfo.getFileSource());
                    String decodeName = decodeSource.substring(decodeSource.lastIndexOf("/") + 1);
                    String tempName = FileUtil.createNewFileName(mTransferInfo.getTargetFolder(), decodeName);
                    mTransferInfo.setFileName(tempName);
                    mTransferInfo.setTargetPath(mTransferInfo.getTargetFolder() + tempName);
                    targetFile = new File(mTransferInfo.getTargetFolder(), tempName);
                    downloadedFile.renameTo(targetFile);
                    HSTransferTaskDao.getInstance().updateTaskPath(mTransferInfo.getTaskUniqueId(), mTransferInfo.getFileName(), mTransferInfo.getTargetPath());
                } else {
                    downloadedFile.renameTo(targetFile);
                }

                // The download fails only when the length stored in the task table differs from
                // both the reported transferred length and the file on disk. In that case error
                // tag -273 is set, the file is deleted and the task is removed before doDownload
                // runs.
                long tasktotalLength = HSTransferTaskDao.getInstance().queryTaskTotalLength(mTransferInfo.getTaskUniqueId());
                if (tasktotalLength != info.getTransferLength() && tasktotalLength != targetFile.length()) {
                    HSTransferTaskDao.getInstance().updateTaskErrorTag(mTransferInfo.getTaskUniqueId(), 5, -273);
                    EventMsgBean eventMsgBean = new EventMsgBean();
                    eventMsgBean.setMsgKey("ERROR_TASK");
                    eventMsgBean.setMsgValue(mTransferInfo.getTaskUniqueId());
                    eventMsgBean.setErrorTag(-273);
                    EventBus.getDefault().post(eventMsgBean);
                    transferInfoList.remove(mTransferInfo);
                    try {
                        targetFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    doDownload();
                } else {
                    // On success, the task is written as state 4, the final name, path, id and
                    // finish time are posted with progress 100, and the file is passed to
                    // FileUtil.updateGallery.
                    HSTransferTaskDao.getInstance().updateTask(mTransferInfo.getTaskUniqueId(), 4);
                    info.setFileName(mTransferInfo.getFileName());
                    info.setState(4);
                    info.setTargetPath(mTransferInfo.getTargetPath());
                    info.setFileName(mTransferInfo.getFileName());
                    info.setTaskUniqueId(mTransferInfo.getTaskUniqueId());
                    info.setFinishTime(System.currentTimeMillis() + "");
                    info.setProgress(100);
                    EventBus.getDefault().post(info);
                    FileUtil.updateGallery(targetFile.getAbsolutePath());
                    transferInfoList.remove(mTransferInfo);
                    doDownload();
                }

            }

            @Override
            public void onFailure(String error_msg) {
                XLog.e("xfer_task", HSApplication.isDownloadRunning, "下载失败" + mTransferInfo.getTargetPath(), error_msg);
                HSApplication.isDownloadRunning = false;
                // With an empty queue, the failure is not recorded; only the running flag has been
                // cleared.
                if (transferInfoList.size() == 0) {
                    return;
                }
                // Same message matching as for folder items. Here the task is removed as an object
                // in every branch except file not exist, which removes the head. The branches
                // other than file not exist also recompute HSApplication's running state.
                if (error_msg.equals("file not exist -2009")) {
                    HSTransferTaskDao.getInstance().updateTaskErrorTag(mTransferInfo.getTaskUniqueId(), 5, -399);
                    EventMsgBean eventMsgBean = new EventMsgBean();
                    eventMsgBean.setMsgKey("ERROR_TASK");
                    eventMsgBean.setMsgValue(mTransferInfo.getTaskUniqueId());
                    transferInfoList.remove(0);
                    eventMsgBean.setErrorTag(-399);
                    EventBus.getDefault().post(eventMsgBean);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            doDownload();
                        }
                    });
                } else if (error_msg.equals("outstorage_primission -1118")) {
                    transferInfoList.remove(mTransferInfo);
                    HSTransferTaskDao.getInstance().updateTaskErrorTag(mTransferInfo.getTaskUniqueId(), 5, -404);
                    EventMsgBean eventMsgBean = new EventMsgBean();
                    eventMsgBean.setMsgKey("ERROR_TASK");
                    eventMsgBean.setMsgValue(mTransferInfo.getTaskUniqueId());
                    eventMsgBean.setErrorTag(-404);
                    EventBus.getDefault().post(eventMsgBean);
                    HSApplication.calculateIsTaskRunning();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            doDownload();
                        }
                    });
                } else if (error_msg.contains("Socket closed") || error_msg.contains("recvfrom failed")) {
                    transferInfoList.remove(mTransferInfo);
                    KLog.i("xferdbg", error_msg);
                    HSTransferTaskDao.getInstance().updateTask(mTransferInfo.getTaskUniqueId(), 2);
                    EventMsgBean eventMsgBean = new EventMsgBean();
                    eventMsgBean.setMsgKey("STOP_RUNNING_TASK");
                    eventMsgBean.setMsgValue(mTransferInfo.getTaskUniqueId());
                    EventBus.getDefault().post(eventMsgBean);
                    HSApplication.calculateIsTaskRunning();
                    KLog.i("xferdbg", "error_msg: " + error_msg);
                    if (!HSApplication.isChangeDevice) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                doDownload();
                            }
                        });
                    }
                    HSApplication.isChangeDevice = false;
                } else if (error_msg.contains("connection abort")) {
                    HSTransferTaskDao.getInstance().updateTask(mTransferInfo.getTaskUniqueId(), 9);
                    EventMsgBean eventMsgBean = new EventMsgBean();
                    eventMsgBean.setMsgKey("WATING_NETWORK");
                    eventMsgBean.setMsgValue(mTransferInfo.getTaskUniqueId());
                    EventBus.getDefault().post(eventMsgBean);
                    HSApplication.calculateIsTaskRunning();
                } else if (error_msg.contains("timeout") || error_msg.contains("Failed to connect")) {
                    HSTransferTaskDao.getInstance().updateTaskErrorTag(mTransferInfo.getTaskUniqueId(), 5, -401);
                    EventMsgBean eventMsgBean = new EventMsgBean();
                    eventMsgBean.setMsgKey("ERROR_TASK");
                    eventMsgBean.setMsgValue(mTransferInfo.getTaskUniqueId());
                    eventMsgBean.setErrorTag(-401);
                    EventBus.getDefault().post(eventMsgBean);
                    HSApplication.calculateIsTaskRunning();
                    transferInfoList.remove(mTransferInfo);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            doDownload();
                        }
                    });
                } else {
                    XLog.e("xfer_task", HSApplication.isDownloadRunning, "下载失败原因其他" + mTransferInfo.getTargetPath(), error_msg);
                    HSTransferTaskDao.getInstance().updateTask(mTransferInfo.getTaskUniqueId(), 5);
                    transferInfoList.remove(mTransferInfo);
                    EventMsgBean eventMsgBean = new EventMsgBean();
                    eventMsgBean.setMsgKey("ERROR_TASK");
                    eventMsgBean.setMsgValue(mTransferInfo.getTaskUniqueId());
                    EventBus.getDefault().post(eventMsgBean);
                    HSApplication.calculateIsTaskRunning();
                    KLog.i("xferdbg", "error_msg: " + error_msg);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            doDownload();
                        }
                    });
                }
            }
        });
    }

    /**
     * Marks a queued task state 2 and drops it from the queue; it does not touch a running
     * download.
     */
    public void pauseWaitingTask(TransferInfo info) {
        HSTransferTaskDao.getInstance().updateTask(info.getTaskUniqueId(), 2);
        transferInfoList.remove(info);
    }

    /**
     * Records a pause in fromWhat and cancels the current download through HSOkHttp.
     */
    public void pauseRunningTask() {
        fromWhat = 1;
        HSOkHttp.getInstance().cancelDownload();
    }

    /**
     * Cancels only the running download; queued tasks stay in the queue.
     */
    public void pauseAllTask() {
        HSOkHttp.getInstance().cancelDownload();
    }

    public void startAllTask() {

    }

    /**
     * Removes the task from the queue only; its row in the task table is left as it is.
     */
    public void deleteWaitingTask(TransferInfo info) {
        transferInfoList.remove(info);
    }

    /**
     * Records a delete in fromWhat, cancels the running download and deletes its temporary file,
     * whose name is built the same way as in startDownload.
     */
    public void deleteRunningTask(TransferInfo info) {
        fromWhat = 2;
        HSOkHttp.getInstance().cancelDownload();
        String fileName = info.getFileName();
        String tmpSaveFolder = info.getTargetFolder();
        String absName = tmpSaveFolder + "." + fileName;
        File absFile = new File(absName);
        if (absFile.exists()) {
            absFile.delete();
        }
    }

    /**
     * Size of the shared queue, counting a running head task.
     */
    public static int getTaskListCount() {
        return transferInfoList.size();
    }

    /**
     * Turns the bytes counted since its previous run into a speed of (curEndSize minus
     * curStartSize) divided by 10; for example, 50000 bytes gives 5000. It then moves the start
     * mark up to the end mark.
     */
    class MyTask extends TimerTask {

        @Override
        public void run() {
            speed = (curEndSize - curStartSize) / 10;
            curStartSize = curEndSize;
            KLog.i("downloadSpeed", speed);
        }

    }

    /**
     * Same calculation as MyTask. Cancelling it also cancels mTimer, which must be assigned first,
     * since it starts out null.
     */
    TimerTask downloadTimerTask = new TimerTask() {
        @Override
        public void run() {
            speed = (curEndSize - curStartSize) / 10;
            curStartSize = curEndSize;
            KLog.i("downloadSpeed", speed);
        }

        @Override
        public boolean cancel() {
            mTimer.cancel();
            return super.cancel();
        }
    };
}
