/*
 * Process-wide state lives in static fields that any code reads and writes directly, while
 * instance state is reached through getInstance(), which is null until onCreate has run. onCreate
 * fills instance, mContext and the main-thread Handler, sets up activity tracking, creates the app
 * folders, loads Cloud, installs the crash writer and registers two connectivity receivers. The
 * file-operation selection is one shared HSFileItemSet kept free of duplicates by addFileItem; the
 * other lists are held by reference and replaced by their setters, except the play list, which is
 * copied. No field here is guarded by a lock.
 */
package com.selnelia.histor.filesmodel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.HSFileItemSet;
import com.selnelia.histor.bean.h100.AllUserBean;
import com.selnelia.histor.bean.h100.HSFrameListBean;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.bean.h100.HSSmartInfo;
import com.selnelia.histor.h100.babyAlbum.data.beans.BabyAlbumBean;
import com.selnelia.histor.ui.audio.HSAudioPlayerService;
import com.selnelia.histor.ui.audio.HeartBeatJob;
import com.selnelia.histor.ui.audio.HeartbeatService;
import com.selnelia.histor.ui.finger.HSAppLockActivity;
import com.selnelia.histor.ui.receivers.EzvizBroadcastReceiver;
import com.selnelia.histor.ui.receivers.HSSDCardChangeReceiver;
import com.selnelia.histor.ui.receivers.HSWifiStateReceiver;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.vip.bean.VipInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: app-wide state (current device, running transfers, the file selection handed
 * between screens), the local folders the app writes to, and the services it hands out.
 */
public class HSApplication extends Application {

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static HSApplication instance;
    /**
     * The application context, so holding it statically keeps no activity alive.
     */
    public static Context mContext;

    // local folders, set in onCreate
    public static String SD = "";
    public static String TFCARD = "";
    public static String CACHE = "";
    public static String FILE_CACHE = "";
    /**
     * DCIM folder named after the package's last part; see initPaths.
     */
    public static String HIKBOX_PHOTO = "";
    /**
     * OFFLINE_SPACE_1 is the download folder without the trailing slash, OFFLINE_SPACE the same
     * path with it.
     */
    public static String OFFLINE_SPACE = "";
    public static String OFFLINE_SPACE_1 = "";
    /**
     * Not among the folders created in onCreate.
     */
    public static String TEMP_PATH = "";
    public static String CONTACT_TEMP_PATH = "";
    /** Base of the cloud contact-restore service, saved in settings under "cloudUrl". */
    public static String Cloud = "";
    /** TUTK version the app's P2P library speaks; a device with a later one asks for an app update. */
    public static final String APP_TUTK = "3.1.10";
    public static final String VERSION_W100_HAS_CHECKUPDATE = "versionW100HasCheckUpdate";

    // EventBus messages
    public static final String REFRESH_DATA = "refresh_data";
    public static final String REFRESH_DISK_LIST_DATA = "refresh_disk_list_data";
    public static final String REFRESH_DISK_LIST_WITHOUT_DATA = "refresh_disk_list_without_data";
    public static final String EJECT_SUCCESS_REFRESH = "eject_success_refresh";

    // current device and connection
    public static int CURRENT_DEVICE = R.string.device_h100;
    /**
     * Holds a string resource id, like CURRENT_DEVICE above, not the text itself.
     */
    public static int CURRENT_MAIN_DEVICE = R.string.h100;
    public static String CONNECT_MODE;
    public static ArrayList<Integer> mDeviceList = new ArrayList<>();
    public static String H100_MajorDisk_Path = "";
    public static String DEFALUT_UPLOAD_PATH = "";
    public static String CHOOSE_DEFALUT_UPLOAD_PATH = "";
    public static String CHOOSE_H100_DEFALUT_UPLOAD_PATH = "";
    public static String CURRENT_TASK_FRAGMENT = "";
    public static String DeviceDoingUpdate = "";
    public static String uuid_key = "";
    public static int restartingType = -1;
    public static int remoteSwitch = 0;
    public static boolean bH100ConnectedIsWifi;
    public static boolean isH100SearchFinished;
    public static boolean isH100HaveNetWork;
    public static boolean isH100DoingUpdate;
    public static boolean isH100Update;
    public static boolean isH100Restart;
    public static boolean isW100Update;
    public static boolean isW100Restart;
    public static boolean isW100NewLongConnectOnline;
    public static boolean isChangeDevice;
    public static boolean isFirstChanged;
    public static boolean isNeedRefreshToken;
    /**
     * isNeedTestSpeed and startOfficialServer start true; every other boolean here starts false.
     */
    public static boolean isNeedTestSpeed = true;
    public static boolean startOfficialServer = true;
    public static boolean isEZOpenSDKUseAbroad;
    public static boolean isIPCLogin;
    public static boolean isInsertUDisk;

