/*
 * Backs up the phone's selected albums to the H100 device as one long-lived singleton job.
 * autoBackup loads the albums. getAlbumsTimeNode then asks the device for each album's time node
 * and keeps items modified at or after it; for the DCIM Camera album with a node of 0, it checks
 * each file one by one instead. The resulting queue in totalList is drained from its head.
 * uploadCheckBackup asks whether the head item is still needed, and doUploadH100 uploads it whole;
 * when a task id is recorded and the device is new enough, doCheckContinue and uploadContinueFile
 * resume it from the byte offset the device reports. Each outcome writes a state into the
 * HSHBackupDao record and posts "refresh_h100_Backup_State" on EventBus, and errors schedule a
 * retry five seconds later through timerRefresh.
 */
package com.selnelia.histor.backup;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.backup.api.RequestApi;
import com.selnelia.histor.backup.bean.AlbumInfo;
import com.selnelia.histor.backup.bean.PhotoUpImageBucket;
import com.selnelia.histor.backup.bean.PhotoUpImageItem;
import com.selnelia.histor.backup.common.AlbumManager;
import com.selnelia.histor.backup.common.ImageComparator;
import com.selnelia.histor.backup.common.PhotoUpAlbumHelper;
import com.selnelia.histor.bean.HSBackUpBean;
import com.selnelia.histor.bean.h100.HSBackupCheckRequest;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSTypeResource;
import com.selnelia.histor.logger.XLog;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100BackupOKHttp;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.service.AlbumBackupIntentService;
import com.selnelia.histor.statistics.backup.HSBackupTriggerManager;
import com.selnelia.histor.transferlist.backup.h100andH90.BackupInfo;
import com.selnelia.histor.transferlist.backup.impl.HSHBackupDao;
import com.selnelia.histor.ui.audio.HeartBeatJob;
import com.selnelia.histor.utils.CompressUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.PictureUtils;
import com.selnelia.histor.utils.SDCardUtils;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StringDeviceUitl;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance holds every field of the current run; autoBackup and the album callback reset
 * them, and HSApplication.hasBackupAlbumH100Task keeps a second run from starting while one holds
 * it.
 */
public class HSPhoneAlbumBackupManager {
    /**
     * Tag for the XLog trace that follows a run's progress, read alongside the AlbumBackTest
     * counters.
     */
    public static final String TEST = "AlbumBackTest";
    private final String TAG = getClass().getSimpleName();
    /**
     * Both thumbnail folders are resolved once, at class load, from the external storage root;
     * uploadThumbnail saves the large and small previews here under the uploaded file's name
     * before sending them.
     */
    private static final String BIG_THUMBNIALS_PATH = Environment.getExternalStorageDirectory() + "/histor/UploadThumbnials/.high/";
    private static final String SMALL_THUMBNIALS_PATH = Environment.getExternalStorageDirectory() + "/histor/UploadThumbnials/.low/";
    private static HSPhoneAlbumBackupManager mInstance;
    /**
     * Progress counters used for logging; startBackup assigns the field, and later steps call
     * incCur, decAll and getCur on it.
     */
    private AlbumBackTest test;
    /**
     * Read as input as well as written: a value of 6 turns failure callbacks into a plain record
     * update, timerRefresh only retries on 5 or 10, and onProgress only publishes while it is 0.
     */
    private int backupState;
    /**
     * Together with userName and type 0, this keys the HSHBackupDao record; setBackupState and
     * autoBackup refresh both from the current device.
     */
    private String deviceSerialNum; //区分设备
    private String userName;
    /**
     * Token and gateway are fetched again before each request; the last values stay here for
     * doUploadThumbnail and sendInform_log, which do not fetch them.
     */
    private String h100AccessToken;
    private String h100SaveGateway;
    /**
     * filePath through h100FileCompleteSize describe the file being sent; updateTransferring
     * publishes them and updateBackupDB stores them in the record.
     */
    private String filePath;
    private int progress = 0;
    private long mNetSpeed;
    private long h100FileSize;
    private long h100FileCompleteSize = 0;
    /**
     * Created on the first resumed upload and reused for the later tail copies.
     */
    private ExecutorService executorService;
    /**
     * Kept so a new album query can cancel a previous AsyncTask that has not finished, whose
     * callback would otherwise reset the fields of the new run.
     */
    private PhotoUpAlbumHelper photoUpAlbumHelper;
    //待上传的照片
    private final Vector<PhotoUpImageItem> totalList = new Vector<>();
    /**
     * One Timer thread runs the delayed retries scheduled by timerRefresh.
     */
    private Timer timer = new Timer();
    //需要逐个校验的照片
    private Vector<PhotoUpImageItem> checkList = new Vector<>();
    //校验后需要备份的照片
    private Vector<PhotoUpImageItem> needBackup = new Vector<>();
    /**
     * Counts time-node replies that succeeded; when it equals the album count, the current reply
     * is treated as the last one.
     */
    private int index = 0;
    /**
     * True while the per-file check of the Camera album is running; while it is set, the last
     * time-node reply does not start the upload and sendCheckBackup starts it instead.
     */
    private volatile boolean isChecked = false;
    /**
     * The backup switch, read from the record when one exists and from preferences otherwise;
     * doUploadH100 and doCheckContinue re-read it from preferences.
     */
    private volatile boolean isH100PhotoBackupChecked;
    /**
     * Set once the last album has answered; sendCheckBackup starts the upload only after this is
     * true.
     */
    private volatile boolean isGetTimeNodeCompelete = false;
    /**
     * One timeout retry per run, shared by the per-file check, the head check and the upload; a
     * timeout in any of them uses it up for the others.
     */
    private volatile boolean isReTry = false;
    /**
     * Allows one immediate restart after a time-node timeout. autoBackup does not clear it, so a
     * second timeout, also one of another album of the same run, takes the error path with its
     * delayed retry. It is cleared once a run has all its time nodes.
     */
    private volatile boolean isTimeNodeReTry = false;
    /**
     * Keeps startBackup from starting the upload loop a second time in the same run.
     */
    private volatile boolean isStartBackup = false;
    //记录当前校验进度
    private int checkIndex = 0;
    /**
     * True from the start of an upload until its success or failure callback; uploadCheckBackup
     * returns at once while it is set, and doUploadH100 and doCheckContinue skip sending.
     */
    private volatile boolean isUploading = false;
    /**
     * A single EventBus payload, refilled and posted again on each progress update.
     */
    private HSBackUpBean bean = new HSBackUpBean();
    /**
     * The instance record written by updateBackupDB and updateBackupSuccess; the local variables
     * also named backupInfo are separate copies read from the DAO.
     */
    private BackupInfo backupInfo = new BackupInfo();
    /**
     * The number of bytes the device already held when an upload was resumed; onProgress adds it
     * so the figures cover the whole file, not just the tail.
     */
    private volatile long offsetSize = 0;
    /**
     * Enables resumed uploads in uploadContinueFile's path; only autoBackup sets it, and only to
     * true.
     */
    private boolean isNewVersion = false;

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private HSPhoneAlbumBackupManager() {
    }

    /**
     * Creates the instance on the first call; the second null check inside the class lock makes
     * two threads that pass the first check together create only one instance.
     */
    public static HSPhoneAlbumBackupManager getInstance() {
        if (mInstance == null) {
            synchronized (HSPhoneAlbumBackupManager.class) {
                if (mInstance == null) {
                    mInstance = new HSPhoneAlbumBackupManager();
                }
            }
        }
        return mInstance;
    }

    public int getBackupState() {
        return backupState;
    }

    /**
     * Applies a state pushed from outside the class and logs it before the device lookup.
     */
    public void setBackupState(int backupState) {
        this.backupState = backupState;
        KLog.e(TAG, "setBackupState   backupState=  " + backupState);
        HSDeviceBean currentDevice = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        // With no device for CURRENT_SN, the field is already changed but nothing is written,
        // cancelled or restarted.
        if (currentDevice == null) return;
        deviceSerialNum = currentDevice.getSn();
        userName = currentDevice.getUserName();
        // States 0 and 3 cancel the HTTP work and restart through autoBackup, 6 cancels without a
        // restart, 4 restarts without cancelling, and any other value is only written. Every
        // branch clears hasBackupAlbumH100Task, so autoBackup's guard lets a new run start.
        if (this.backupState == 0 || this.backupState == 3) {
            HSApplication.hasBackupAlbumH100Task = false;
            // Cancelling before autoBackup keeps callbacks of the old run from acting on the
            // fields that the new run resets.
            HSH100BackupOKHttp.getInstance().cancel();
            updateViewStatus();
            autoBackup();
        } else if (this.backupState == 6) {
            HSApplication.hasBackupAlbumH100Task = false;
            HSH100BackupOKHttp.getInstance().cancel();
            updateViewStatus(); // 停止备份时更新数据库中的进度
            XLog.e(TEST, "\u505c\u6b62\u5907\u4efd");
        } else if (this.backupState == 4) {
            HSApplication.hasBackupAlbumH100Task = false;
            updateViewStatus();
            autoBackup();
        } else {
            HSApplication.hasBackupAlbumH100Task = false;
            updateViewStatus();
        }
    }

