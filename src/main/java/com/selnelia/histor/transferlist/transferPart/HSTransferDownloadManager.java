/*
 * Runs a one-at-a-time download queue from the gateway's REST file API to local storage. saveData
 * and addTask append TransferInfo tasks to the static transferInfoList and call doDownload, which
 * only works on the head: a file goes straight to startDownload, while a folder is sized with
 * count_dir in getFileInfo, listed recursively over a streamed get_list in getFileList, and its
 * files are then fetched one by one through downloadFolder and startDownloadFolder. Finish and
 * failure callbacks store a state code through the task DAOs, post an EventBus event, and in most
 * cases remove the head and call doDownload again, which is how the queue advances.
 * HSApplication.isDownloadRunning is set and cleared along this chain and decides whether newly
 * added tasks start the queue. Fields such as offset, isContinue, transferredlength and the folder
 * lists describe the single running download and are overwritten by each new one.
 */
package com.selnelia.histor.transferlist.transferPart;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.EventMsgBean;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.w100.HSListBean;
import com.selnelia.histor.filesmodel.HSApplication;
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
import com.selnelia.histor.utils.StringUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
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

//下载
public class HSTransferDownloadManager {
    //下载队列
    private static List<TransferInfo> transferInfoList = new ArrayList<>();

    /**
     * Collects the tasks built by saveData so they can be written to the DB with one insertAll.
     */
    private List<TransferInfo> tempTransferInfoList = new ArrayList<>();
    /**
     * The task last reported on EventBus; progress callbacks point it at the item in progress, and
     * completion paths update and post it.
     */
    TransferInfo info = new HSTransferInfo();
    /**
     * Written only by the timer task below.
     */
    private long speed;
    /**
     * Bytes of the current folder's items that have finished; each progress tick adds it so folder
     * progress counts earlier items, and it is reset to 0 before a folder's items start.
     */
    private long transferredlength;
    /**
     * Length of the local target file when the running download started; it is sent as the offset
     * query parameter and added back into progress, and each start sets it afresh for both file
     * and folder-item downloads.
     */
    public long offset;
    /**
     * True when the target file already existed, which selects the resume branch of the progress
     * math.
     */
    public boolean isContinue;
    /**
     * Read from SharedPreferences; several methods reload them when either is empty.
     */
    private String mW100AccessToken;
    private String mSaveGateway;
    /**
     * Sum of the plain-file sizes from saveData, compared with free storage space.
     */
    private long totalSize;

    /**
     * Pending file items of the folder at the queue head; downloadFolder takes index 0 and
     * finished items are removed, so an empty list means the folder is complete.
     */
    private List<TransferInfo> fileDirTransferInfoList;
    /**
     * Subfolders found while listing the current folder; its size plus one is the number of ended
     * listings onFinish waits for.
     */
    private List<TransferInfo> dirTransferInfoList = new ArrayList<>();
    /**
     * Byte counters the speed timer compares between runs.
     */
    private long curStartSize = 0;
    private long curEndSize = 0;
    boolean isToastShow = false;
    /**
     * onFinish and onFailure of the listing act only while this is set; the count match clears it
     * as well, so the folder is completed or failed once.
     */
    private boolean isListing = false;
    // Directory listings of the current folder that have ended.
    private int listedDirs;

    //计算网络加载速率
    Timer mTimer = null;
    /**
     * Each run turns the bytes counted since the previous run into speed, for example curStartSize
     * 2,000 and curEndSize 7,000 give (7,000 - 2,000) / 10 = 500, and the start moves to 7,000 for
     * the next run.
     */
    TimerTask downloadTimerTask = new TimerTask(){
        public void run() {
            speed = (curEndSize - curStartSize)/10;
            curStartSize = curEndSize;
            KLog.i("downloadSpeed", speed);
        }

        // Cancelling this task cancels the whole mTimer as well, dropping anything else scheduled
        // on it.
        @Override
        public boolean cancel() {
            mTimer.cancel();
            return super.cancel();
        }
    };

    /**
     * Keeps the caller's list itself, not a copy, so both sides see later additions and removals;
     * the queue is static, so every instance of this class works on the same one.
     */
    public void setDownloadTransferList(List<TransferInfo> downloadTransferInfoList){
        transferInfoList = downloadTransferInfoList;
    }