    // transfers and tasks
    public static boolean isUploadRunning;
    public static boolean isDownloadRunning;
    /**
     * Derived from the two flags above; it goes stale unless calculateIsTaskRunning is called
     * after either of them changes.
     */
    public static boolean isTaskRunning;
    public static boolean istaskSending;
    public static boolean hasBackupAlbumH100Task;
    public static boolean bBackupPhoto2W100;
    public static boolean bBackupPhoto2W100SwitchOn;
    public static boolean MediaStoreIsChange;

    // screen state
    public static boolean isUpdateDialogShow;
    public static boolean isSelectBtFromOfflineDownload;
    public static boolean isSelectDestFromOfflineDownload;
    public static boolean serarchIsFromMainActivity;
    public static boolean isExport;
    /**
     * Kept in step by the front/back listener added in initLifeCycle.
     */
    public static boolean isForeground;
    /**
     * Set by showRequestPermission: true only after its cancel button, reset to false when the
     * dialog is shown.
     */
    public static boolean isPermissionCancel;
    public static boolean useMobile;
    public static boolean useMobileForVideo;
    public static boolean fromBaby;
    public static boolean bAdminStopShare;
    public static String imageContext;
    public static HSFileItemSet mData;

    /**
     * Static slots filled only by their setters; each getter returns null until then.
     */
    private static HSAudioPlayerService mService;
    private static HeartBeatJob heartBeatJob;
    private static HeartbeatService heartbeatService;
    private static VipInfo vipInfo;
    /**
     * Main-looper Handler built in onCreate, for posting work to the UI thread; null before that.
     */
    private static Handler delivery;

    public BaseActivityLifeCycle lifeCycle;
    /**
     * Set once in onCreate from HSTypeResource.get().
     */
    private HSTypeResource typeResource;
    /**
     * Final, so the selection object is never replaced; its list is changed in place through the
     * methods below.
     */
    private final HSFileItemSet mDataForOperation = new HSFileItemSet();
    private List<HSFileItem> fileItemList = new ArrayList<>();
    private List<HSFileItemForOperation> itemForOperations = new ArrayList<>();
    private List<String> pathLists = new ArrayList<>();
    private List<String> picPathLists = new ArrayList<>();
    private ArrayList<HSFrameListBean> mFrameList = new ArrayList<>();
    private List<Map<String, Object>> cloudData = new ArrayList<>();
    private HSH100DiskList diskList = new HSH100DiskList();
    private List<BabyAlbumBean> babyAlbumBeanList = new ArrayList<>();
    private int currentBabyAlbumIndex;
    private HashMap<String, String> nameMap = new HashMap<>();
    private AllUserBean.UserListBean userBean;
    private HSSmartInfo hsSmartInfo;
    private long preCompleteSize;
    private long curCompleteSize;
    private int fileCount;
    private int fileFailCount;