    /**
     * 开始备份，是否获取时间节点逻辑
     *
     * @param context
     */
    public void startBackup(Context context) {
        // Hands the finished queue to the upload loop; it only acts while the switch is on and
        // this run has not started uploading yet.
        KLog.e(TAG, "startBackup");
        // Resets the log counters so the total equals the queue size and the current count starts
        // at 0.
        test = AlbumBackTest.INSTANCE;
        XLog.e(TEST, "\u5907\u4efd\u524d\u6821\u9a8c\u5b8c\u6210\uff0c\u5171\u6709" + totalList.size() + "\u5f20\u56fe\u7247\u9700\u8981\u5907\u4efd");
        test.setAll(totalList.size());
        test.setCur(0);

        boolean isH100Online = (boolean) SharedPreferencesUtil.getH100Param(context, "isOnline", false);

        if (isH100PhotoBackupChecked) {
            if (!isStartBackup) {
                if (isH100Online) {
                    // When remote backup is unsupported, the state becomes 11;
                    // hasBackupAlbumH100Task is not cleared on this path.
                    if (!ToolUtils.isSupportRemoteBackUp()) {
                        backupState = 11;
                        updateViewStatus();
                        return;
                    }
                    // On a non-Wi-Fi connection, the upload only goes ahead when the flowBackUp
                    // preference allows it; otherwise the state is 8.
                    if (!HSApplication.bH100ConnectedIsWifi && !(boolean) SharedPreferencesUtil.getH100Param(HSApplication.mContext, "flowBackUp", false)) {
                        HSApplication.hasBackupAlbumH100Task = false;
                        backupState = 8;
                        updateViewStatus();
                    } else {
                        // The task flag and isStartBackup are set before the first check request,
                        // so later callers of startBackup in this run do nothing.
                        HSApplication.hasBackupAlbumH100Task = true;
                        isStartBackup = true;
                        uploadCheckBackup();
                    }
                } else {
                    backupState = 9;
                    updateViewStatus();
                }
            }
        }
    }

    /**
     * 自动备份，首先先获取时间节点，然后校验，然后开始备份。
     */
    public void autoBackup() {
        // Starts a run from scratch; per-run fields and all three lists are cleared first, before
        // the device lookup, so even a missing device leaves an empty queue.
        XLog.w(TEST, "\u5c1d\u8bd5\u5907\u4efd");
        isChecked = false;
        index = 0;
        checkIndex = 0;
        isGetTimeNodeCompelete = false;
        isReTry = false;
        isStartBackup = false;
        isUploading = false;
        needBackup.clear();
        checkList.clear();
        totalList.clear();

        HSDeviceBean currentDevice = HSDeviceInfo.getCurrentDevice();
        if (currentDevice == null) return;
        // Passes a fixed build string to isH100NewVersion; when it returns true, resumed uploads
        // are allowed for this and later runs.
        if (HSH100Util.isH100NewVersion(null, "V1.22.0_Build_190417")) {
            isNewVersion = true;
        }
        deviceSerialNum = currentDevice.getSn();
        userName = currentDevice.getUserName();

        // The record with type 0 for this device and user decides the switch state; without a
        // record the stored preference is used.
        BackupInfo backupInfo = HSHBackupDao.getInstance().query(deviceSerialNum, userName, 0);
        if (backupInfo != null) {
            isH100PhotoBackupChecked = backupInfo.isBackupSwitchState();
        } else {
            isH100PhotoBackupChecked = SharedPreferencesUtil.getInstance().getH100BackupSwitchStatus();
        }

        boolean isH100Online = (boolean) SharedPreferencesUtil.getH100Param(HSApplication.mContext, "isOnline", false);
        // Refreshes the global Wi-Fi flag that later steps read instead of querying the network
        // again.
        HSApplication.bH100ConnectedIsWifi = HSH100Util.isWifiConnnected(HSApplication.mContext);

        XLog.e(TEST, "isH100PhotoBackupChecked = " + isH100PhotoBackupChecked);
        XLog.e(TEST, "hasBackupAlbumH100Task = " + HSApplication.hasBackupAlbumH100Task);
        XLog.e(TEST, "isH100Online = " + isH100Online);

        // A run starts only when the switch is on and no run holds the task flag, which is why the
        // end paths clear that flag.
        if (isH100PhotoBackupChecked && !HSApplication.hasBackupAlbumH100Task) {
            if (!isH100Online) {
                backupState = 9;
                updateViewStatus();
            } else {
                if (!HSApplication.bH100ConnectedIsWifi && !(boolean) SharedPreferencesUtil.getH100Param(HSApplication.mContext, "flowBackUp", false)) {
                    backupState = 8;
                    updateViewStatus();
                } else if (backupInfo == null) {
                    backupState = 3;
                    BackupInfo backupInfoTmp = new BackupInfo();
                    backupInfoTmp.setType(0);
                    backupInfoTmp.setTitle(HSApplication.getInstance().getString(R.string.phone_photo));
                    backupInfoTmp.setDetail(HSApplication.getInstance().getString(R.string.local) + "-" + StringDeviceUitl.getStringByDevice(R.string.h100, -1));
                    backupInfoTmp.setDeviceSerialNum(deviceSerialNum);
                    backupInfoTmp.setUser(userName);
                    backupInfoTmp.setState(backupState);
                    HSHBackupDao.getInstance().add(backupInfoTmp);
                    return;
                } else {
                    // Restores the stored state; a stored 6 leaves the run idle, so a stopped
                    // backup stays stopped across autoBackup calls.
                    backupState = backupInfo.getState();
                    if (backupState != 6) {
                        XLog.e(TEST, "\u5f00\u59cb\u5907\u4efd");
                        // The flag is set before queryAblums so that further autoBackup calls skip
                        // while the albums load.
                        HSApplication.hasBackupAlbumH100Task = true;
                        queryAblums();
                        updateViewStatus();
                    }
                }
            }
        }
    }