    //创建下载任务
    public void saveData(final Context mContext, List<HSFileItemForOperation> mFileItemsList, String mPath){
        // Targets are built as mCurrentPath + fileName with nothing in between, so only the
        // storage root, whose path has no trailing slash, gets one added here; any other mPath is
        // used exactly as passed.
        String mCurrentPath = mPath.equals(Environment.getExternalStorageDirectory()+"") ? mPath+"/" : mPath;
        mW100AccessToken = SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
        mSaveGateway = SharedPreferencesUtil.getParam(mContext, "saveGateway", "");


        // Without a gateway URL and a token no task is created, stored or started.
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mW100AccessToken)){
            return;
        }

        // Entries whose getFileItem returns null are skipped entirely.
        for (int i = 0; i < mFileItemsList.size(); i++) {
            TransferInfo mInfo = new TransferInfo();
            HSFileItem fileItem = mFileItemsList.get(i).getFileItem();
            if (fileItem != null) {
                String filePath = fileItem.getFilePath();
                String encodePath = null;
                try {
                    // URLEncoder turns / into %2F and spaces into +, so the whole remote path
                    // travels as one query value; UTF-8 is a charset every Java platform supports,
                    // so the catch is not reached in practice.
                    encodePath = URLEncoder.encode(filePath, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                //检测目标文件路径是否重名，若重名则更新文件名重新添加任务
                String fileName = FileUtil.createNewFileName(mCurrentPath, toLocalName(fileItem.getFileName()));
                //以纳秒时间作为任务Id
                mInfo.setTaskUniqueId(System.nanoTime()/1000+"");
                mInfo.setTargetFolder(mCurrentPath);
                mInfo.setFileName(fileName);
                mInfo.setFileSource(encodePath);
                // The local target uses the possibly renamed name, while folderName keeps the
                // server's original name.
                mInfo.setTargetPath(mCurrentPath + fileName);
                mInfo.setItemType(0);
                // New tasks start in state 3, the same code addTask writes for queued tasks.
                mInfo.setState(3);
                mInfo.setFromDev(mContext.getString(R.string.w100));
                mInfo.setToDev(mContext.getString(R.string.local));
                // For a folder this is the listed size; its stored total is replaced later by
                // total_size from count_dir.
                mInfo.setTotalLength(fileItem.getFileSize());
                mInfo.setFolderName(fileItem.getFileName());
                // Only plain files count toward totalSize, since a folder's content size is known
                // only once count_dir answers.
                if (!fileItem.isDirectory()){
                    totalSize += fileItem.getFileSize();
                    mInfo.setFileType(TransferInfo.TASK_FILE);
                }else{
                    mInfo.setFileType(TransferInfo.TASK_FOLDER);
                }

                // Each task goes both into the shared queue and into the batch stored below.
                transferInfoList.add(mInfo);
                tempTransferInfoList.add(mInfo);
            }
        }

        // Tasks are stored and queued before the space check, so they persist even when the check
        // below fails.
        if(tempTransferInfoList.size()>0){
            saveToDB(tempTransferInfoList);
        }

        //判断手机空间是否足够
        if (FileUtil.getSdAvailableSize(Environment.getExternalStorageDirectory().getPath()) < totalSize) {
            // Not enough space: only this dialog appears; the tasks just added stay in the queue
            // and DB without a download being started here.
            new CustomDialog.Builder(mContext)
                    .setTitle(mContext.getString(R.string.copy_fail_no_free))
                    .setPositiveButton(mContext.getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
        }else if (transferInfoList.size()>0){
            // When a download is already running, its chain reaches the new tasks by calling
            // doDownload after its head task ends.
            if (!HSApplication.getInstance().isDownloadRunning){
                doDownload();
            }
        }else{
            // Reached only when the queue is empty, for example when every selected entry had no
            // file item.
            ToastUtil.showShortToast(mContext.getString(R.string.w100_no_folder_download));
        }

    }

    /**
     * Starts a folder task: it resets the per-folder lists and listing counters, asks count_dir
     * for the folder's directory count, entry count and byte total, stores the total on the folder
     * row, and then either completes an empty folder through downloadFolder or lists it through
     * getFileList.
     */
    private void getFileInfo(final TransferInfo mInfo){
        fileDirTransferInfoList = new ArrayList<>();
        dirTransferInfoList = new ArrayList<>();
        isListing = true;
        listedDirs = 0;

        if (mW100AccessToken.isEmpty() || mSaveGateway.isEmpty()) {
            mW100AccessToken = SharedPreferencesUtil.getParam(HSApplication.getInstance().getApplicationContext(), "w100AccessToken", "");
            mSaveGateway = SharedPreferencesUtil.getParam(HSApplication.getInstance().getApplicationContext(), "saveGateway", "");
        }

        Map<String, String> param = new HashMap<>();
        param.put("access_token", mW100AccessToken);
        param.put("action", "count_dir");
        // The source is already URL-encoded by saveData and goes into the parameter map unchanged.
        param.put("path", mInfo.getFileSource());

        KLog.i("jwz", mInfo.getFileSource());

        HSOkHttp.getInstance().get(mSaveGateway + "/rest/1.0/file", param, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i("jwzDownload", response.toString());
                try {
                    // Without all three keys nothing further happens for this response: no listing
                    // starts and the head task stays where it is.
                    if (response.has("dir_count") && response.has("file_count") && response.has("total_size")){
                        // dir_count and file_count are cast straight to int, so they must arrive
                        // as JSON integers; total_size goes through toString and Long.parseLong,
                        // so a number or a numeric string both work.
                        final int dirCount = (int)response.get("dir_count");
                        final int fileTotalCount = (int)response.get("file_count");

                        // file_count includes subdirectories, for example file_count 12 and
                        // dir_count 2 give 10 plain files, the count getFileList waits for.
                        final int fileCount = fileTotalCount - dirCount;
                        final long totalFileSize = Long.parseLong(response.get("total_size").toString());
                        // Folder progress later divides by this same total, which every listed
                        // item carries as folderTotalLength.
                        HSTransferTaskDao.getInstance().updateFolderTotalLength(mInfo.getTaskUniqueId(), totalFileSize);
                        KLog.i("jwzDownload", dirCount + "___" + fileTotalCount + "___" + fileCount + "___" + totalFileSize);

                        // No entries at all: downloadFolder finds fileDirTransferInfoList empty
                        // and completes the folder task at once; it is posted so it runs after
                        // this callback returns.
                        if (fileTotalCount == 0){
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    downloadFolder();
                                }

                            };
                            mainHandler.post(myRunnable);
                        }else{
                            // The folder task's own id is passed down so every listed item records
                            // which folder it belongs to.
                            getFileList(mInfo, dirCount, fileCount, totalFileSize, mInfo.getTaskUniqueId());
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, final String error_msg) {
                // A failure marks the folder task errored, drops it from the head and starts the
                // next task.
                KLog.i("jwzDownload", error_msg.toString());
                failHeadFolder(mInfo.getTaskUniqueId());

            }
        });
    }

    /**
     * Lists one directory over a streamed long connection and turns each entry into a child task;
     * subdirectories are created locally and listed by a posted recursive call that fills the same
     * shared lists, while files wait in fileDirTransferInfoList for downloadFolder. dirCount,
     * fileCount, totalFileSize and folderId pass through the recursion unchanged, so the
     * completion checks compare totals for the whole folder tree.
     */
    private void getFileList(final TransferInfo mTransferInfo, final int dirCount, final int fileCount, final long totalFileSize, final String folderId){
        // One parser per listing call, so chunks of different directories' responses are buffered
        // apart.
        final HSDirParseJsonManager parseJsonManager = new HSDirParseJsonManager();

        mW100AccessToken = SharedPreferencesUtil.getParam(HSApplication.getInstance().getApplicationContext(), "w100AccessToken", "");
        mSaveGateway = SharedPreferencesUtil.getParam(HSApplication.getInstance().getApplicationContext(), "saveGateway", "");

        // The source is appended as already encoded, and child sources extend it, so each level
        // stays encoded.
        final String url = mSaveGateway + "/rest/1.0/file?access_token=" + mW100AccessToken + "&action=get_list&path=" + mTransferInfo.getFileSource();
        HSLongConnectOKHttp.getInstance().load(null, url, new ResponseHandler() {
            @Override
            public void onFinish() {

                KLog.i("jwz", "finish");
                // Once the listings of the folder and of every subdirectory found have ended
                // without the counts below matching (the folder changed after count_dir), the
                // folder starts with what was listed.
                if (isListing && ++listedDirs == dirTransferInfoList.size() + 1){
                    isListing = false;
                    // This fallback stores whatever files were listed, even when fewer than
                    // fileCount arrived.
                    new HSTransferFolderItemTaskDao().insertAll(fileDirTransferInfoList);
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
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
                    //buffer数据可根据自己的需求转化为byte[]
                    String result = buffer.readString(Charset.forName("iso-8859-1"));
                    KLog.i("jwz", result);

                    // Only a non-null, non-empty result is turned into tasks.
                    List<HSListBean> listBeans = parseJsonManager.appendString(result);
                    if(listBeans!=null && listBeans.size()>0){
                        KLog.i("jwz", "listBeans: " + listBeans.size());
                        for (HSListBean bean : listBeans) {
                            final TransferInfo info = new HSTransferInfo();
                            // toLocalName makes the server name safe for the local path, while the
                            // unchanged name is what gets encoded into the source below.
                            String localName = toLocalName(bean.getName());
                            info.setTaskUniqueId(System.nanoTime()/1000+"");
                            info.setFileName(localName);
                            info.setModifyDate(String.valueOf(bean.getMtime()));
                            // Child sources are the parent's source plus "/" plus the URL-encoded
                            // server name.
                            info.setFileSource(mTransferInfo.getFileSource() + "/" + StringUtil.urlEncode(bean.getName()));
                            info.setTargetPath(mTransferInfo.getTargetPath() + "/" + localName);
                            // The parent's target path with a trailing /, the directory
                            // startDownloadFolder hands to the download call.
                            info.setTargetFolder(mTransferInfo.getTargetPath() + "/");
                            // folderName holds the folder task's id here, not a name;
                            // startDownloadFolder reports progress and failures under it.
                            info.setFolderName(folderId);
                            // Every item carries the folder's byte total so progress can be
                            // computed for the folder as a whole.
                            info.setFolderTotalLength(totalFileSize);

                            // Subdirectories count against dirCount, are created on disk before
                            // any file in them is fetched, and are listed in turn from a posted
                            // call, so that listing starts after this chunk is handled.
                            if (bean.getIsdir() == 1) {
                                dirTransferInfoList.add(info);
                                KLog.i("jwz", info.getTargetPath());
                                createFolder(info.getTargetPath());
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                Runnable myRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        getFileList(info, dirCount, fileCount, totalFileSize, folderId);
                                    }

                                };
                                mainHandler.post(myRunnable);

                            }else{
                                // Plain files count against fileCount and wait here for
                                // downloadFolder.
                                fileDirTransferInfoList.add(info);
                            }
                        }

                        KLog.i("jwz", "fileDirTransferInfoList: " + fileDirTransferInfoList.size());
                        KLog.i("jwz", "dirTransferInfoList: " + dirTransferInfoList.size());

                        // The listing counts as complete when both collected counts equal the
                        // totals from count_dir (or when every listing has ended, in onFinish);
                        // until then later chunks keep arriving on the long connection, which is
                        // cancelled here once they match.
                        if (fileDirTransferInfoList.size() == fileCount && dirTransferInfoList.size() == dirCount){
                            isListing = false;
                            HSLongConnectOKHttp.getInstance().cancel();

                            HSTransferFolderItemTaskDao dao = new HSTransferFolderItemTaskDao();
                            // Items are stored in the folder item table before any of them
                            // downloads, so each can later be marked finished by its own id.
                            dao.insertAll(fileDirTransferInfoList);

                            KLog.i("jwz", "startDownload : " + fileDirTransferInfoList.size());
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // transferredlength restarts at 0 so progress counts only this
                                    // folder's items.
                                    transferredlength = 0;
                                    downloadFolder();
                                }

                            };
                            mainHandler.post(myRunnable);

                        }
                    }
                }
            }

            @Override
            public void onFailure(final String error_msg) {
                KLog.i("jwz", error_msg);
                // Only the first failure while the listing is active fails the folder; later
                // failures, and those after the counts matched, are ignored.
                if (isListing){
                    isListing = false;
                    failHeadFolder(folderId);
                }
            }
        });
    }

    /**
     * Makes a server name usable as one local path segment: both slash kinds become _, and the
     * names . and .. become _ and __, for example a/b becomes a_b; null comes back as null.
     */
    private static String toLocalName(String name) {
        if (name == null) {
            return name;
        }
        String local = name.replace('/', '_').replace('\\', '_');
        if (local.equals(".") || local.equals("..")) {
            return local.replace('.', '_');
        }
        return local;
    }


    /**
     * Ends the folder task at the queue head as failed: its row gets state 5, the head is removed,
     * listeners get ERROR_TASK with the id, and the next task starts from a posted call so the
     * current callback finishes first.
     */
    private void failHeadFolder(String folderId){
        HSTransferTaskDao.getInstance().updateTask(folderId, 5);
        if (transferInfoList != null && transferInfoList.size() > 0){
            transferInfoList.remove(0);
        }
        EventMsgBean msg = new EventMsgBean();
        msg.setMsgKey("ERROR_TASK");
        msg.setMsgValue(folderId);
        EventBus.getDefault().post(msg);
        HSApplication.getInstance().isDownloadRunning = false;
        HSApplication.getInstance().calculateIsTaskRunning();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                doDownload();
            }
        });
    }

    /**
     * Returns true only when it made the directory; a path that already exists returns false and
     * is left untouched, so an existing folder is reused.
     */
    private boolean createFolder(String dirName) {
        boolean status;
        File newPath = new File(dirName);
        if (newPath.exists()) {
            KLog.i("jwz", "创建目录" + dirName + "失败，目标目录已经存在");
            status = false;
        } else {
            // The trailing separator only changes the text logged below, since newPath was built
            // before it.
            if (!dirName.endsWith(File.separator)) {
                dirName = dirName + File.separator;
            }
            //创建目录
            if (newPath.mkdirs()) {
                KLog.i("jwz", "创建目录" + dirName + "成功！");
                status = true;
            } else {
                KLog.i("jwz", "创建目录" + dirName + "失败！");
                status = false;
            }

        }
        return status;
    }

    //增加新任务
    public void addTask(Context mContext, final List<TransferInfo> newAddList){
        // Without a gateway URL and a token the tasks are not queued.
        mW100AccessToken = SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
        mSaveGateway = SharedPreferencesUtil.getParam(mContext, "saveGateway", "");

        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mW100AccessToken)){
            return;
        }

        // Tasks are appended as given; only the state of their stored rows is updated, nothing is
        // inserted.
        for (int i = 0; i < newAddList.size(); i++) {
            transferInfoList.add(newAddList.get(i));
            //更新下载队列状态
            HSTransferTaskDao.getInstance().updateTask(newAddList.get(i).getTaskUniqueId(), 3);
        }
        // Posted to the main looper so the queue starts after this call returns.
        if (!HSApplication.getInstance().isDownloadRunning){
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    doDownload();
                }

            };
            mainHandler.post(myRunnable);
        }
    }

    public void saveToDB(List<TransferInfo> transferLists){
        HSTransferTaskDao.getInstance().insertAll(transferLists);
    }

    /**
     * Starts the task at the queue head and does nothing when the queue is empty. The head is not
     * removed here; completion and failure paths remove it and call this again. A folder gets its
     * local directory created before count_dir is asked.
     */
    public void doDownload(){

        if (mW100AccessToken.isEmpty() || mSaveGateway.isEmpty()){
            mW100AccessToken = SharedPreferencesUtil.getParam(HSApplication.getInstance().getApplicationContext(), "w100AccessToken", "");
            mSaveGateway = SharedPreferencesUtil.getParam(HSApplication.getInstance().getApplicationContext(), "saveGateway", "");
        }

        if (!transferInfoList.isEmpty()){
            HSApplication.getInstance().isDownloadRunning = true;
            HSApplication.getInstance().calculateIsTaskRunning();
            // equals is called on the constant, so a null file type takes the folder branch.
            if (TransferInfo.TASK_FILE.equals(transferInfoList.get(0).getFileType())){
                startDownload(transferInfoList.get(0));
            }else{
                createFolder(transferInfoList.get(0).getTargetPath());
                getFileInfo(transferInfoList.get(0));
            }
        }
    }

    /**
     * Starts the next pending file of the current folder or, when none is left, completes the
     * folder task at the head: state 4, finish time and 100% are posted, the head is removed, and
     * the next task starts from a posted call.
     */
    private void downloadFolder(){
        if (fileDirTransferInfoList != null && fileDirTransferInfoList.size() > 0){
            final TransferInfo mTransferInfo = fileDirTransferInfoList.get(0);
            KLog.i("jwz", "fileID : " + mTransferInfo.getTaskUniqueId());
            HSApplication.getInstance().isDownloadRunning = true;
            HSApplication.getInstance().calculateIsTaskRunning();

            startDownloadFolder(mTransferInfo);

        }else if(fileDirTransferInfoList.size() == 0){
            // info becomes the head folder itself, so the posted event and the row update both use
            // the folder's id.
            info = transferInfoList.get(0);
            info.setState(4);
            //获取完成时间
            info.setFinishTime(String.valueOf(System.currentTimeMillis()));
            info.setProgress(100);
            EventBus.getDefault().post(info);
            HSTransferTaskDao.getInstance().updateTask(info.getTaskUniqueId(), 4);

            transferInfoList.remove(0);
            HSApplication.getInstance().isDownloadRunning = false;
            HSApplication.getInstance().calculateIsTaskRunning();

            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    doDownload();
                }

            };
            mainHandler.post(myRunnable);
        }
    }

    /**
     * Downloads one file of a folder, resuming from the local file's length, and reports progress
     * as the folder's overall progress. Finishing moves on to the next file or completes the
     * folder.
     */
    private void startDownloadFolder(final TransferInfo mInfo){
        // The item's own id is kept here because the progress callback overwrites the id on the
        // object.
        final String itemId = mInfo.getTaskUniqueId();
        String fileName = mInfo.getFileName();
        String currentPath = mInfo.getTargetFolder();
        String url;

        // An existing local file is resumed: its length becomes offset, for example 200 bytes on
        // disk send offset=200.
        File file = new File(mInfo.getTargetPath());
        if (file.exists()){
            isContinue = true;
            offset = file.length();
            url = mSaveGateway + "/rest/1.0/file?access_token=" + mW100AccessToken + "&action=download&path=" + mInfo.getFileSource() + "&offset=" + offset;
        }else{
            isContinue = false;
            offset = 0;
            url = mSaveGateway + "/rest/1.0/file?access_token=" + mW100AccessToken + "&action=download&path=" + mInfo.getFileSource() + "&offset=0";
        }
        KLog.i("jwz", "path:" + mInfo.getFileSource() + " offset:" + offset);

        HSOkHttp.getInstance().download(url, currentPath, fileName, new DownloadResponseHandler() {
            @Override
            public void onProgress(long currentBytes, long totalBytes) {

            }

            @Override
            public void onProgressWithSpeed(long currentBytes, long totalBytes, long netSpeed) {

                // From here info is this item relabelled with the folder task's id from
                // folderName, so listeners see progress for the folder row rather than for the
                // item.
                info = mInfo;
                info.setTaskUniqueId(info.getFolderName());
                if (isContinue) {
                    // Folder progress on resume, for example: offset 200, current 300, already
                    // finished 1,000, folder total 10,000 gives 1,500 / 10,000 = 15%. A
                    // folder total of 0 gives NaN or Infinity with float division, not an
                    // exception.
                    info.setTransferLength(offset + currentBytes + transferredlength);
                    info.setTotalLength(mInfo.getFolderTotalLength());
                    info.setNetworkSpeed(netSpeed);

                    float progress = ((float) (offset + currentBytes + transferredlength)
                            / (float) mInfo.getFolderTotalLength()) * 100;

                    info.setProgress(progress);
                } else {
                    // Fresh start, for example: 1,000 bytes of earlier items finished and 300 of
                    // this one give 1,300 / 10,000 = 13%.
                    info.setTransferLength(transferredlength + currentBytes);
                    info.setNetworkSpeed(netSpeed);
                    info.setTotalLength(mInfo.getFolderTotalLength());
                    float progress = ((float) (transferredlength + currentBytes)
                            / (float) mInfo.getFolderTotalLength()) * 100;
                    info.setProgress(progress);
                }
                EventBus.getDefault().post(info);

                HSApplication.getInstance().isDownloadRunning = true;
                HSApplication.getInstance().calculateIsTaskRunning();

            }

            @Override
            public void onFinish(File download_file) {
                KLog.i("jwz", "taskFinish");
                HSApplication.getInstance().isDownloadRunning = false;
                HSApplication.getInstance().calculateIsTaskRunning();
                if (download_file != null) {

                    // The whole local file length is added, including any resumed part, so the
                    // next item's progress starts after this item's full size.
                    transferredlength = transferredlength + download_file.length();

                    // The item row is marked finished by the id captured before progress
                    // relabelled the object.
                    new HSTransferFolderItemTaskDao().updateTask(itemId, 4);
                    info.setState(4);
                    //获取完成时间
                    info.setFinishTime(String.valueOf(System.currentTimeMillis()));
                    FileUtil.updateGallery(download_file.getAbsolutePath());
                    // Removed by object; the folder is complete when nothing is left.
                    fileDirTransferInfoList.remove(mInfo);

                    if (fileDirTransferInfoList == null || fileDirTransferInfoList.size() == 0){
                        info.setProgress(100);
                        EventBus.getDefault().post(info);
                        // After at least one progress tick info carries the folder's id, so this
                        // marks the folder row finished.
                        HSTransferTaskDao.getInstance().updateTask(info.getTaskUniqueId(), 4);

                        // The folder is still the queue head, so index 0 removes it; doDownload is
                        // called directly here, not posted.
                        transferInfoList.remove(0);
                        doDownload();
                    }else{
                        downloadFolder();
                    }
                }
            }

            @Override
            public void onFailure(String error_msg) {
                // Matched on substrings of the error text. A closed socket or a failed read gives
                // state 2 and STOP_RUNNING_TASK under the id on mInfo, removes the head and moves
                // on.
                if (error_msg.contains("Socket closed") || error_msg.contains("recvfrom failed")){
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 2);
                    if (transferInfoList != null && transferInfoList.size() > 0){
                        transferInfoList.remove(0);
                    }
                    EventMsgBean msg = new EventMsgBean();
                    msg.setMsgKey("STOP_RUNNING_TASK");
                    msg.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(msg);

                    HSApplication.getInstance().isDownloadRunning = false;
                    HSApplication.getInstance().calculateIsTaskRunning();
                    KLog.i("jiangwz", "error_msg: " + error_msg.toString());
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            doDownload();
                        }

                    };
                    mainHandler.post(myRunnable);
                }else if(error_msg.contains("connection abort")){
                    //网络断开时更新为等待网络，非用户选择
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 9);

                    // Unlike the other branches the head stays queued and no next task starts, so
                    // the folder continues only when doDownload is called again, which lists it
                    // from the start.
                    EventMsgBean msg = new EventMsgBean();
                    msg.setMsgKey("WATING_NETWORK");
                    msg.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(msg);

                    HSApplication.getInstance().isDownloadRunning = false;
                    HSApplication.getInstance().calculateIsTaskRunning();

                }else if (error_msg.contains("timeout")){
                    // The folder task is failed by its own id (before the first progress tick the
                    // item still carries its own) and leaves the queue, so it is not started again.
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getFolderName(), 5);

                    EventMsgBean msg = new EventMsgBean();
                    msg.setMsgKey("ERROR_TASK");
                    msg.setMsgValue(mInfo.getFolderName());
                    EventBus.getDefault().post(msg);

                    HSApplication.getInstance().isDownloadRunning = false;
                    HSApplication.getInstance().calculateIsTaskRunning();
                    if (transferInfoList != null && transferInfoList.size() > 0){
                        transferInfoList.remove(0);
                    }

                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            doDownload();
                        }

                    };
                    mainHandler.post(myRunnable);

                }else{
                    // Any other error gives state 5 under the id on mInfo, which after a progress
                    // tick is the folder's id, removes the head and starts the next task.
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);

                    EventMsgBean msg = new EventMsgBean();
                    msg.setMsgKey("ERROR_TASK");
                    msg.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(msg);

                    HSApplication.getInstance().isDownloadRunning = false;
                    HSApplication.getInstance().calculateIsTaskRunning();

                    KLog.i("jiangwz", "error_msg: " + error_msg.toString());
                    if (transferInfoList != null && transferInfoList.size() > 0){
                        transferInfoList.remove(0);
                    }
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            doDownload();
                        }

                    };
                    mainHandler.post(myRunnable);

                }
            }
        });
    }

    /**
     * Downloads a single-file task, resuming from the local file's length when the target exists,
     * and reports per-file progress; on finish or failure the task leaves the queue by object and
     * the next one starts.
     */
    private void startDownload(final TransferInfo mInfo){
        String fileName = mInfo.getFileName();
        String currentPath = mInfo.getTargetFolder();

        File file = new File(mInfo.getTargetPath());
        if (file.exists()){
            isContinue = true;
            offset = file.length();
        }else{
            isContinue = false;
            offset = 0;
        }

        // offset is 0 for a new file, so this one URL covers both cases.
        String url = mSaveGateway + "/rest/1.0/file?access_token=" + mW100AccessToken + "&action=download&path=" + mInfo.getFileSource() + "&offset=" + offset;
        HSOkHttp.getInstance().download(url, currentPath, fileName, new DownloadResponseHandler() {
            @Override
            public void onProgress(long currentBytes, long totalBytes) {

            }

            @Override
            public void onProgressWithSpeed(long currentBytes, long totalBytes, long netSpeed) {
                info = mInfo;

                if (isContinue) {
                    info.setTransferLength(offset + currentBytes);
                    info.setFileName(mInfo.getFileName());
                    // On resume totalBytes counts only the remaining bytes, so the full size is
                    // offset + totalBytes; for example offset 400, 600 remaining and 300 received
                    // give 700 / 1,000 = 70%.
                    info.setTotalLength(offset + totalBytes);
                    info.setNetworkSpeed(netSpeed);

                    float progress = ((float) (offset + currentBytes)
                            / (float) (offset + totalBytes)) * 100;

                    info.setProgress(progress);
                } else {
                    info.setTransferLength(currentBytes);
                    info.setFileName(mInfo.getFileName());
                    info.setNetworkSpeed(netSpeed);
                    info.setTotalLength(totalBytes);
                    // Fresh start, for example 250 of 1,000 bytes gives 25%.
                    float progress = ((float) currentBytes / (float) totalBytes) * 100;
                    info.setProgress(progress);
                }
                EventBus.getDefault().post(info);

                HSApplication.getInstance().isDownloadRunning = true;
                HSApplication.getInstance().calculateIsTaskRunning();

            }

            @Override
            public void onFinish(File download_file) {
                HSApplication.getInstance().isDownloadRunning = false;
                HSApplication.getInstance().calculateIsTaskRunning();

                if (download_file != null) {
                    // File tasks are never relabelled, so their own id marks them finished.
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 4);
                    info.setFileName(mInfo.getFileName());
                    info.setState(4);
                    //获取完成时间
                    info.setFinishTime(String.valueOf(System.currentTimeMillis()));
                    info.setProgress(100);
                    EventBus.getDefault().post(info);
                    FileUtil.updateGallery(download_file.getAbsolutePath());

                    // Removed by object rather than index, then the next task starts with a direct
                    // call.
                    transferInfoList.remove(mInfo);

                    doDownload();

                }
            }

            @Override
            public void onFailure(String error_msg) {
                // Both branches do the same: any failure leaves the file task paused with state 2
                // and STOP_RUNNING_TASK, out of the queue, and the next task starts from a posted
                // call.
                if (error_msg.contains("Socket closed") || error_msg.contains("connection abort")){
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 2);
                    transferInfoList.remove(mInfo);
                    EventMsgBean msg = new EventMsgBean();
                    msg.setMsgKey("STOP_RUNNING_TASK");
                    msg.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(msg);

                    HSApplication.getInstance().isDownloadRunning = false;
                    HSApplication.getInstance().calculateIsTaskRunning();
                    KLog.i("jiangwz", "error_msg: " + error_msg.toString());
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            doDownload();
                        }

                    };
                    mainHandler.post(myRunnable);
                }else{
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 2);
                    transferInfoList.remove(mInfo);
                    EventMsgBean msg = new EventMsgBean();
                    msg.setMsgKey("STOP_RUNNING_TASK");
                    msg.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(msg);

                    HSApplication.getInstance().isDownloadRunning = false;
                    HSApplication.getInstance().calculateIsTaskRunning();
                    KLog.i("jiangwz", "error_msg: " + error_msg.toString());
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            doDownload();
                        }

                    };
                    mainHandler.post(myRunnable);

                }

            }
        });
    }

    /**
     * Pauses a task that is not running: its row gets state 2 and it leaves the queue, so
     * doDownload will not reach it.
     */
    public void pauseWaitingTask(TransferInfo info){
        HSTransferTaskDao.getInstance().updateTask(info.getTaskUniqueId(), 2);
        transferInfoList.remove(info);
    }

    /**
     * Cancels the shared HSOkHttp client; the queue and stored state are not changed here.
     */
    public void pauseRunningTask(){
        HSOkHttp.getInstance().cancel();
    }

    public void pauseAllTask(){

    }

    public void startAllTask(){

    }

    /**
     * Only removes the task from the queue; its stored row is not touched here.
     */
    public void deleteWaitingTask(TransferInfo info){
        transferInfoList.remove(info);
    }

    /**
     * Cancels the shared HSOkHttp client, as pauseRunningTask does; the queue and DB are not
     * changed here.
     */
    public void deleteRunningTask(TransferInfo info){
        HSOkHttp.getInstance().cancel();
    }
}