    public static HSApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance and mContext are set first, so code reached from the later steps can already
        // use getInstance and getContext.
        instance = this;
        mContext = getApplicationContext();
        delivery = new Handler(Looper.getMainLooper());
        initLifeCycle();
        typeResource = HSTypeResource.get();
        initPaths();
        // Read once at start from the saved settings, empty when nothing was saved.
        Cloud = com.selnelia.histor.utils.SharedPreferencesUtil.getPersistentData(this, "cloudUrl", "");
        // a crash is written to the log folder (the next start sends it), then handled as before
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            FileUtil.writeCrash2File(thread, e);
            if (system != null) {
                system.uncaughtException(thread, e);
            }
        });
        // from N on, connectivity changes reach only receivers registered at run time
        IntentFilter ezviz = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        ezviz.addAction("com.videogo.action.OAUTH_SUCCESS_ACTION");
        // From TIRAMISU on, the export flag is passed explicitly; EXPORTED lets broadcasts sent by
        // other apps, such as the OAuth action, reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(new EzvizBroadcastReceiver(), ezviz, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(new EzvizBroadcastReceiver(), ezviz);
        }
        // HSWifiStateReceiver gets the connectivity action through a registration of its own; no
        // reference to either receiver is kept, so they stay registered for the life of the
        // process.
        registerReceiver(new HSWifiStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Tracks the app's activities (in the foreground or not), with the app lock asking on each return. */
    public void initLifeCycle() {
        lifeCycle = BaseActivityLifeCycle.init(this);
        // isForeground follows the front/back callbacks; intervalTime is not used here.
        lifeCycle.addFrontBackListener(new BaseActivityLifeCycle.FrontBackListener() {
            @Override
            public void onBackToFront(Activity activity, long intervalTime) {
                isForeground = true;
            }

            @Override
            public void onFrontToBack() {
                isForeground = false;
            }
        });
        lifeCycle.addFrontBackListener(HSAppLockActivity.GATE);
    }

    private void initPaths() {
        SD = Environment.getExternalStorageDirectory().getAbsolutePath();
        // getExternalFilesDir gives null when shared storage isn't available; the internal files
        // folder is used then.
        File files = getExternalFilesDir(null);
        // Example: external files at /x/files give appDir /x/files/, so CACHE is /x/files/cache/,
        // OFFLINE_SPACE_1 /x/files/download and TEMP_PATH /x/files/download/temp.
        String appDir = (files != null ? files : getFilesDir()).getAbsolutePath() + "/";
        CACHE = appDir + "cache/";
        FILE_CACHE = appDir + "file_cache/";
        CONTACT_TEMP_PATH = appDir + "contact/";
        OFFLINE_SPACE_1 = appDir + "download";
        OFFLINE_SPACE = OFFLINE_SPACE_1 + "/";
        TEMP_PATH = OFFLINE_SPACE + "temp";
        // The last part of the package name becomes the folder: a package com.example.app gives
        // <DCIM>/app/.
        HIKBOX_PHOTO = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                + "/" + getPackageName().substring(getPackageName().lastIndexOf('.') + 1) + "/";
        // mkdirs results are ignored, so a folder that can't be made shows up only when it is
        // used; HIKBOX_PHOTO and TEMP_PATH are not created here.
        for (String dir : new String[]{CACHE, FILE_CACHE, CONTACT_TEMP_PATH, OFFLINE_SPACE}) {
            new File(dir).mkdirs();
        }
    }

    /** Recomputes isTaskRunning from the upload and download flags. */
    public static void calculateIsTaskRunning() {
        isTaskRunning = isUploadRunning || isDownloadRunning;
    }

    /** Registers a receiver for the phone's external disk (USB/SD) being mounted or ejected. */
    public void registerReceiver(Context context, HSSDCardChangeReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry a file: data Uri, so without this scheme the filter would match
        // none of them.
        filter.addDataScheme("file");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Explains that the app needs access to the external disk, then lets the user pick its root
     * folder; the caller's onActivityResult gets the tree Uri under requestCode.
     */
    public static void showRequestPermission(final Activity activity, final int requestCode) {
        // Reset on each call, so the flag reports only the answer to the latest dialog; confirming
        // leaves it false.
        isPermissionCancel = false;
        new AlertDialog.Builder(activity)
                .setMessage(R.string.no_external_permission)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    // No starting folder is given, so the user navigates to the disk's root in the
                    // system picker.
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    activity.startActivityForResult(intent, requestCode);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> isPermissionCancel = true)
                .show();
    }

    public static int getFileIconId(String extraName) {
        return HSTypeResource.get().getBitMap(extraName);
    }

    public static Handler getDelivery() {
        return delivery;
    }

    public static HSAudioPlayerService getmService() {
        return mService;
    }

    public static void setmService(HSAudioPlayerService service) {
        mService = service;
    }

    public static HeartBeatJob getJobSchesuler() {
        return heartBeatJob;
    }

    public static void setHeartBeatJob(HeartBeatJob job) {
        heartBeatJob = job;
    }

    public static HeartbeatService getheartbeatService() {
        return heartbeatService;
    }

    public static void setheartbeatService(HeartbeatService service) {
        heartbeatService = service;
    }

    public static VipInfo getVipInfo() {
        return vipInfo;
    }

    public static void setVipInfo(VipInfo info) {
        vipInfo = info;
    }

    public WeakReference<Activity> getCurrentActivity() {
        // The reference wraps whatever the tracker reports as top at this call, possibly null;
        // holding it doesn't keep the activity alive.
        return new WeakReference<>(lifeCycle.getTopActivity());
    }

    public HSTypeResource getTypeResource() {
        return typeResource;
    }

    // the selection that file operations work on
    public HSFileItemSet getmDataForOperation() {
        return mDataForOperation;
    }

    public List<HSFileItemForOperation> getAllItemForOperations() {
        return mDataForOperation.getFileItems();
    }

    public void addFileItem(HSFileItemForOperation item) {
        // Duplicates are judged by the item's equals with a linear contains, so adding n items
        // costs on the order of n² comparisons.
        if (!mDataForOperation.getFileItems().contains(item)) {
            mDataForOperation.getFileItems().add(item);
        }
    }

    public void addFileItems(List<HSFileItemForOperation> items) {
        // Goes through addFileItem, so the selection stays free of duplicates across calls too.
        for (HSFileItemForOperation item : items) {
            addFileItem(item);
        }
    }

    public void removeFileItem(HSFileItemForOperation item) {
        mDataForOperation.getFileItems().remove(item);
    }

    public void clearFileItem() {
        mDataForOperation.getFileItems().clear();
    }

    // the play list handed to the players
    public List<HSFileItem> getFileItemList() {
        return fileItemList;
    }

    // a copy: a player's onDestroy clears it, and the list handed in is the browser's own
    public void setFileItemList(List<HSFileItem> list) {
        fileItemList = new ArrayList<>(list);
    }

    public void clearFileItemList() {
        fileItemList.clear();
    }

    // what the image viewer shows
    public List<HSFileItemForOperation> getItemForOperations() {
        return itemForOperations;
    }

    /**
     * Stores the caller's list itself, so later changes by either side are shared; the setters for
     * paths, names and the disk list below do the same.
     */
    public void setItemForOperations(List<HSFileItemForOperation> items) {
        itemForOperations = items;
    }

    public List<String> getPathLists() {
        return pathLists;
    }

    public void setPathLists(List<String> paths) {
        pathLists = paths;
    }

    public void setPicPathLists(List<String> paths) {
        picPathLists = paths;
    }

    public HashMap<String, String> getNameMap() {
        return nameMap;
    }

    public void setNameMap(HashMap<String, String> map) {
        nameMap = map;
    }

    /**
     * The live list; with no setter here, callers fill it in place.
     */
    public ArrayList<HSFrameListBean> getmFrameList() {
        return mFrameList;
    }

    public List<Map<String, Object>> getCloudData() {
        return cloudData;
    }

    public void clearCloudData() {
        cloudData.clear();
    }

    public HSH100DiskList getDiskList() {
        return diskList;
    }

    public void setDiskList(HSH100DiskList list) {
        diskList = list;
    }

    public List<BabyAlbumBean> getBabyAlbumBeanList() {
        return babyAlbumBeanList;
    }

    public int getCurrentBabyAlbumIndex() {
        return currentBabyAlbumIndex;
    }

    public String getCurrentBabyAblumId() {
        // Gives an empty string when the index is not below the list size, for example on an empty
        // list; otherwise the album id at that index.
        if (currentBabyAlbumIndex < babyAlbumBeanList.size()) {
            return babyAlbumBeanList.get(currentBabyAlbumIndex).getAlbumId();
        }
        return "";
    }

    public void setUserBean(AllUserBean.UserListBean bean) {
        userBean = bean;
    }

    public void setHsSmartInfo(HSSmartInfo info) {
        hsSmartInfo = info;
    }

    public HSSmartInfo getHsSmartInfo() {
        return hsSmartInfo;
    }

    public AllUserBean.UserListBean getUserBean() {
        return userBean;
    }

    public void setPreCompleteSize(long size) {
        preCompleteSize = size;
    }

    public void setCurCompleteSize(long size) {
        curCompleteSize = size;
    }

    public void setFileCount(int count) {
        fileCount = count;
    }

    public void setFileFailCount(int count) {
        fileFailCount = count;
    }
}