    /**
     * 获取所选的相册列表和所有相册列表
     */
    private void queryAblums() {
        // Loads the contents of the selected albums in a PhotoUpAlbumHelper AsyncTask and
        // continues in its callback.
        KLog.e(TAG, "queryAblums");
        ArrayList<AlbumInfo> albumInfos = AlbumManager.getInstance().getSelectAlbums();
        // No selected album counts as a finished backup.
        if (albumInfos == null || albumInfos.size() == 0) {
            updateBackupSuccess();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android M and later, a missing storage read permission returns here without any
            // state change.
            if (ActivityCompat.checkSelfPermission(HSApplication.mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        try {
            if (photoUpAlbumHelper != null) {
                // An unfinished previous helper is cancelled so its callback cannot reset fields
                // in the middle of this run.
                if (AsyncTask.Status.FINISHED != photoUpAlbumHelper.getStatus()) {
                    photoUpAlbumHelper.cancel(true);
                }
            }
            photoUpAlbumHelper = new PhotoUpAlbumHelper();
            photoUpAlbumHelper.init(HSApplication.getInstance(), albumInfos);
            photoUpAlbumHelper.setGetAlbumList(new PhotoUpAlbumHelper.GetAlbumList() {
                @Override
                public void getAlbumList(List<PhotoUpImageBucket> photoUpImageBucketList) {
                    // The reset is repeated here because the list arrives later, and fields may
                    // have changed between the query and its answer.
                    isChecked = false;
                    index = 0;
                    checkIndex = 0;
                    isGetTimeNodeCompelete = false;
                    isReTry = false;
                    isStartBackup = false;
                    isUploading = false;
                    needBackup.clear();
                    checkList.clear();
                    totalList.clear();

                    // A null list ends the run at this point.
                    if (photoUpImageBucketList == null) return;

                    autoBackupChooseAlbum(photoUpImageBucketList);

                    XLog.e(TEST, "\u9009\u62e9\u4e86" + photoUpImageBucketList.size() + "\u4e2a\u76f8\u518c");
                    for (PhotoUpImageBucket photoUpImageBucket : photoUpImageBucketList) {
                        XLog.e(TEST, "\u76f8\u518c\u540d\uff1a" + photoUpImageBucket.bucketName + "\uff0c \u56fe\u7247\u6570\uff1a " + photoUpImageBucket.getImageList().size());
                    }
                }
            });
            photoUpAlbumHelper.execute(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 开始备份前校验
     */
    public void autoBackupChooseAlbum(List<PhotoUpImageBucket> albumList) {
        // Re-runs the online and network checks at the moment the album list is ready, then
        // requests the time nodes.
        index = 0;
        totalList.clear();
        // Lets the upload start again once this list's time nodes are in.
        isStartBackup = false;

        boolean isH100Online = (boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "isOnline", false);

        if (isH100PhotoBackupChecked) {
            if (!isH100Online) {
                backupState = 9;
                updateViewStatus();
            } else {
                if (!HSApplication.bH100ConnectedIsWifi && !(boolean) SharedPreferencesUtil.getH100Param(HSApplication.mContext, "flowBackUp", false)) {
                    HSApplication.hasBackupAlbumH100Task = false;
                    backupState = 8;
                    updateViewStatus();
                } else {
                    XLog.e(TEST, "\u5f00\u59cb\u5907\u4efd\u524d\u6821\u9a8c");
                    getAlbumsTimeNode(albumList);
                }
            }
        }
    }

    /**
     * 获取相册时间节点
     *
     * @param list
     */
    private void getAlbumsTimeNode(List<PhotoUpImageBucket> list) {
        // Sends one time-node request per album without waiting between them. Replies can come
        // back in any order, so the shared index counter decides which reply is the last, not the
        // loop order. Example: for albums A, B and C answered in the order B, A, C, index goes 1,
        // 2, 3, and only C's callback finishes the step.
        KLog.e(TAG, "autoBackupChooseAlbum totalList= " + totalList.size());
        final int count = list.size();
        // An empty album list counts as a finished backup.
        if (count == 0) {
            updateBackupSuccess();
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            PhotoUpImageBucket photoUpImageBucket = list.get(i);
            List<PhotoUpImageItem> photoUpImageList = photoUpImageBucket.getImageList();
            // photoUpImageBucket and photoUpImageList belong to the album of this loop pass, while
            // obj in the reply names an album; the two are compared below.
            RequestApi.getInstance().getTimeNode(photoUpImageBucket, new RequestApi.TimeNodeCallback() {
                @Override
                public void onSuccess(Object obj, long timeNode) {
                    // index grows on every successful reply, including replies that are dropped
                    // below, so a dropped reply still counts toward count.
                    index++;
                    if (index == count) {
                        // Once every album has answered, a later time-node timeout may again
                        // trigger one immediate restart.
                        isTimeNodeReTry = false;
                    }
                    PhotoUpImageBucket answeredBucket = (PhotoUpImageBucket) obj;
                    KLog.e(TAG, "BucketName= " + photoUpImageBucket.getBucketName() + "  timeNode = " + timeNode + "  subDir = " + answeredBucket.getBucketName());
                    String bucketPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DCIM;
                    KLog.e(TAG, "path= " + answeredBucket.getImageList().get(0).getImagePath());
                    // The Camera branch needs the reply's bucket to be named Camera and its first
                    // item's path to equal the DCIM directory string.
                    if (bucketPath.equals(answeredBucket.getImageList().get(0).getImagePath()) && "Camera".equals(answeredBucket.getBucketName())) {
                        // With no node, the device cannot filter by date, so every item of the
                        // album goes into checkList and is checked one request at a time.
                        if (timeNode == 0) { //没有时间节点，逐个文件校验
                            isChecked = true;
                            checkIndex = 0;
                            needBackup.clear();
                            checkList.clear();
                            checkList.addAll(photoUpImageList); //全部文件
                            // If Camera's reply is the last one, this marks the nodes complete;
                            // sendCheckBackup then starts the upload when its last check answers.
                            if (index == count) {
                                isGetTimeNodeCompelete = true;
                            }
                            doCheckBackup();
                        } else {
                            XLog.e(TEST, "\u6821\u9a8cCamera\u76f8\u518c");
                            // With a node, only items modified at or after it are queued, without
                            // per-file checks.
                            List<PhotoUpImageItem> mImageItemList = getBackupList(photoUpImageList, timeNode);
                            if (mImageItemList.size() > 0) {
                                totalList.addAll(mImageItemList);
                            }
                            KLog.e(TAG, "index= " + index + "  count = " + count + "  isChecked = " + isChecked);
                            if (count == index) {
                                isGetTimeNodeCompelete = true;
                                // A set isChecked means per-file checks are still running, and
                                // their last answer starts the upload instead of this reply.
                                if (!isChecked) {
                                    if (totalList.size() > 0) {
                                        startBackup(HSApplication.getInstance());
                                    } else {
                                        updateBackupSuccess();
                                    }
                                }
                            }
                        }
                    } else {
                        // A reply that names another album is dropped after it was counted, so
                        // none of this album's items enter totalList.
                        if (photoUpImageBucket.getBucketName() == null || !photoUpImageBucket.getBucketName().equals(answeredBucket.getBucketName())) {
                            return;
                        }
                        XLog.e(TEST, "\u6821\u9a8c\u76f8\u518c\uff1a" + photoUpImageBucket.getBucketName());
                        List<PhotoUpImageItem> itemList = getBackupList(photoUpImageList, timeNode);//需要备份的文件
                        if (itemList.size() > 0) {
                            totalList.addAll(itemList);
                        }
                        KLog.e(TAG, "index= " + index + "  count = " + count + "  isChecked = " + isChecked);
                        if (count == index) {               //所有相册时间节点都获取完成。
                            isGetTimeNodeCompelete = true;
                            if (!isChecked) {
                                // Per-file check results that finished earlier are sorted and
                                // queued behind the date-filtered items.
                                if (needBackup.size() > 0) {
                                    Collections.sort(needBackup, new ImageComparator());
                                    totalList.addAll(needBackup);
                                }
                                if (totalList.size() > 0) {
                                    KLog.e(TAG, "autoBackupChooseAlbum   backupState= " + backupState);
                                    KLog.e(TAG, "autoBackupChooseAlbum===============");
                                    startBackup(HSApplication.getInstance());
                                } else {
                                    updateBackupSuccess();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFail(int statusCode, String error_msg) {
                    // The flag is cleared first so that the restart below, or timerRefresh, can
                    // start a new run.
                    HSApplication.hasBackupAlbumH100Task = false;
                    KLog.e(TAG, "\u65f6\u95f4\u8282\u70b9\u5f02\u5e38 autoBackupChooseAlbum  backupState= " + backupState + "  statusCode=" + statusCode + "  error_msg= " + error_msg);
                    // After a stop (state 6) the record is only updated, with no retry.
                    if (backupState == 6) {
                        updateViewStatus();
                    } else if (error_msg.contains("timeout")) {
                        // The first timeout restarts the whole run at once; a second one goes
                        // through updateErrorStatus and its delayed retry.
                        if (!isTimeNodeReTry) {
                            isTimeNodeReTry = true;
                            XLog.e(TEST, "\u5907\u4efd\u524d\u6821\u9a8c\u5931\u8d25\uff0c\u91cd\u65b0\u6821\u9a8c");
                            autoBackup();
                        } else {
                            updateErrorStatus();
                            XLog.e(TEST, "\u5907\u4efd\u524d\u6821\u9a8c\u5931\u8d25" + error_msg);
                        }
                    } else {
                        // Errors other than timeouts set state 10, and timerRefresh schedules a
                        // retry for that state as well.
                        updateCheckDataErrorStatus();
                        XLog.e(TEST, "\u5907\u4efd\u524d\u6821\u9a8c\u5931\u8d25" + error_msg);
                    }
                }
            });
        }
    }


    /**
     * 文件时间节点处理
     *
     * @param list
     * @param timeNode
     * @return
     */
    private List<PhotoUpImageItem> getBackupList(List<PhotoUpImageItem> list, long timeNode) {
        // Keeps the items whose modify date is at or after timeNode and orders them with
        // ImageComparator. Example: with node 1000 and dates 900, 1000 and 1500, the last two are
        // kept; with node 0 every item is kept.
        List<PhotoUpImageItem> itemsList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            PhotoUpImageItem itemList = list.get(i);
            long modifyTime = itemList.getModifyDate();
            if (modifyTime >= timeNode) {
                itemsList.add(itemList);
            }
        }
        Collections.sort(itemsList, new ImageComparator());
        XLog.d(TEST, "\u65f6\u95f4\u8282\u70b9\uff1a" + timeNode);
        XLog.d(TEST, "\u5e94\u5907\u4efd\u6570\u91cf\uff1a" + itemsList.size());
        return itemsList;
    }

    /**
     * 如果里面有文件就备份里面的文件
     */
    private void doCheckContinue() {
        // Resume path for the head item. It posts the backup_upload parameters with an empty body
        // and reads the returned size as the bytes the device already holds. A size of 0 uploads
        // the original file again; any other size copies the rest of the local file from that
        // offset and appends it.
        boolean isH100Online = (boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "isOnline", false);
        isH100PhotoBackupChecked = SharedPreferencesUtil.getInstance().getH100BackupSwitchStatus();
        // An empty queue means the run is finished, with state 4.
        if (totalList.size() == 0) {
            backupState = 4;
            updateBackupSuccess();
            return;
        }
        // Sending needs the task flag, the device online and no upload in progress; if any of
        // these fails, this method sends nothing and changes no state.
        if (HSApplication.hasBackupAlbumH100Task && isH100Online && !isUploading) {
            if (HSApplication.bH100ConnectedIsWifi || (boolean) SharedPreferencesUtil.getH100Param(HSApplication.mContext, "flowBackUp", false)) {
                if (isH100PhotoBackupChecked) {
                    PhotoUpImageItem item = totalList.get(0);
                    File uploadFile = new File(item.getImagePath());
                    String uuid;
                    String uploadPath;
                    String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    // Items under the primary storage root use the phone's UUID and album backup
                    // name; other items use the SD card UUID and a folder name built from
                    // resources and the phone name.
                    if (item.getImagePath().contains(sdPath)) {
                        uuid = ToolUtils.getMyUUID(HSApplication.getInstance());
                        uploadPath = ToolUtils.getAlbumBackupName();
                    } else {
                        uuid = SDCardUtils.getSdUuid(HSApplication.getInstance());
                        uploadPath = HSApplication.getInstance().getString(R.string.from) + " " + ToolUtils.getPhoneName() + HSApplication.getInstance().getString(R.string.fromtoSD);
                    }
                    String encodeUploadPath = null;
                    String encodeFileName = null;
                    try {
                        // Names are URL-encoded; if encoding fails, the parameter stays null.
                        encodeUploadPath = URLEncoder.encode(uploadPath, "UTF-8");
                        encodeFileName = URLEncoder.encode(uploadFile.getName(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    h100AccessToken = ToolUtils.getH100Token();
                    h100SaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                    if (!TextUtils.isEmpty(h100AccessToken) && !TextUtils.isEmpty(h100SaveGateway)) {
                        Map<String, String> params = new HashMap<>();
                        params.put("access_token", h100AccessToken);
                        params.put("action", "backup_upload");
                        params.put("file_name", encodeFileName);
                        params.put("dir_name", encodeUploadPath);
                        params.put("mtime", item.getModifyDate() + "");
                        params.put("stime", item.getTakenTime() + "");
                        params.put("ctime", item.getTakenTime() + "");
                        params.put("file_size", item.getSize() + "");
                        params.put("uuid", uuid);
                        params.put("sub_dir", item.getBucketName());
                        params.put("sub_dir_uuid", item.getBucketId());
                        BackupInfo backupInfo = HSHBackupDao.getInstance().query(deviceSerialNum, userName, 0);
                        // temp_suffix carries the recorded task id, so the device can find the
                        // partial file stored under it; with no record, a fresh value from
                        // nanoTime/1000 is sent.
                        params.put("temp_suffix", backupInfo == null ? (System.nanoTime() / 1000) + "" : (backupInfo.getTaskUniqueId() + ""));
                        params.put("mode", "3");

                        KLog.e(TAG, "fileName= " + uploadFile.getName());
                        // A local file that no longer exists is counted as done and dropped, and
                        // the loop moves on to the next head.
                        if (!uploadFile.exists()) {
                            test.incCur();
                            XLog.i(TEST, "\u672c\u5730\u56fe\u7247\u4e0d\u5b58\u5728\uff0c fileName= " + uploadFile.getName() + " \u8fdb\u5ea6 " + test.getCur() + " / " + test.getAll());
                            totalList.remove(0);
                            uploadCheckBackup();
                            return;
                        }
                        h100FileSize = item.getSize();
                        filePath = item.getImagePath();
                        KLog.d(TAG, "doUploadH100: " + params.toString());
                        HSH100BackupOKHttp.getInstance().post(null, h100SaveGateway + "/rest/1.1/file", params, "", new JsonResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, JSONObject response) {
                                if (response.has("path")) {
                                    try {
                                        long offset = response.getLong("size");
                                        // Offset 0 means the device holds nothing usable, so the
                                        // whole original file is uploaded and the offset used for
                                        // progress is cleared.
                                        if (0 == offset) {
                                            if (totalList.size() > 0) {
                                                PhotoUpImageItem item = totalList.get(0);
                                                File uploadFile = new File(item.getImagePath());
                                                doUploadH100(uploadFile, false);
                                            }
                                            offsetSize = 0;
                                        } else {
                                            // Example: size 3000 for a 5000-byte file copies the
                                            // last 2000 bytes into a temp file and appends them.
                                            offsetSize = offset;
                                            uploadContinueFile(item, offset);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    updateErrorStatus();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String error_msg) {
                                if (backupState == 6) {
                                    updateViewStatus();
                                } else {
                                    updateErrorStatus();
                                }
                                KLog.e(TAG, "statusCode= " + statusCode + "  error_msg=  " + error_msg);
                            }
                        });
                    } else {
                        updateErrorStatus();
                    }
                }
            }
        }
    }

    /**
     * 上传中断的文件，分离未完成的文件，放入临时文件夹上传，成功删除临时文件
     *
     * @param item
     * @param recordSize
     */
    private void uploadContinueFile(PhotoUpImageItem item, long recordSize) {
        // Copies the part of the local file from recordSize to its end into .tempBackupFile, under
        // the item's file name, on a pool thread. After the copy, doUploadH100(saveFile, true) is
        // posted to the main thread; a failed copy or close posts updateErrorStatus instead.
        File file = new File(item.getImagePath());
        // The length is taken before the copy starts; it bounds how many bytes the copy may write.
        long size = file.length();
        long pointSize = recordSize;
        File tmpFolder = new File(Environment.getExternalStorageDirectory() + "/histor/" + ".tempBackupFile/");
        if (!tmpFolder.exists()) {
            tmpFolder.mkdirs();
        }
        File saveFile = new File(Environment.getExternalStorageDirectory() + "/histor/" + ".tempBackupFile/" + item.getFileName());
        // A leftover temp file with the same name is removed before the new copy is written.
        if (saveFile.exists()) {
            saveFile.delete();
        }
        if (executorService == null) {
            executorService = Executors.newCachedThreadPool();
        }
        executorService.execute(() -> {
            RandomAccessFile rfi = null;
            BufferedOutputStream bos = null;
            boolean copied = false;
            try {
                rfi = new RandomAccessFile(file, "r");
                bos = new BufferedOutputStream(new FileOutputStream(saveFile));
                // Seeking to the offset skips the bytes that the device already holds.
                rfi.seek(pointSize);
                byte[] buffer = new byte[1024];
                int n;
                // Example: a 5000-byte file with offset 3000 leaves 2000 bytes. Reads of 1024 and
                // 976 bring writeSize to 0, and the next read returns -1. If the file has grown
                // and a read returns 1024 while 976 remain, writeSize becomes -48 and only 976
                // bytes are written before the loop stops.
                long writeSize = size - pointSize;
                while (-1 != (n = rfi.read(buffer))) {
                    writeSize -= n;
                    if (writeSize < 0) {
                        bos.write(buffer, 0, (int) (writeSize + n));
                        break;
                    }
                    bos.write(buffer, 0, n);
                }
                copied = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (rfi != null) {
                        rfi.close();
                    }
                    if (bos != null) {
                        bos.close();
                    }
                } catch (IOException e) {
                    // A failed close also counts as a failed copy, so a partly written temp file
                    // is not uploaded.
                    copied = false;
                    e.printStackTrace();
                }
            }

            if (!copied) {
                new Handler(Looper.getMainLooper()).post(() -> updateErrorStatus());
                return;
            }
            // Posting to the main looper runs the upload start, and the state changes it makes, on
            // the main thread rather than the pool thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                doUploadH100(saveFile, true);
            });
        });

    }

    /**
     * 执行上传
     *
     * @param uploadFile
     * @param isContinue 是否中断续传
     */
    private void doUploadH100(File uploadFile, boolean isContinue) {
        // Uploads uploadFile for the head item of totalList. The metadata (dates, size, album)
        // comes from the head item even when uploadFile is the temp tail copy, so file_size
        // reports the size of the whole original.
        boolean isH100Online = (boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "isOnline", false);
        isH100PhotoBackupChecked = SharedPreferencesUtil.getInstance().getH100BackupSwitchStatus();
        // An empty queue finishes the run with state 4.
        if (totalList.size() == 0) {
            backupState = 4;
            updateBackupSuccess();
            return;
        }
        // Every condition is re-read here because time passes between the check and the upload;
        // when any fails, the else branch at the end reports the reason as a state.
        if (HSApplication.hasBackupAlbumH100Task && isH100Online && !isUploading
                && (HSApplication.bH100ConnectedIsWifi || (boolean) SharedPreferencesUtil.getH100Param(HSApplication.mContext, "flowBackUp", false))
                && isH100PhotoBackupChecked) {
            PhotoUpImageItem item = totalList.get(0);
            String uuid;
            String uploadPath;
            String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (item.getImagePath().contains(sdPath)) {
                uuid = ToolUtils.getMyUUID(HSApplication.getInstance());
                uploadPath = ToolUtils.getAlbumBackupName();
            } else {
                uuid = SDCardUtils.getSdUuid(HSApplication.getInstance());
                uploadPath = HSApplication.getInstance().getString(R.string.from) + " " + ToolUtils.getPhoneName() + HSApplication.getInstance().getString(R.string.fromtoSD);
            }
            String encodeUploadPath = null;
            String encodeFileName = null;
            try {
                encodeUploadPath = URLEncoder.encode(uploadPath, "UTF-8");
                encodeFileName = URLEncoder.encode(uploadFile.getName(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            h100AccessToken = ToolUtils.getH100Token();
            h100SaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
            if (TextUtils.isEmpty(h100AccessToken) || TextUtils.isEmpty(h100SaveGateway)) {
                updateErrorStatus();
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("access_token", h100AccessToken);
            params.put("action", "backup_upload");
            params.put("file_name", encodeFileName);
            params.put("dir_name", encodeUploadPath);
            params.put("mtime", item.getModifyDate() + "");
            params.put("stime", item.getTakenTime() + "");
            params.put("ctime", item.getTakenTime() + "");
            params.put("file_size", item.getSize() + "");
            params.put("uuid", uuid);
            params.put("sub_dir", item.getBucketName());
            params.put("sub_dir_uuid", item.getBucketId());
            long currentTime = 0;
            // A resumed upload asks the device to append and reuses the recorded task id as
            // temp_suffix; without a record there is no id to append to, so it returns.
            if (isContinue) {
                params.put("append", "yes");
                BackupInfo backupInfo = HSHBackupDao.getInstance().query(deviceSerialNum, userName, 0);
                if (backupInfo == null) return;
                params.put("temp_suffix", (backupInfo.getTaskUniqueId()) + "");
            } else {
                // A fresh upload gets a new id, which updateBackupDB below stores as the task
                // unique id; a later resume sends that id back as temp_suffix.
                currentTime = System.nanoTime() / 1000;
                params.put("temp_suffix", currentTime + "");
            }
            KLog.e(TAG, "fileName= " + uploadFile.getName());
            // A missing file is counted as done and skipped, and the loop goes on with the next
            // head.
            if (!uploadFile.exists()) {
                test.incCur();
                XLog.i(TEST, "\u672c\u5730\u56fe\u7247\u4e0d\u5b58\u5728\uff0c fileName= " + uploadFile.getName() + " \u8fdb\u5ea6 " + test.getCur() + " / " + test.getAll());
                totalList.remove(0);
                uploadCheckBackup();
                return;
            }
            h100FileSize = item.getSize();
            filePath = item.getImagePath();

            // State 0 marks a transfer in progress unless a stop (6) has already arrived;
            // onProgress only publishes while the state is 0.
            if (backupState != 6) {
                backupState = 0;
            }
            // The record is written before sending, so the new task id is saved even if the upload
            // is interrupted, and a resume can find it.
            updateBackupDB(backupState, currentTime); //更新文件名、进度

            // This blocks uploadCheckBackup and doCheckContinue until a callback clears it.
            isUploading = true;
            KLog.d(TAG, "doUploadH100: " + params.toString());
            XLog.i(TEST, "doUpload\u5f00\u59cb\u4e0a\u4f20\u5171\u8ba1\uff1a" + totalList.size());
            HSBackupTriggerManager.getInstance().backupTriggerMonitor("phone_photos_backup", HSBackupTriggerManager.TRIGGER);
            HSH100BackupOKHttp.getInstance().upload(null, h100SaveGateway + "/rest/1.1/file", params, uploadFile, new JsonResponseHandler() {
                @Override
                public void onProgress(long currentBytes, long totalBytes) {
                    super.onProgress(currentBytes, totalBytes);
                    if (backupState == 0) {
                        if (0 != totalBytes) {
                            h100FileSize = totalBytes + offsetSize;
                            h100FileCompleteSize = currentBytes + offsetSize;
                            progress = Math.round((float) (currentBytes + offsetSize) / (totalBytes + offsetSize) * 100f);
                            updateTransferring();
                        }
                    }
                }

                @Override
                public void onProgressWithSpeed(long currentBytes, long totalBytes, long speed) {
                    super.onProgressWithSpeed(currentBytes, totalBytes, speed);
                    // A speed of 0 keeps the last non-zero speed, so the display does not drop to
                    // zero between samples.
                    if (speed != 0) {
                        mNetSpeed = speed;
                    }
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.e(TAG, "onSuccess  " + response.toString());
                    // Cleared first so the next uploadCheckBackup call can run.
                    isUploading = false;
                    try {
                        if (totalList.size() > 0) {
                            // The temp tail copy is named after the head item, so it is deleted
                            // whether this upload was a resume or not; a missing file is simply
                            // skipped.
                            File originTmpFile = new File(Environment.getExternalStorageDirectory() + "/histor/" + ".tempBackupFile/" + totalList.get(0).getFileName());
                            if (originTmpFile.exists()) {
                                originTmpFile.delete();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A path in the reply marks success and is the device path used for the
                    // thumbnails; without it, the result is an error with a delayed retry.
                    if (response.has("path")) {
                        try {
                            if (totalList.size() > 0) {
                                totalList.remove(0);
                            }
                            test.incCur();
                            // Paths seen twice go into the repeat list of the log counters.
                            if (test.getList().contains(uploadFile.getAbsolutePath())) {
                                test.getRepeatList().add(uploadFile.getAbsolutePath());
                            } else {
                                test.getList().add(uploadFile.getAbsolutePath());
                            }
                            XLog.i(TEST, "\u5355\u5f20\u56fe\u7247\u5907\u4efd\u5b8c\u6210\uff0c fileName= " + uploadFile.getName() + "\uff0c\u8fdb\u5ea6 " + test.getCur() + " / " + test.getAll() + "\uff0c\u56fe\u7247\u65f6\u95f4\u6233 " + item.getModifyDate());
                            // Thumbnails are made on other threads, so the next item's check
                            // starts without waiting for them.
                            uploadThumbnail(uploadFile, item, response);
                            uploadCheckBackup();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        updateErrorStatus();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    KLog.e(TAG, "statusCode= " + statusCode + "  error_msg=  " + error_msg);
                    KLog.e(TAG, "backupState=" + backupState);
                    XLog.e(TEST, "\u5355\u5f20\u56fe\u7247\u5907\u4efd\u5931\u8d25\uff0c fileName= " + uploadFile.getName() + " \u8fdb\u5ea6 " + test.getCur() + " / " + test.getAll());
                    XLog.e(TEST, error_msg);

                    // Cleared so that a retry through uploadCheckBackup is not blocked.
                    isUploading = false;
                    if (backupState == 6) {
                        updateViewStatus();
                    } else {
                        // The first timeout of the run goes back to uploadCheckBackup, which
                        // checks the same head again before uploading it; later timeouts become
                        // errors.
                        if (error_msg.contains("timeout")) {
                            if (!isReTry) {
                                isReTry = true;
                                uploadCheckBackup();
                            } else {
                                updateErrorStatus();
                            }
                        } else {
                            // Only this exact message triggers a disk space query. Too little
                            // space sets state -2040 and clears the flag without calling
                            // timerRefresh, so no timed retry follows; otherwise the usual error
                            // path runs.
                            if ("java.net.ProtocolException: unexpected end of stream".equals(error_msg)) {
                                HSH100BackupOKHttp.getInstance().isSpaceEnough(error_msg, uploadFile.getPath(), 1, isSpaceEnough -> {
                                    if (!isSpaceEnough) {
                                        HSApplication.hasBackupAlbumH100Task = false;
                                        backupState = -2040;
                                        updateViewStatus();
                                    } else {
                                        updateErrorStatus();
                                    }
                                });
                            } else {
                                updateErrorStatus();
                            }
                            KLog.e(TAG, "onFailure =====");
                        }
                    }
                }
            });
        } else if (isH100PhotoBackupChecked) {
            if (isH100Online) {
                if (!HSApplication.bH100ConnectedIsWifi && !(boolean) SharedPreferencesUtil.getH100Param(HSApplication.mContext, "flowBackUp", false)) {
                    HSApplication.hasBackupAlbumH100Task = false;
                    backupState = 8;
                    updateViewStatus();
                } else {
                    // State 4 reports success again, 6 stores the stop, 2 clears the flag and
                    // stores the state, and any other value is treated as an error with a retry.
                    if (backupState == 4) {
                        updateBackupSuccess();
                    } else if (backupState == 6) {
                        updateViewStatus(); // 停止备份时更新数据库中的进度
                    } else if (backupState == 2) {
                        HSApplication.hasBackupAlbumH100Task = false;
                        updateViewStatus();
                    } else {
                        updateErrorStatus();
                        XLog.e(TEST, "\u72b6\u6001\u503c\u6709\u8bef");
                        XLog.e(TEST, "hasBackupAlbumH100Task: " + HSApplication.hasBackupAlbumH100Task);
                        XLog.e(TEST, "isUploading: " + isUploading);
                    }
                }
            } else {
                backupState = 9;
                updateViewStatus();
            }
        }
    }


    /**
     * Makes and uploads previews for a finished upload, keyed by the device path in response.
     * Images get two compressed copies made on a new thread, and videos get a thumbnail only when
     * the device offers the video thumbnail interface; other file types get no preview. The caller
     * has already checked that path exists.
     */
    private void uploadThumbnail(File uploadFile, PhotoUpImageItem item, JSONObject response) throws JSONException {
        String targetPath = response.get("path").toString();
        String fileName = uploadFile.getName();
        // The extension is the text after the last dot, in lower case; a name without a dot yields
        // the whole name.
        String fileType = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();

        if (HSTypeResource.get().isImageFile(fileType)) {
            final String path = item.getImagePath();
            final String thumbName = uploadFile.getName();
            final String bigThumbnailsPath = BIG_THUMBNIALS_PATH + thumbName;
            final String smallThumbnailsPath = SMALL_THUMBNIALS_PATH + thumbName;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The large copy uses 800 and 100.0F, the small one 300 and 30.0F; both are
                    // saved under the uploaded file's name.
                    Bitmap bigBitmap = CompressUtil.process(path, 800, 100.0F);
                    PictureUtils.saveImageToSD(bigBitmap, BIG_THUMBNIALS_PATH, thumbName);
                    final File bigThumbnialsFile = new File(bigThumbnailsPath);

                    Bitmap smallBitmap = CompressUtil.process(path, 300, 30.0F);
                    PictureUtils.saveImageToSD(smallBitmap, SMALL_THUMBNIALS_PATH, thumbName);
                    final File smallThumbnialsFile = new File(smallThumbnailsPath);

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Both previews must exist on disk before either is sent, so a failed
                            // compression sends neither.
                            if (bigThumbnialsFile.exists() && smallThumbnialsFile.exists()) {
                                KLog.e("\u538b\u7f29\u56fe\u7247\u5b58\u5728:", bigThumbnialsFile.exists() + "||||" + smallThumbnialsFile.exists());
                                doUploadThumbnail(bigThumbnialsFile, true, targetPath);
                                doUploadThumbnail(smallThumbnialsFile, false, targetPath);
                            }
                        }
                    });
                }
            }).start();
        } else if (HSTypeResource.get().isVideoFile(fileType) && VideoThumbnailUtil.isDeviceHasVideoThumbnailInterface()) {
            final String videoFilePath = item.getImagePath();
            final Handler handler = new Handler(Looper.getMainLooper());

            VideoThumbnailUtil.execute(new Runnable() {
                @Override
                public void run() {
                    KLog.i("VideoThumb", "videoFilePath : " + videoFilePath);
                    final File thumbnailFile = VideoThumbnailUtil.getThumbnail(HSApplication.mContext, videoFilePath);
                    // When no video thumbnail can be made, nothing is uploaded.
                    if (thumbnailFile == null) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            String realPath;
                            try {
                                // The path is read again from the reply, with targetPath as the
                                // fallback if that read fails.
                                realPath = response.getString("path");
                            } catch (JSONException e) {
                                realPath = targetPath;
                                e.printStackTrace();
                            }
                            VideoThumbnailUtil.uploadVideoThumbnail(HSApplication.mContext, thumbnailFile, realPath);
                        }
                    });
                }
            });
        }
    }


    /**
     * Sends one preview with quality 1 for the large copy and 3 for the small one, using the token
     * and gateway that the last request stored. The result is only logged and does not affect the
     * backup state.
     */
    private void doUploadThumbnail(final File uploadFile, final boolean isInfoPicture, String targetPath) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "upload_thumbnail");
        params.put("access_token", h100AccessToken);
        if (isInfoPicture) {
            params.put("quality", "1");
        } else {
            params.put("quality", "3");
        }
        params.put("path", targetPath);

        HSOkHttp.getInstance().upload(null, h100SaveGateway + "/rest/1.1/file", params, uploadFile, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e(TAG, isInfoPicture + "--- " + uploadFile.getName() + "===" + response.toString());
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.e("thumb-fail", isInfoPicture + error_msg);
            }
        });
    }


    /**
     * 备份进度
     */
    private void updateTransferring() {
        // Posts a snapshot of the current transfer; totalCount is the number of items left,
        // including the one being sent.
        if (bean == null) bean = new HSBackUpBean();
        bean.setFilePath(filePath);
        bean.setProgress(progress);
        bean.setState(backupState);
        bean.setNetworkSpeed(mNetSpeed);
        bean.setTotalSize(h100FileSize);
        bean.setCompleteSize(h100FileCompleteSize);
        bean.setTotalCount(totalList.size());
        bean.setBackUpOperate(HSBackUpBean.BackUpOperate.PHOTO_TO_H100);
        EventBus.getDefault().post(bean);
    }

    /**
     * 上传传输过程出现错误
     */
    private void updateErrorStatus() {
        // Records state 5 and hands the retry to timerRefresh, which restarts the run five seconds
        // later if conditions allow.
        HSApplication.hasBackupAlbumH100Task = false;
        backupState = 5;
        HSHBackupDao.getInstance().updateBackupState(deviceSerialNum, userName, backupState, 0);
        EventBus.getDefault().post("refresh_h100_Backup_State");
        KLog.e(TAG, "updateErrorStatus");
        timerRefresh();
    }

    /**
     * 上传校验出现错误
     */
    private void updateCheckDataErrorStatus() {
        // Same as updateErrorStatus, but with state 10, used for failed check requests;
        // timerRefresh treats both states alike.
        HSApplication.hasBackupAlbumH100Task = false;
        backupState = 10;
        HSHBackupDao.getInstance().updateBackupState(deviceSerialNum, userName, backupState, 0);
        EventBus.getDefault().post("refresh_h100_Backup_State");
        KLog.e(TAG, "updateErrorStatus");
        timerRefresh();
    }

    /**
     * 备份完成
     */
    private void updateBackupSuccess() {
        // Reports the finish to the device through sendInform_log, which is skipped if no token or
        // gateway is known, then writes the record as state 4 with the completion time. The
        // backupState field is not set here; callers such as uploadCheckBackup set it to 4 first.
        sendInform_log();
        XLog.e(TEST, "\u6240\u6709\u56fe\u7247\u5907\u4efd\u5b8c\u6210");
        if (AlbumBackTest.INSTANCE.getShow() != null) {
            AlbumBackTest.INSTANCE.getShow().invoke("\u6240\u6709\u56fe\u7247\u5907\u4efd\u5b8c\u6210");
        }
        // Clearing the flag lets the next autoBackup start a new run.
        HSApplication.hasBackupAlbumH100Task = false;
        if (backupInfo == null) {
            backupInfo = new BackupInfo();
        }
        backupInfo.setDeviceSerialNum(deviceSerialNum);
        backupInfo.setUser(userName);
        backupInfo.setState(4);
        backupInfo.setType(0);
        backupInfo.setCompleteTime(ToolUtils.dateToString(System.currentTimeMillis(), "yyyy.MM.dd  HH:mm"));

        HSHBackupDao.getInstance().updateBackupData(backupInfo);

        EventBus.getDefault().post("refresh_h100_Backup_State");
    }

    /**
     * 更新数据库备份
     */
    private void updateViewStatus() {
        // Writes the current state to the record and tells listeners to refresh; it does not
        // change the state itself.
        KLog.e(TAG,"updateViewStatus: deviceSerialNum = " + deviceSerialNum + "  userName= " + userName + " backupState=" + backupState);
        HSHBackupDao.getInstance().updateBackupState(deviceSerialNum, userName, backupState, 0);
        EventBus.getDefault().post("refresh_h100_Backup_State");
    }

    /**
     * 上传文件时，发送校验请求是否需要上传,循环检测
     *
     * @param photoUpImageItem
     */
    private void sendCheckBackup(PhotoUpImageItem photoUpImageItem) {
        // Checks one item of checkList with the device; a non-empty list in the reply means the
        // device still wants the file.
        List<HSBackupCheckRequest.ListBean> checkItems = new ArrayList<>();
        HSBackupCheckRequest hsBackupCheckRequest = new HSBackupCheckRequest();

        HSBackupCheckRequest.ListBean bean = new HSBackupCheckRequest.ListBean();
        bean.setFileName(photoUpImageItem.getFileName());
        bean.setStime(photoUpImageItem.getTakenTime());
        bean.setCtime(photoUpImageItem.getTakenTime());
        bean.setMtime(photoUpImageItem.getModifyDate());
        checkItems.add(bean);

        hsBackupCheckRequest.setList(checkItems);

        h100AccessToken = ToolUtils.getH100Token();
        h100SaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // Without a token or gateway, the check chain stops here with no state change.
        if (TextUtils.isEmpty(h100AccessToken) || TextUtils.isEmpty(h100SaveGateway)) {
            return;
        }
        String dirName = ToolUtils.getAlbumBackupName();
        String uuid = ToolUtils.getMyUUID(HSApplication.getInstance());
        String encodeDirName = null;
        try {
            encodeDirName = URLEncoder.encode(dirName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "check_backup_upload");
        params.put("dir_name", encodeDirName);
        params.put("uuid", uuid);
        params.put("sub_dir_uuid", photoUpImageItem.getBucketId());

        String json = new Gson().toJson(hsBackupCheckRequest);


        HSH100BackupOKHttp.getInstance().post(null, h100SaveGateway + "/rest/1.1/file", params, json, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // checkIndex grows only on success; doCheckBackup sends the next request from this
                // callback, so at most one check is in flight.
                checkIndex++;
                KLog.e(TAG, "sendCheckBackupfileName= " + photoUpImageItem.getFileName() + "  " + response.toString());
                HSBackupCheckRequest checkResult = new Gson().fromJson(response.toString(), HSBackupCheckRequest.class);
                List<HSBackupCheckRequest.ListBean> list = checkResult.getList();
                if (list != null && list.size() > 0) { //需要备份
                    needBackup.add(photoUpImageItem);
                }
                if (checkIndex < checkList.size()) { //还有未校验的文件
                    //继续检测下一个是否需要上传。
                    doCheckBackup();
                } else {
                    // With the checks done, the results are merged only if every time node is in;
                    // otherwise the last time-node reply finds isChecked false and does the merge
                    // itself.
                    isChecked = false;
                    KLog.e(TAG, "sendCheckBackup \u6821\u9a8c\u5b8c\u6210");
                    if (isGetTimeNodeCompelete) {
                        if (needBackup.size() > 0) {
                            Collections.sort(needBackup, new ImageComparator());
                            totalList.addAll(needBackup);
                        }
                        if (totalList.size() != 0) {
                            startBackup(HSApplication.getInstance());
                        } else {
                            updateBackupSuccess();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                if (backupState == 6) {
                    updateViewStatus();
                } else {
                    // A retry after the first timeout sends the same item again, because
                    // checkIndex has not moved.
                    if (error_msg.contains("timeout")) {
                        if (!isReTry) {
                            isReTry = true;
                            doCheckBackup();
                        } else {
                            updateErrorStatus();
                        }
                    } else {
                        updateErrorStatus();
                    }
                }
            }
        });

    }

    /**
     * 开始校验文件
     */
    private void doCheckBackup() {
        // Sends the check for the item at checkIndex while one remains; a null item stops the
        // chain without finishing the step.
        if (checkList.size() > 0 && checkIndex < checkList.size()) {
            PhotoUpImageItem photoUpImageItem = checkList.get(checkIndex);
            if (photoUpImageItem != null) {
                sendCheckBackup(photoUpImageItem);
            }
        }
    }

    /**
     * 当上传失败，暂停5秒中上传
     */
    private void timerRefresh() {
        // The switch and online flags are captured when the error happens, and the timer task uses
        // those values five seconds later.
        final boolean isH100PhotoBackupChecked = SharedPreferencesUtil.getInstance().getH100BackupSwitchStatus();
        final boolean isH100Online = (boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "isOnline", false);
        KLog.e(TAG, "isH100PhotoBackupChecked =" + isH100PhotoBackupChecked + "  isH100Online = " + isH100Online);
        // Only the two error states schedule a retry; any other state leaves the run as it is.
        if (backupState == 5 || backupState == 10) {  //定时刷新
            try {
                boolean currentConnect = ToolUtils.isEmpty(HSApplication.CONNECT_MODE);
                // With no connection mode, the state is set to 9 at once and no retry is
                // scheduled.
                if (currentConnect) {
                    backupState = 9;
                    updateViewStatus();
                    return;
                }
                // The task runs on the Timer thread. It restarts the run unless the state has
                // meanwhile become 0, 3 or 6, the states that setBackupState handles itself.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (isH100PhotoBackupChecked) {
                            if (isH100Online && HSApplication.CONNECT_MODE != null) {
                                KLog.e(TAG, "timerRefresh   autoBackup");
                                if (backupState != 0 && backupState != 3 && backupState != 6) {
                                    autoBackup();
                                }
                            } else {
                                backupState = 9;
                                updateViewStatus();
                            }
                        }
                    }
                }, 5000); //五秒后
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tells the device a backup run has finished, sending a fixed code and the phone name; it is
     * skipped without a token or gateway, and the reply is only logged.
     */
    private void sendInform_log() {
        if (TextUtils.isEmpty(h100AccessToken) || TextUtils.isEmpty(h100SaveGateway)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "inform_log");
        params.put("code", "2140");
        params.put("client", ToolUtils.getPhoneName());
        HSH100OKHttp.getInstance().get(h100SaveGateway + "/rest/1.1/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e(TAG, response.toString());
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.e(TAG, "error_msg= " + error_msg);
            }
        });

    }

    /**
     * Writes the whole transfer snapshot into the instance record. A uniqueId of 0 keeps the
     * stored task id: a fresh upload passes nanoTime/1000 and replaces it, while a resume passes
     * 0, so the id its temp_suffix used stays in place.
     */
    private void updateBackupDB(int state, long uniqueId) {
        if (backupInfo == null) backupInfo = new BackupInfo();
        backupInfo.setDeviceSerialNum(deviceSerialNum);
        backupInfo.setUser(userName);
        backupInfo.setState(state);
        backupInfo.setTitle(HSApplication.getInstance().getString(R.string.phone_photo));
        backupInfo.setDetail(HSApplication.getInstance().getString(R.string.local) + "-" + StringDeviceUitl.getStringByDevice(R.string.h100, -1));
        backupInfo.setFilePath(filePath);
        backupInfo.setFileSize(h100FileSize);
        backupInfo.setTotalCount(totalList.size());
        backupInfo.setProgress(progress);
        backupInfo.setNetSpeed(mNetSpeed);
        backupInfo.setCompleteSize(h100FileCompleteSize);
        backupInfo.setType(0);
        if (uniqueId != 0) {
            backupInfo.setTaskUniqueId(uniqueId);
        }
        HSHBackupDao.getInstance().updateBackupData(backupInfo);
    }


    /**
     * 校验传输的文件，整合所有需要上传的文件，入totalList, 好判断，第一个需要上传的文件
     */
    private void uploadCheckBackup() {
        // One step of the upload loop: it checks the head item with the device, then uploads it or
        // skips it and calls itself again.
        if (isUploading) return;
        // An empty queue means every item was handled, so the run finishes with state 4.
        if (totalList.size() == 0) {
            backupState = 4;
            updateBackupSuccess();
            return;
        }
        final PhotoUpImageItem photoUpImageItem;
        photoUpImageItem = totalList.get(0);    //获取第一个需要上传的照片，做校验，（原文件存在）
        List<HSBackupCheckRequest.ListBean> checkItems = new ArrayList<>();
        HSBackupCheckRequest hsBackupCheckRequest = new HSBackupCheckRequest();

        HSBackupCheckRequest.ListBean bean = new HSBackupCheckRequest.ListBean();
        bean.setFileName(photoUpImageItem.getFileName());
        bean.setStime(photoUpImageItem.getTakenTime());
        bean.setCtime(photoUpImageItem.getTakenTime());
        bean.setMtime(photoUpImageItem.getModifyDate());
        checkItems.add(bean);
        hsBackupCheckRequest.setList(checkItems);

        h100AccessToken = ToolUtils.getH100Token();
        h100SaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // Without a token or gateway, the loop stops here without a state change.
        if (TextUtils.isEmpty(h100AccessToken) || TextUtils.isEmpty(h100SaveGateway)) {
            return;
        }
        String dirName = ToolUtils.getAlbumBackupName();

        String uuid = ToolUtils.getMyUUID(HSApplication.getInstance());
        XLog.i(TEST, "uuid\uff1a" + ToolUtils.getMyUUID(HSApplication.getInstance()) + " " + dirName);

        String encodeDirName = null;

        try {
            encodeDirName = URLEncoder.encode(dirName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "check_backup_upload");
        params.put("dir_name", encodeDirName);
        params.put("uuid", uuid);
        // Unlike the per-file check, this request also sends sub_dir.
        params.put("sub_dir", photoUpImageItem.getBucketName());
        params.put("sub_dir_uuid", photoUpImageItem.getBucketId());

        String json = new Gson().toJson(hsBackupCheckRequest);
        HSH100BackupOKHttp.getInstance().post(null, h100SaveGateway + "/rest/1.1/file", params, json, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e(TAG, "sendCheckBackupfileName= " + photoUpImageItem.getFileName() + "  " + response.toString());
                HSBackupCheckRequest checkResult = new Gson().fromJson(response.toString(), HSBackupCheckRequest.class);
                List<HSBackupCheckRequest.ListBean> list = checkResult.getList();
                // A non-empty list in the reply means the device still needs the file.
                if (list != null && list.size() > 0) { //说明需要上传
                    KLog.e(TAG, "\u8be5\u4e0a\u4f20\u7684\u56fe\u7247\u6821\u9a8c\u5b8c\u6210");
                    BackupInfo backupInfo = HSHBackupDao.getInstance().query(deviceSerialNum, userName, 0);//先判断是否有未完成上传的文件
                    // Both a record and a head item are needed to go on. A task id of 0 means
                    // there is no interrupted upload, so the file is sent whole; otherwise new
                    // versions resume it, and devices that fail the version check send it whole
                    // again.
                    if (backupInfo != null && totalList.size() > 0) {
                        PhotoUpImageItem uploadItem = totalList.get(0);
                        File uploadFile = new File(uploadItem.getImagePath());
                        if (0 == backupInfo.getTaskUniqueId()) {
                            doUploadH100(uploadFile, false);
                        } else {   //有未完成文件，支持续传
                            // 需要先确认该需上传的文件是原文件还是temp文件，只有原文件备份，temp文件续传。
                            if (isNewVersion) {
                                doCheckContinue();
                            } else {
                                //老版本备份方式
                                KLog.e("ResumeUpload", "\u7248\u672c\u8fc7\u4f4e\uff0c\u4e0d\u652f\u6301\u7eed\u4f20");
                                doUploadH100(uploadFile, false);
                            }
                        }
                    }
                } else {
                    // An empty reply means the device already has the file: the total shrinks by
                    // one, the item is removed and the loop goes on at once.
                    KLog.e(TAG, "\u8be5\u56fe\u7247\u5df2\u5b58\u5728: " + totalList.size());
                    test.decAll();
                    XLog.i(TEST, "\u4e0a\u4f20\u65f6\u5355\u5f20\u56fe\u7247\u6821\u9a8c\u5df2\u5b58\u5728\uff0cfileName= " + photoUpImageItem.getFileName() + " \u8fdb\u5ea6 " + test.getCur() + " / " + test.getAll() + "\uff0c\u56fe\u7247\u65f6\u95f4\u6233 " + photoUpImageItem.getModifyDate());
                    totalList.remove(photoUpImageItem);
                    uploadCheckBackup();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                if (backupState == 6) {
                    updateViewStatus();
                } else {
                    if (error_msg.contains("timeout")) {
                        // The first timeout of the run checks the same head again; later timeouts
                        // become errors with a delayed retry.
                        if (!isReTry) {
                            isReTry = true;
                            uploadCheckBackup();
                        } else {
                            updateErrorStatus();

                            XLog.e(TEST, "\u4e0a\u4f20\u65f6\u5355\u5f20\u56fe\u7247\u6821\u9a8c\u5931\u8d25\uff0cfileName= " + photoUpImageItem.getFileName());
                            XLog.e(TEST, error_msg);
                        }
                    } else {
                        // Errors other than timeouts set state 10, which timerRefresh also
                        // retries.
                        updateCheckDataErrorStatus();

                        XLog.e(TEST, "\u4e0a\u4f20\u65f6\u5355\u5f20\u56fe\u7247\u6821\u9a8c\u5931\u8d25\uff0cfileName= " + photoUpImageItem.getFileName());
                        XLog.e(TEST, error_msg);
                    }

                }
            }
        });
    }

    /**
     * Decides between the out-of-space state and a normal error for a file of fileSize bytes. It
     * sums total and used space of mounted disk_a and disk_b entries. Example: total 1000 and used
     * 900 leave 100, so a 200-byte file sets -2040 and clears the flag with no timed retry. Any
     * other outcome, including a total of 0, goes through updateErrorStatus.
     */
    public void checkStorage(long fileSize) {
        RequestApi.getInstance().getDiskList(new RequestApi.DiskStatusCallback() {
            @Override
            public void onSuccess(int statusCode, HSH100DiskList result) {
                if (result.getDisk_list().size() > 0) {
                    long totalSpace = 0;
                    long used = 0;
                    for (HSH100DiskList.DiskListBean bean : result.getDisk_list()) {
                        String mark = bean.getStatus();
                        if ("disk_a".equals(bean.getDisk_type()) || "disk_b".equals(bean.getDisk_type())) {
                            if ("mounted".equals(mark)) {
                                totalSpace = totalSpace + bean.getTotal_space();
                                used = used + bean.getUsed();
                            }
                        }
                    }

                    long availableSpace = totalSpace - used;
                    if (totalSpace != 0 && fileSize > availableSpace) {
                        HSApplication.hasBackupAlbumH100Task = false;
                        backupState = -2040;
                        updateViewStatus();
                        return;
                    }
                    updateErrorStatus();
                } else {
                    updateErrorStatus();
                }
            }

            @Override
            public void onFail(int statusCode, String error_msg) {
                updateErrorStatus();
            }
        });
    }

    /**
     * Stops the job from outside: it clears the task flag, cancels the backup HTTP calls, stops
     * the service and removes the content observer. The record state is not written here, and
     * exceptions from these calls are printed and not rethrown.
     */
    public void cancel() {
        try {
            HSApplication.hasBackupAlbumH100Task = false;
            HSH100BackupOKHttp.getInstance().cancel();
            AlbumBackupIntentService.stopBackupService();
            HeartBeatJob.unregisterContentObserver(HSApplication.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
