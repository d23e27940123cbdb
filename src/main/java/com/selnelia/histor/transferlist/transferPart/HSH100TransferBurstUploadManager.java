/*
 * Uploads local files to a gateway's REST file endpoint one task at a time, resuming a partial
 * upload from the size the server reports. saveData and addTask put tasks in the static queue,
 * write their state through HSTransferTaskDao, and call doUpload when
 * HSApplication.isUploadRunning is false. doUpload asks the server about the head task's temporary
 * file, then startUpload sends either the whole source or a chunk copied from the reported offset
 * into a temporary file with append set. When the server size reaches the task total, the task
 * leaves the queue, image files may also get two thumbnails uploaded, and the next head is
 * started. Progress goes out on EventBus as the shared info object or as EventMsgBean keys, and
 * the pause and delete methods work by removing queue entries and cancelling the HTTP request.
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
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.transferlist.transfer.TransferInfo;
import com.selnelia.histor.transferlist.transferPart.db.HSTransferInfo;
import com.selnelia.histor.transferlist.transferPart.db.HSTransferTaskDao;
import com.selnelia.histor.utils.CompressUtil;
import com.selnelia.histor.utils.PictureUtils;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;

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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HSH100TransferBurstUploadManager {
    /**
     * Single instance, created on the first getInstance call.
     */
    private static HSH100TransferBurstUploadManager mInstance;
    /**
     * Tasks built by the latest saveData call, cleared at its start and handed whole to saveToDB.
     */
    private List<TransferInfo> tempTransferList = new ArrayList<TransferInfo>();
    /**
     * Upload queue. Index 0 is the task doUpload starts, and entries leave on completion, on a
     * cancel or timeout failure, or through the pause and delete methods.
     */
    private static List<TransferInfo> transferLists = new ArrayList<TransferInfo>();
    private Context mContext;
    /**
     * Id of the task doUpload last started; the big-thumbnail success path compares the new queue
     * head against it before starting again.
     */
    private static String taskUniqueId = "";
    private HSTransferTaskDao mHsTransferTaskDao;
    /**
     * Compressed copies of an uploaded image are written under these folders, named by the image's
     * file name, before being sent as thumbnails.
     */
    private static final String BIG_THUMBNIALS_PATH = Environment.getExternalStorageDirectory() + "/familycloud/.temp/UploadThumbnails/high/";
    private static final String SMALL_THUMBNIALS_PATH = Environment.getExternalStorageDirectory() + "/familycloud/.temp/UploadThumbnails/low/";
    /**
     * Token and gateway base URL are captured by saveData and addTask, and fetched again by
     * doUpload when either is null.
     */
    private String mH100AccessToken;
    private String mSaveGateway;
    /**
     * Object last posted on EventBus. It is reassigned to whichever task is being reported, so the
     * completion posts after a thumbnail upload go to the task it was last set to.
     */
    TransferInfo info = new HSTransferInfo();
    /**
     * Byte count the server already held when the current task's upload began; progress callbacks
     * add it so percentages cover the whole file.
     */
    public long offset;
    /**
     * Set by pauseAllTask. The cancel branch of the upload failure handler reads it once to skip
     * starting the next task, then clears it; doUpload also clears it.
     */
    private boolean isAllPaused;


    /**
     * Double-checked locking: the unlocked test skips the lock once the instance exists, and the
     * test inside the lock stops two threads from each creating one.
     */
    public static HSH100TransferBurstUploadManager getInstance() {
        if (mInstance == null) {
            synchronized (HSH100TransferBurstUploadManager.class) {
                if (mInstance == null) {
                    mInstance = new HSH100TransferBurstUploadManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Replaces the queue reference itself, so later adds and removes here act on the caller's
     * list.
     */
    public void setUploadTransferLists(List<TransferInfo> uploadTransferList) {
        transferLists = uploadTransferList;
    }

    /**
     * Builds one task per selected item, persists the batch, and starts the queue if nothing is
     * uploading. An empty list, or a missing gateway or token, returns without creating or saving
     * anything.
     */
    public void saveData(Context context, List<HSFileItemForOperation> mFileItemsList, String currentPath) {
        mContext = context;
        if (mFileItemsList.size() > 0) {
            mH100AccessToken = ToolUtils.getH100Token();
            mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
            if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
                return;
            }

            tempTransferList.clear();
            for (int i = 0; i < mFileItemsList.size(); i++) {
                HSFileItem fileItem = mFileItemsList.get(i).getFileItem();

                //表的封装
                TransferInfo transferInfo = new TransferInfo();
                // Task id is the current nanoTime in microseconds, written as a decimal string.
                transferInfo.setTaskUniqueId("" + System.nanoTime() / 1000);
                // New tasks start in state 3, the same state addTask writes to the database for
                // re-queued tasks.
                transferInfo.setState(3);
                transferInfo.setItemType(0);
                transferInfo.setFileName(fileItem.getFileName());
                transferInfo.setFileExtraName(fileItem.getExtraName());
                transferInfo.setTotalLength(fileItem.getFileSize());
                transferInfo.setFileSource(fileItem.getFilePath());
                transferInfo.setFromDev(mContext.getString(R.string.local));
                // The item's modify date is divided by 1000 and stored as a string; startUpload
                // later sends it as mtime.
                transferInfo.setModifyDate((fileItem.getModifyDate() / 1000) + "");
                transferInfo.setToDev(mContext.getString(R.string.h100));
                String encodePath = null;
                try {
                    // The remote path is URL-encoded as one value, so "/" becomes "%2F" and a
                    // space "+": "/Photos" plus "a b.jpg" gives "%2FPhotos%2Fa+b.jpg". UTF-8 is
                    // always supported in Java, so the catch leaves the path null only in theory.
                    encodePath = URLEncoder.encode(currentPath + "/" + fileItem.getFileName(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                transferInfo.setTargetPath(encodePath);

                // Each task goes to the upload queue and to the batch saved below.
                transferLists.add(transferInfo);
                tempTransferList.add(transferInfo);
            }
            if (tempTransferList.size() > 0) {
                saveToDB(tempTransferList);
            }

            // While an upload runs, the new tasks just wait in the queue; the running task's
            // completion path calls doUpload, which takes the next head.
            if (!HSApplication.isUploadRunning) {
                doUpload();
            }
        }

    }


    /**
     * Re-queues existing tasks: appends them, writes state 3 for each in the database, and may
     * post doUpload to the main thread. A missing gateway or token returns before anything is
     * queued.
     */
    public void addTask(Context context, List<TransferInfo> newAddList) {
        mContext = context;
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
            return;
        }
        for (int i = 0; i < newAddList.size(); i++) {
            transferLists.add(newAddList.get(i));
            HSTransferTaskDao.getInstance().updateTask(newAddList.get(i).getTaskUniqueId(), 3);
        }
        KLog.i("linmo",HSApplication.isTaskRunning);
        // A queue of exactly one after adding means the added task is the only entry, so it is
        // started without checking isUploadRunning. Example: an empty queue plus one task gives
        // size 1 and starts it; a running task A plus new task B gives size 2, and B waits while A
        // runs.
        if (transferLists != null && transferLists.size() == 1) {
            // Posting to the main looper runs doUpload on the main thread whichever thread called
            // addTask.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    doUpload();
                }

            });
        } else {
            if (!HSApplication.isUploadRunning) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    doUpload();
                }

            });
            }

        }
    }

    /**
     * 添加任务到数据库
     */
    public void saveToDB(List<TransferInfo> transferLists) {


        // The parameter shadows the static queue, so only the list passed in is inserted, in one
        // call.
        HSTransferTaskDao.getInstance().insertAll(transferLists);

    }

    /**
     * Starts the queue head: it asks the server for the size of the head task's temporary file,
     * then uploads from that point or from the start. An empty queue does nothing and leaves
     * isUploadRunning unchanged.
     */
    public void doUpload() {

        // Reloads credentials when this runs before saveData or addTask has set them, for example
        // from startAllTask.
        if (mH100AccessToken == null||mSaveGateway == null) {
            mH100AccessToken = ToolUtils.getH100Token();
            mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        }
        if (!transferLists.isEmpty()) {
            final TransferInfo mInfo = transferLists.get(0);
            taskUniqueId = mInfo.getTaskUniqueId();
            isAllPaused = false;
            // Set before the status query, so a saveData or addTask before its answer does not
            // start the head task a second time.
            HSApplication.isUploadRunning = true;
            HSApplication.calculateIsTaskRunning();
            Map<String, String> param = new HashMap<String, String>();
            param.put("access_token", mH100AccessToken);
            String path = mInfo.getTargetPath();
            // The partial file is queried as the target path plus ".temptd_" plus the task id, the
            // same id startUpload sends as temp_suffix.
            String newPath = path + ".temptd_" + mInfo.getTaskUniqueId();
            param.put("path", newPath);
            param.put("action", "get_info");


            HSOkHttp.getInstance().get(mSaveGateway + "/rest/1.0/file", param, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    // A "size" field means the server holds part of this task's file; without it
                    // the upload starts from byte 0 with the whole source.
                    KLog.i("断点续传Success", response.toString());
                    //文件已经存在
                    if (response.has("size")) {

                        HSApplication.isUploadRunning = true;
                        HSApplication.calculateIsTaskRunning();

                        try {
                            // The JSON size is read as a long, as sizes over the int range arrive.
                            final long size = response.getLong("size");
                            // Kept in the field so startUpload's progress callback can add the
                            // bytes already on the server.
                            offset = size;
                            final File sourceFile = new File(mInfo.getFileSource());

                            // The chunk file is named only by the file name in one shared folder,
                            // made when missing. Any earlier copy is removed first.
                            final File destFile = new File(Environment.getExternalStorageDirectory() + "/familycloud/.tempUploadFile/" + mInfo.getFileName());

                            // Resume percentage, for example 5,000,000 bytes on the server of
                            // 20,000,000 total gives 25.0, posted with state 8 before the copy
                            // starts.
                            float progress = (float) size / mInfo.getTotalLength() * 100;

                            info = mInfo;
                            info.setProgress(progress);
                            info.setState(8);
                            EventBus.getDefault().post(info);


                            if (destFile.exists()) {
                                destFile.delete();
                            }
                            // Creates the shared chunk folder when missing, so the
                            // FileOutputStream below can open the file.
                            destFile.getParentFile().mkdirs();
                            // Copies the next chunk on a worker thread so disk reads stay off the
                            // main thread; the upload itself is posted back to the main looper
                            // afterwards.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    RandomAccessFile raf = null;
                                    BufferedOutputStream bos = null;
                                    // Chunk size cap: at most 10 MiB (10,485,760 bytes) of the
                                    // source is copied per request.
                                    long len = 1024 * 1024 * 10;
                                    long temp = 1024 * 1024 * 10;
                                    try {
                                        // temp and len are both 10 MiB, so this test is false and
                                        // the else branch does the copy; both branches run the
                                        // same copy.
                                        if (temp > len) {
                                            raf = new RandomAccessFile(sourceFile, "r");
                                            bos = new BufferedOutputStream(new FileOutputStream(destFile));
                                            long pos = 0;
                                            pos = size;
                                            raf.seek(pos);

                                            int n = 0;
                                            byte[] b = new byte[1024];
                                            while (-1 != (n = raf.read(b))) {
                                                if (len - n < 0) {
                                                    bos.write(b, 0, (int) len);
                                                    break;
                                                } else {
                                                    bos.write(b, 0, n);
                                                    KLog.i("lm_len", n);
                                                }
                                                len -= n;
                                            }
                                        } else {
                                            raf = new RandomAccessFile(sourceFile, "r");
                                            bos = new BufferedOutputStream(new FileOutputStream(destFile));
                                            long pos = 0;
                                            pos = size;
                                            // Reading begins at the server's size. Example: a 25
                                            // MiB file with 5 MiB on the server gives a chunk
                                            // holding bytes 5 MiB to 15 MiB, or up to the end of
                                            // the file if that comes first.
                                            raf.seek(pos);

                                            int n = 0;
                                            byte[] b = new byte[1024];
                                            while (-1 != (n = raf.read(b))) {
                                                // Each read of up to 1024 bytes is written whole
                                                // while len allows. When a read exceeds what
                                                // remains, only the remaining len bytes are written
                                                // and the loop stops. With len 10,485,760, 10,240
                                                // full reads bring len to 0, and the next read
                                                // writes 0 bytes and breaks.
                                                if (len - n < 0) {
                                                    bos.write(b, 0, (int) len);
                                                    break;
                                                } else {
                                                    bos.write(b, 0, n);
                                                    KLog.i("lm_len", n);
                                                }
                                                len -= n;
                                            }
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } finally {
                                        // Both streams are closed whether the copy finished or
                                        // threw; raf is closed first, and a close error only
                                        // prints a stack trace.
                                        try {
                                            if (raf != null) {
                                                raf.close();
                                            }
                                            if (bos != null) {
                                                bos.close();
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // After the streams close, startUpload runs on the main thread
                                    // with append set and the chunk file as the body.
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
                        // No partial file on the server, so the offset is 0 and the full source is
                        // uploaded without append.
                        offset = 0;
                        startUpload(mInfo, false, null);
                    }

                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    // The running flag is cleared, but no branch here calls doUpload, so the queue
                    // waits until saveData, addTask or startAllTask calls it again.
                    KLog.i("linm断点续传Failure", error_msg.toString());
                    HSApplication.isUploadRunning = false;
                    HSApplication.calculateIsTaskRunning();
                    // Only these network errors mark the task failed. Any other failure leaves the
                    // state unchanged and the task queued.
                    if (error_msg.contains("Failed to connect") || error_msg.contains("timeout") || error_msg.contains("No route to host") || error_msg.contains("unexpected end of stream")) {
                        KLog.i("linm查询断点续传失败", "statusCode:" + statusCode + " error_msg: " + error_msg.toString());
                        mInfo.setState(5);
                        HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);
                        EventMsgBean msg = new EventMsgBean();
                        msg.setMsgKey("ERROR_TASK");
                        msg.setMsgValue(mInfo.getTaskUniqueId());
                        EventBus.getDefault().post(msg);

                    }
                }
            });
        }
    }


    /**
     * Sends one upload request for the task. With isContinue it sends mFile with append=yes;
     * otherwise it sends the whole source file. The success handler either sends the next chunk or
     * finishes the task.
     */
    private void startUpload(final TransferInfo mInfo, boolean isContinue, File mFile) {

        final File file;

        Map<String, String> requestMap = new HashMap<String, String>();
        if (isContinue) {
            file = mFile;
            requestMap.put("append", "yes");
        } else {
            file = new File(mInfo.getFileSource());
        }
        requestMap.put("access_token", mH100AccessToken);
        requestMap.put("action", "upload");
        requestMap.put("path", mInfo.getTargetPath());
        requestMap.put("mtime", mInfo.getModifyDate());
        // The task id here matches the ".temptd_" suffix that doUpload queries, so a later resume
        // finds this partial file.
        requestMap.put("temp_suffix", mInfo.getTaskUniqueId());

        HSOkHttp.getInstance().upload(mContext, mSaveGateway + "/rest/1.0/file", requestMap, file, new JsonResponseHandler() {

            @Override
            public void onProgressWithSpeed(long bytesWritten, long totalSize, long bytesWrittenPerSecond) {
                // Rewrites the task's total length as the offset plus this request's size, and the
                // success handler below compares the server size against that stored total.
                info = mInfo;
                info.setState(0);
                info.setTransferLength(offset + bytesWritten);
                info.setTotalLength(offset + totalSize);
                info.setNetworkSpeed(bytesWrittenPerSecond);
                info.setFileName(mInfo.getFileName());
                // Example: offset 4 MiB, 1 MiB written of a 6 MiB request gives (4 + 1) / (4 + 6)
                // × 100 = 50.
                float progress = (float) (offset + bytesWritten) / (offset + totalSize) * 100;

                if (!mSaveGateway.contains("127.0.0.1") || CommApis.natType <= 1) {
                    info.setProgress(progress);
                    // Posts stop below 99; the values of 99 and 100 are posted only by the
                    // completion paths.
                    if (progress < 99) {
                        EventBus.getDefault().post(info);
                    }
                    HSApplication.isUploadRunning = true;
                    HSApplication.calculateIsTaskRunning();
                    KLog.i("上传进度：", progress);
                } else {
                    try {
                        Thread.sleep(50);
                        info.setProgress(progress);
                        if (progress < 99) {
                            EventBus.getDefault().post(info);
                        }
                        HSApplication.isUploadRunning = true;
                        HSApplication.calculateIsTaskRunning();
                        KLog.i("上传进度：", progress);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }


            }


            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // "size" is what the server now holds for the file; a response without it
                    // throws JSONException and is only logged.
                    long fileSize = response.getLong("size");
                    // A server size below the stored total means more remains, so the next chunk
                    // is copied and appended; otherwise the task is complete.
                    if (fileSize < mInfo.getTotalLength()) {

                        HSApplication.isUploadRunning = true;
                        HSApplication.calculateIsTaskRunning();
                        final File sourceFile = new File(mInfo.getFileSource());
                        final File destFile = new File(Environment.getExternalStorageDirectory() + "/familycloud/.tempUploadFile/" + mInfo.getFileName());
                        info = mInfo;
                        if (destFile.exists()) {
                            destFile.delete();
                        }
                        destFile.getParentFile().mkdirs();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                RandomAccessFile raf = null;
                                BufferedOutputStream bos = null;
                                // This copy has no 10 MiB cap: it copies from the server's size to
                                // the end of the source. Example: total 30 MiB with 10 MiB on the
                                // server gives len 20 MiB, read from byte 10 MiB onward.
                                long len = mInfo.getTotalLength() - fileSize;
                                try {
                                    raf = new RandomAccessFile(sourceFile, "r");
                                    bos = new BufferedOutputStream(new FileOutputStream(destFile));
                                    long pos = 0;
                                    pos = fileSize;
                                    raf.seek(pos);

                                    int n = 0;
                                    byte[] b = new byte[1024];
                                    while (-1 != (n = raf.read(b))) {
                                        if (len - n < 0) {
                                            bos.write(b, 0, (int) len);
                                            break;
                                        } else {
                                            bos.write(b, 0, n);
                                            KLog.i("lm_len", n);
                                        }
                                        len -= n;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    try {
                                        if (raf != null) {
                                            raf.close();
                                        }
                                        if (bos != null) {
                                            bos.close();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The new chunk is appended by calling startUpload again on the
                                // main thread, and the chain repeats until the server size reaches
                                // the total.
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        startUpload(mInfo, true, destFile);
                                    }
                                });


                            }
                        }).start();


                    } else {
                        // The finished task leaves the queue here, before thumbnails, so the next
                        // doUpload call takes the following entry.
                        transferLists.remove(mInfo);

                        KLog.i("linm上传原图statusCode:", statusCode);
                        KLog.i("linm上传原图onSuccess", response.toString());
                        // An image is posted at 99 with state 7 and stays running, because
                        // completion comes from the thumbnail step. Any other file is written to
                        // the database as state 4 and posted at 100 here.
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

                        //如果是图片的话上传压缩图片，不是图片直接结束本次任务
                        File tempUploadFile = new File(Environment.getExternalStorageDirectory() + "/familycloud/.tempUploadFile/" + mInfo.getFileName());
                        // The chunk file is deleted once the whole file is on the server; a later
                        // task with the same file name would overwrite it anyway.
                        if (tempUploadFile.exists()) {
                            tempUploadFile.delete();
                        }
                        if (HSTypeResource.get().isImageFile(mInfo.getFileExtraName())) {
                            KLog.i("linm", mInfo.getFileExtraName());
                            final String path = mInfo.getFileSource();
                            final String name = mInfo.getFileName();
                            // Thumbnail paths are built from the same folder and name that
                            // saveImageToSD writes, so the existence checks below can find the
                            // results.
                            final String bigThumbnailsPath = BIG_THUMBNIALS_PATH + name;
                            final String smallThumbnailsPath = SMALL_THUMBNIALS_PATH + name;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Two compressed copies are produced off the main thread, one
                                    // with arguments 800 and 100 for the big thumbnail and one
                                    // with 300 and 30 for the small one.
                                    PictureUtils.saveImageToSD(CompressUtil.process(path, 800, 100), BIG_THUMBNIALS_PATH, name);
                                    final File bigFile = new File(bigThumbnailsPath);
                                    PictureUtils.saveImageToSD(CompressUtil.process(path, 300, 30), SMALL_THUMBNIALS_PATH, name);
                                    final File smallFile = new File(smallThumbnailsPath);
                                    Handler mainHandler = new Handler(Looper.getMainLooper());
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Both copies must exist to upload thumbnails. If
                                            // either is missing, the task is marked state 4 at 100
                                            // here and the queue moves on.
                                            if (bigFile.exists() && smallFile.exists()) {
                                                KLog.i("压缩图片存在:", bigFile.exists() + "||||" + smallFile.exists());
                                                // Both uploads are started together, but only the
                                                // big thumbnail's callbacks finish the task and
                                                // start the next one; the small one's result is only
                                                // logged.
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
                            // A non-image file has no thumbnail step, so the next queue head
                            // starts at once.
                            doUpload();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                // The toasts in these branches show on the UI, so this handler is expected to run
                // on the main thread.
                KLog.i("linm上传原图失败", "statusCode:" + statusCode + " error_msg: " + error_msg.toString());
                HSApplication.isUploadRunning = false;
                HSApplication.calculateIsTaskRunning();
                // The failure text decides the outcome. Cancel or socket close drops the task and
                // moves on, unless all tasks were paused. Timeout marks it 5, drops it and moves
                // on. Connect errors store 9 in the database while the in-memory state is 5, keep
                // the task queued and stop the queue. Anything else marks 5, keeps it queued and
                // stops.
                if (error_msg.contains("Socket closed") || error_msg.contains("Canceled")) {
                    transferLists.remove(mInfo);
                    EventMsgBean msg = new EventMsgBean();
                    msg.setMsgKey("STOP_RUNNING_TASK");
                    msg.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(msg);
                    // The pause flag is consumed here: one cancel after pauseAllTask stops the
                    // chain, and the flag is cleared so a later cancel advances again.
                    if (isAllPaused) {
                        isAllPaused = false;
                    } else {
                        doUpload();
                    }
                } else if (error_msg.contains("timeout")) {
                    mInfo.setState(5);
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);
                    ToastUtil.showShortToast(R.string.network_timeout);
                    EventMsgBean msg = new EventMsgBean();
                    msg.setMsgKey("ERROR_TASK");
                    msg.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(msg);
                    transferLists.remove(mInfo);
                    // A timed-out task is dropped from the queue so the next one can start; its
                    // state 5 stays in the database.
                    doUpload();
                } else if (error_msg.contains("Failed to connect") || error_msg.contains("Software caused connection abort") || error_msg.contains("No route to host")) {
                    mInfo.setState(5);
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 9);
                    EventMsgBean msg = new EventMsgBean();
                    msg.setMsgKey("WATING_NETWORK");
                    msg.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(msg);
                    ToastUtil.showShortToast(R.string.network_error);
                } else {
                    mInfo.setState(5);
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);
                    EventMsgBean msg = new EventMsgBean();
                    msg.setMsgKey("ERROR_TASK");
                    msg.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(msg);
                    ToastUtil.showShortToast(R.string.network_error);
                }
            }
        });
    }


    /**
     * Removes a queued task by equals. The database row is not updated here, and removing the
     * running head this way does not stop its request.
     */
    public void pauseWaitingTask(TransferInfo info) {
        transferLists.remove(info);
    }

    /**
     * Cancels the current request without removing its task. If the failure text contains
     * "Canceled" or "Socket closed", the handler in startUpload removes the task and starts the
     * next unless isAllPaused is set.
     */
    public void pauseRunningTask() {
        HSApplication.isUploadRunning = false;
        HSApplication.calculateIsTaskRunning();
        HSOkHttp.getInstance().cancel();

    }

    /**
     * Sets the flag before cancelling, so the cancel branch of the upload failure handler does not
     * start the next task.
     */
    public void pauseAllTask() {
        isAllPaused = true;
        HSOkHttp.getInstance().cancel();
    }

    /**
     * Calls doUpload directly without checking isUploadRunning, so calling it while a task uploads
     * starts the head task's status query a second time.
     */
    public void startAllTask() {
        doUpload();
    }

    /**
     * Same as pauseWaitingTask: the entry leaves the queue and nothing else changes here.
     */
    public void deleteWaitingTask(TransferInfo info) {
        transferLists.remove(info);
    }


    /**
     * The entry is removed before cancelling, so the failure handler's own removal of it has
     * nothing to remove.
     */
    public void deleteRunningTask(TransferInfo info) {
        transferLists.remove(info);
        HSOkHttp.getInstance().cancel();

    }

    /**
     * Uploads one compressed copy to the 1.1 file endpoint, sending quality "1" for the big copy
     * and "3" for the small one. Only the big copy's result finishes the task and advances the
     * queue.
     */
    private void doUploadThumbnail(File file, final boolean isBigQuality, final TransferInfo transferInfo) {
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("action", "upload_thumbnail");
        requestMap.put("access_token", mH100AccessToken);
        if (isBigQuality) {
            requestMap.put("quality", "1");
        } else {
            requestMap.put("quality", "3");
        }
        requestMap.put("path", transferInfo.getTargetPath());

        HSOkHttp.getInstance().upload(mContext, mSaveGateway + "/rest/1.1/file", requestMap, file, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i("linm-success", isBigQuality + "--- " + response.toString());

                // The small thumbnail's success is only logged.
                if (isBigQuality) {
                    HSApplication.isUploadRunning = false;
                    HSApplication.calculateIsTaskRunning();
                    HSTransferTaskDao.getInstance().updateTask(transferInfo.getTaskUniqueId(), 4);
                    info.setProgress(100);
                    info.setState(4);
                    info.setFinishTime(String.valueOf(System.currentTimeMillis()));
                    info.setFileName(transferInfo.getFileName());
                    EventBus.getDefault().post(info);
                    // The next task starts only if the queue head differs from the last started
                    // id, which keeps the same head from being started twice. doUpload has already
                    // set taskUniqueId, so the assignment after it stores the same value.
                    if (!transferLists.isEmpty() && !transferLists.get(0).getTaskUniqueId().equals(taskUniqueId)) {
                        doUpload();
                        taskUniqueId = transferLists.get(0).getTaskUniqueId();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.i("linm-fail", isBigQuality + error_msg);

                if (isBigQuality) {
                    HSApplication.isUploadRunning = false;
                    HSApplication.calculateIsTaskRunning();
                    // A failed big thumbnail still marks the task complete with state 4, because
                    // the original file is already on the server, and the queue then moves on.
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
