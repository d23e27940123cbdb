/*
 * Keeps two external-storage folders, the ones named by weChatDownLoadPath and weChatPicPath,
 * backed up to the current device. It scans them into per-category file lists, watches them for
 * changes, and works out which files still need uploading before handing them to a worker thread.
 * init registers folder observers and starts GetFileThread, which fills the image, video, audio,
 * document and other lists; observer callbacks queue files in parpareList, which is merged into
 * those lists on the next round. A round (startBackup) checks preconditions, asks the device for a
 * time node per type, keeps files not older than it, sends one check request per type, and starts
 * BackUpWorkerThread once every check has answered. isGettingTimeNode, checkIndex and
 * wechatSizeCount coordinate that asynchronous round, while isInit and the worker's liveness make
 * startWechatBackup wait for scanning and any running upload to finish.
 */
package com.selnelia.histor.backup;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.backup.api.RequestApi;
import com.selnelia.histor.backup.bean.FolderItem;
import com.selnelia.histor.backup.bean.PathData;
import com.selnelia.histor.backup.bean.WechatBackupBean;
import com.selnelia.histor.backup.bean.WechatBackupUtil;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.h100.HSBackupCheckRequest;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSTypeResource;
import com.selnelia.histor.logger.XLog;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100BackupOKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.transferlist.backup.h100andH90.BackupInfo;
import com.selnelia.histor.transferlist.backup.impl.HSHBackupDao;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StringDeviceUitl;
import com.selnelia.histor.utils.ToolUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Singleton that is also the WifiSwitchInf listener registered in its constructor, so Wi-Fi-only
 * setting changes reach openOnlyWifi.
 */
public class WechatBackupDataManager implements WifiSwitchInf {
    /**
     * Uploader for the current round; null until a round passes every check, and its isAlive()
     * decides whether new rounds must wait.
     */
    private BackUpWorkerThread workThread;
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile WechatBackupDataManager instance = null;
    public static final String TAG = "dev_wechat_task";

    /**
     * Folders that existed when init ran; both the scan and parpareStartBackup rely on it, and an
     * empty list means there is nothing to back up.
     */
    private ArrayList<PathData> pathDatas = new ArrayList<>();

    /**
     * Backing LinkedHashMap, so the synchronized view below iterates types in the order they were
     * first put.
     */
    private Map<WechatBackupBean.BackupType, List<HSFileItem>> map = new LinkedHashMap<>();
    //key是备份类型，value是要备份的文件
    private Map<WechatBackupBean.BackupType, List<HSFileItem>> wechatBackUpMap = Collections.synchronizedMap(map);
    /**
     * Category lists filled by the scan and by manageParpareList; judgeOpen sorts them by modify
     * date and puts the enabled ones into wechatBackUpMap.
     */
    private List<HSFileItem> imgList = Collections.synchronizedList(new ArrayList<>());
    private List<HSFileItem> videoList = Collections.synchronizedList(new ArrayList<>());
    private List<HSFileItem> musicList = Collections.synchronizedList(new ArrayList<>());
    private List<HSFileItem> docList = Collections.synchronizedList(new ArrayList<>());
    private List<HSFileItem> otherList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Files reported by the folder observers, held until the next judgeOpen merges them into the
     * category lists.
     */
    private List<HSFileItem> parpareList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Polling timer created by startWechatBackup; non-null only while it waits to start a round.
     */
    private Timer timer;
    /**
     * Number of types sent for checking in the current round; replies compare checkIndex against
     * it to know when every reply is in.
     */
    private int wechatSizeCount;
    /**
     * Observers keyed by watched folder path, so closeObserver can stop them.
     */
    private HashMap<String, BaseObserver> observerMap;
    private final String weChatDownLoadPath = Environment.getExternalStorageDirectory() + "/tencent/MicroMsg/DownLoad";
    private final String weChatPicPath = Environment.getExternalStorageDirectory() + "/tencent/MicroMsg/WeiXin";
    /**
     * True from the start of a round until its checks finish or fail; it keeps two rounds from
     * running at once and is also cleared by every cancel path.
     */
    private volatile boolean isGettingTimeNode = false;
    /**
     * Last value set by setBackupState or parpareStartBackup; setBackupState(3) leaves it
     * unchanged before it is written to the database.
     */
    private int backupState = 0;
    /**
     * Count of check replies, successes and failures alike, received in the current round.
     */
    private AtomicInteger checkIndex = new AtomicInteger(0);
    /**
     * True while init's scan runs; startWechatBackup and its timer wait for it to drop.
     */
    private boolean isInit = false;
    private Context context;

    private WechatBackupDataManager() {
        this.context = HSApplication.getContext();
        // Registering here means openOnlyWifi receives Wi-Fi-only switch changes for the
        // singleton's whole life.
        WechatBackupUtil.INSTANCE.addListSwitch(this);
    }

    public static WechatBackupDataManager getInstance() {
        if (instance == null) {
            synchronized (WechatBackupDataManager.class) {
                if (instance == null) {
                    instance = new WechatBackupDataManager();
                }
            }
        }
        return instance;
    }


    /**
     * Starts afresh: empties every category list, the type map and the folder list, re-registers
     * observers for the folders that exist and scans them on GetFileThread. isInit is set first so
     * a startWechatBackup call in the meantime waits; with no folder present it is dropped at once
     * because no scan will clear it. parpareList is not cleared, so pending observer reports
     * survive.
     */
    public void init() {
        isInit = true;
        wechatBackUpMap.clear();
        imgList.clear();
        videoList.clear();
        docList.clear();
        otherList.clear();
        musicList.clear();
        pathDatas.clear();
        observerMap = new HashMap<>();
        //加入监听和扫描路径
        initWeChatObserver();
        if (pathDatas.size() > 0) {
            GetFileThread getFileThread = new GetFileThread();
            getFileThread.setmPathDatas(pathDatas);
            getFileThread.start();
        } else {
            isInit = false;
        }

    }

    /**
     * Stops every registered observer and forgets them; does nothing before the first init.
     */
    public void closeObserver() {
        if (observerMap == null) {
            return;
        }
        Iterator<Map.Entry<String, BaseObserver>> iterator = observerMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, BaseObserver> entry = iterator.next();
            entry.getValue().stopWatching();
        }

        observerMap.clear();
    }


    /**
     * For each of the two folders that exists, records it for scanning and starts a
     * WeChatBackUpObserver on it, passing the path for both constructor arguments.
     */
    private void initWeChatObserver() {
        XLog.e(TAG, "校验本地文件");
        if (new File(weChatDownLoadPath).exists()) {
            XLog.e(TAG, "图片文件存在");
            PathData pathData = new PathData();
            pathData.path = weChatDownLoadPath;
            pathData.className = WeChatBackUpObserver.class.getName();
            pathDatas.add(pathData);
            WeChatBackUpObserver observer = new WeChatBackUpObserver(weChatDownLoadPath, weChatDownLoadPath);
            observer.startWatching();
            observerMap.put(weChatDownLoadPath, observer);
        }

        if (new File(weChatPicPath).exists()) {
            PathData pathData = new PathData();
            pathData.path = weChatPicPath;
            pathData.className = WeChatBackUpObserver.class.getName();
            pathDatas.add(pathData);
            WeChatBackUpObserver observer = new WeChatBackUpObserver(weChatPicPath, weChatPicPath);
            observer.startWatching();
            observerMap.put(weChatPicPath, observer);
        }
    }

    /**
     * Case-insensitive match against the two watched folder paths; GetFileThread uses it to give
     * both the same display name and folder path.
     */
    private boolean isWeChatPath(String path) {
        if (weChatDownLoadPath.equalsIgnoreCase(path) || weChatPicPath.equalsIgnoreCase(path)) {
            return true;
        }
        return false;

    }


    /**
     * Walks each path depth-first with an explicit stack instead of recursion, pairing
     * pathList.get(i) with folderItems.get(i) by index, and files every backup-worthy file into a
     * category list with its backup type code: 1 image, 2 video, 4 audio, 3 document, 5 other.
     * Clearing isInit at the end tells startWechatBackup the scan is over.
     */
    private void getAllFileItemInPath(List<FolderItem> folderItems, List<PathData> pathList) {
        for (int i = 0; i < folderItems.size() && i < pathList.size(); i++) {
            Stack<String> stack = new Stack<>();
            stack.push(pathList.get(i).path);
            while (!stack.empty()) {
                File file = new File(stack.pop());
                // listFiles returns null for unreadable folders or non-directories, which are
                // skipped.
                File[] files = file.listFiles();
                if (files == null) {
                    continue;
                }
                for (File e : files) {
                    if (e.isDirectory()) {
                        stack.push(e.getAbsolutePath());
                    } else {
                        if (!needBackUp(e.getName())) {
                            continue;
                        }
                        HSFileItem item = new HSFileItem();
                        item.setFileSize(e.length());
                        item.setFileName(e.getName());
                        // needBackUp has already required a dot, so the extension is the text
                        // after the last one, e.g. "a.b.jpg" gives "jpg".
                        item.setExtraName(e.getName().substring(e.getName().lastIndexOf(".") + 1));
                        item.setFilePath(e.getAbsolutePath());
                        item.setModifyDate(e.lastModified());
                        item.setFolderName(folderItems.get(i).getName());
                        item.setFolderPath(folderItems.get(i).getPath());
                        // Checked in this order, so an extension matching several kinds takes the
                        // first.
                        if (HSTypeResource.get().isImageFile(item.getExtraName())) {
                            item.setFileBackupType(1);
                            imgList.add(item);
                        } else if (HSTypeResource.get().isVideoFile(item.getExtraName())) {
                            item.setFileBackupType(2);
                            videoList.add(item);
                        } else if (HSTypeResource.get().isAudioFile(item.getExtraName())) {
                            item.setFileBackupType(4);
                            musicList.add(item);
                        } else if (HSTypeResource.get().isDocFile(item.getExtraName())) {
                            item.setFileBackupType(3);
                            docList.add(item);
                        } else {
                            item.setFileBackupType(5);
                            otherList.add(item);
                        }
                    }
                }
            }
        }
        isInit = false;
    }


    /**
     * Builds wechatBackUpMap from the type settings in t: pending observer files are merged first,
     * then each enabled type's list is sorted oldest first and put in, and each disabled type is
     * removed. The live category lists themselves are put in; startBackup later swaps them for
     * trimmed copies.
     */
    private void judgeOpen(WechatBackupBean t) {
        // Ordered by each type's compareTo against the other's backup time; for types not yet in
        // the map this decides their insertion position, and so the order in which types are
        // checked and uploaded.
        Collections.sort(t.getWechatTypeList(), new Comparator<WechatBackupBean.WechatBackupType>() {
            @Override
            public int compare(WechatBackupBean.WechatBackupType o, WechatBackupBean.WechatBackupType t1) {
                return o.compareTo(t1.getWechatBackupTime());
            }
        });
        // Merged before sorting so newly reported files land in date order.
        if (parpareList.size() > 0) {
            manageParpareList();
        }

        for (int i = 0; i < t.getWechatTypeList().size(); i++) {
            WechatBackupBean.WechatBackupType type = t.getWechatTypeList().get(i);

            if (type.getWechatTypeStatus()) {
                switch (type.getWechatBackupType()) {

                    case IMG:
                        Collections.sort(imgList, comparator);
                        wechatBackUpMap.put(WechatBackupBean.BackupType.IMG, imgList);
                        break;
                    case VIDEO:
                        Collections.sort(videoList, comparator);
                        wechatBackUpMap.put(WechatBackupBean.BackupType.VIDEO, videoList);

                        break;
                    case MUS:
                        Collections.sort(musicList, comparator);
                        wechatBackUpMap.put(WechatBackupBean.BackupType.MUS, musicList);

                        break;
                    case DOC:
                        Collections.sort(docList, comparator);
                        wechatBackUpMap.put(WechatBackupBean.BackupType.DOC, docList);
                        break;
                    case OTHER:
                        Collections.sort(otherList, comparator);
                        wechatBackUpMap.put(WechatBackupBean.BackupType.OTHER, otherList);
                        break;
                }

            } else {
                wechatBackUpMap.remove(type.getWechatBackupType());
            }
        }

    }


    /**
     * Rejects names ending in "log" and names with no dot, e.g. "a.log" and "README" are skipped
     * while "photo.jpg" is kept.
     */
    private boolean needBackUp(String name) {
        if (name.endsWith("log")) {
            return false;
        }
        if (name.contains(".")) {
            return true;
        }
        return false;
    }

    /**
     * Applies a requested state: 0 starts a round through startWechatBackup, 6 and 3 cancel the
     * running upload, and 8 only runs the prerequisite checks of parpareStartBackup, which may
     * itself change backupState to 9. Only 0, 6 and 8 set backupState; it is then saved to the
     * database record and the raw state is forwarded to any worker.
     */
    public void setBackupState(int state) {
        if (state == 0) {
            backupState = 0;
            updateViewStatus(backupState);
            startWechatBackup();
        } else if (state == 6) {
            backupState = 6;
            updateViewStatus(backupState);
            HSH100BackupOKHttp.getInstance().cancelWechatBackup();
        } else if (state == 8) {
            backupState = 8;
            updateViewStatus(backupState);
            parpareStartBackup();
        } else if (state == 3) {
            HSH100BackupOKHttp.getInstance().cancelWechatBackup();
        }
        updateDBState(backupState);
        if (workThread != null) {
            workThread.refreshBackupState(state);
        }

    }

    /**
     * Rewrites the state of the existing type-4 record for the current device and user; does
     * nothing if there is no device or no record yet.
     */
    private void updateDBState(int state) {
        HSDeviceBean hsDeviceBean = HSDeviceInfo.getCurrentDevice();
        if (hsDeviceBean == null) {
            return;
        }
        String serialNum = hsDeviceBean.getSn();
        String userName = hsDeviceBean.getUserName();
        BackupInfo backupInfo = HSHBackupDao.getInstance().query(serialNum, userName, 4);
        if (backupInfo != null) {
            backupInfo.setDeviceSerialNum(serialNum);
            backupInfo.setUser(userName);
            backupInfo.setState(state);
            backupInfo.setType(4);
            HSHBackupDao.getInstance().updateBackupData(backupInfo);
        }
    }


    /**
     * Returns true when a round must not start, false when it may. It returns true if no device is
     * selected, the device fails the HSH100Util version check, there is no watched folder (a
     * completion time is recorded), the all-types switch is off, the device is not online (state
     * 9) or the phone is on mobile data with mobile backup off (state 8). Otherwise it creates the
     * type-4 record with state 3 if missing and blocks only when that record is in state 6.
     */
    private boolean parpareStartBackup() {
        boolean backResult = true;
        HSDeviceBean hsDeviceBean = HSDeviceInfo.getCurrentDevice();
        if (hsDeviceBean == null) {
            return backResult;
        }
        if (!HSH100Util.isSupportVersion(context, "V1.26.0")) {
            XLog.e(TAG, "版本过低");
            return backResult;
        }
        if (pathDatas.size() <= 0) {
            updateBackupLastTime();
            return backResult;
        }
        String serialNum = hsDeviceBean.getSn();
        String userName = hsDeviceBean.getUserName();
        WechatBackupBean wechatBackupBean = WechatBackupUtil.INSTANCE.initBackupBean();

        // Stores the current Wi-Fi connection result in the shared HSApplication field before the
        // checks below.
        HSApplication.bH100ConnectedIsWifi = HSH100Util.isWifiConnnected(HSApplication.mContext);
        boolean isOnline = (boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "isOnline", false);
        if (!wechatBackupBean.getWechatAllStatus()) {
            return backResult;
        }
        if (!isOnline) {
            this.backupState = 9;
            updateViewStatus(backupState);
            return backResult;
        }
        if (ToolUtils.isMoblieNetwork(HSApplication.getContext()) && !wechatBackupBean.getWechatMobileStatus()) {
            backupState = 8;
            updateViewStatus(backupState);
            return backResult;
        }
        BackupInfo backupInfo = HSHBackupDao.getInstance().query(serialNum, userName, 4);
        if (backupInfo == null) {
            backupInfo = new BackupInfo();
            backupInfo.setDeviceSerialNum(hsDeviceBean.getSn());
            backupInfo.setUser(hsDeviceBean.getUserName());
            backupInfo.setState(3);
            backupInfo.setType(4);
            backupInfo.setTitle(HSApplication.getInstance().getString(R.string.wechat_backup));
            backupInfo.setDetail(HSApplication.getInstance().getString(R.string.local) + "-" + StringDeviceUitl.getStringByDevice(R.string.h100, -1));
            backupInfo.setBackupSwitchState(true);
            HSHBackupDao.getInstance().add(backupInfo);
        }
        // e.g. a record in state 6 returns true and keeps the round from starting; any other state
        // returns false.
        return backupInfo.getState() != 6 ? false : backResult;


    }

    /**
     * Runs one backup round: prerequisite checks, a single-round guard, then an asynchronous
     * time-node query whose success handler trims the lists and sends one check per type. The
     * round ends in sendCheckBackup's final reply or on one of the early exits below, each of
     * which clears isGettingTimeNode.
     */
    private void startBackup() {
        if (parpareStartBackup()) {
            return;
        }
        // Test and set happen under one lock so observer threads, the timer and callers cannot
        // both start a round.
        synchronized (this) {
            if (isGettingTimeNode) {
                XLog.e(TAG, "开始校验文件群" + isGettingTimeNode);
                return;
            } else {
                isGettingTimeNode = true;
            }
        }
        XLog.e(TAG, "开始校验文件群" + isGettingTimeNode);
        // Per-round counters are reset before any check request can reply.
        checkIndex.getAndSet(0);
        checkDataFail = false;
        RequestApi.getInstance().queryWechatDevice(new RequestApi.wechatTimeNodeCallback() {
            @Override
            public void onSuccess(Object object, HashMap<WechatBackupBean.BackupType, Long> timeNodeMap) {
                // Sorting, trimming and sending run on a new thread rather than inside the
                // callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (HSDeviceInfo.getCurrentDevice() == null) {
                            isGettingTimeNode = false;
                            XLog.e(TAG, "开始校验文件群" + isGettingTimeNode);
                            return;
                        } else {
                            // Reloads the type settings so switches changed since the last round
                            // take effect.
                            judgeOpen(WechatBackupUtil.INSTANCE.initBackupBean());
                        }
                        Iterator<Map.Entry<WechatBackupBean.BackupType, List<HSFileItem>>> iterator = wechatBackUpMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<WechatBackupBean.BackupType, List<HSFileItem>> entry = iterator.next();
                            int i = 0;
                            // Works on a copy, so the later subList is a view of the copy and not
                            // of the live category list that observers keep changing.
                            CopyOnWriteArrayList<HSFileItem> list = new CopyOnWriteArrayList(entry.getValue());
                            // Lists are oldest first, so i stops at the first file whose modify
                            // date reaches the type's time node, and only that file and newer ones
                            // are kept; e.g. dates 100, 200, 300 with node 200 keep 200 and 300. A
                            // type absent from timeNodeMap keeps all its files.
                            if (timeNodeMap.containsKey(entry.getKey())) {
                                for (HSFileItem item : list) {
                                    XLog.e("dev_task_wechat", "文件修改时间" + item.getModifyDate() + "文件名称" + item.getFilePath());

                                    if (item.getModifyDate() >= timeNodeMap.get(entry.getKey())) {
                                        break;
                                    }
                                    i++;
                                }
                            }
                            // Replacing the value of a key already present is not a structural
                            // change to an insertion-ordered LinkedHashMap, so this iterator stays
                            // valid.
                            wechatBackUpMap.put(entry.getKey(), list.subList(i, list.size()));
                        }
                        // A second pass drops types with nothing left, using the iterator so
                        // removal is allowed during iteration.
                        Iterator<Map.Entry<WechatBackupBean.BackupType, List<HSFileItem>>> iterator1 = wechatBackUpMap.entrySet().iterator();
                        while (iterator1.hasNext()) {
                            Map.Entry<WechatBackupBean.BackupType, List<HSFileItem>> entry = iterator1.next();
                            if (entry.getValue().size() == 0) {
                                iterator1.remove();
                            }
                        }

                        // Fixed before the first check is sent, so replies can be counted against
                        // it.
                        wechatSizeCount = wechatBackUpMap.size();
                        XLog.e(TAG, "开始校验文件群" + isGettingTimeNode);
                        // With nothing at or after the time nodes, the round ends at once and a
                        // completion time is recorded.
                        if (wechatSizeCount == 0) {
                            isGettingTimeNode = false;
                            XLog.e(TAG, "开始校验文件群" + isGettingTimeNode);
                            updateBackupLastTime();
                        } else {
                            for (Map.Entry<WechatBackupBean.BackupType, List<HSFileItem>> entry : wechatBackUpMap.entrySet()) {
                                // Set by an earlier check's onFailure; if seen before all types
                                // are sent, the round is abandoned with status 10 and the
                                // remaining types are not sent.
                                if (checkDataFail) {
                                    checkDataFail = false;
                                    isGettingTimeNode = false;
                                    updateViewStatus(10);
                                    checkIndex.getAndSet(0);
                                    return;
                                }
                                sendCheckBackup(entry.getKey(), entry.getValue());
                            }
                        }

                    }
                }).start();


            }

            @Override
            public void onFail(int statusCode, String msg) {
                // No checks were sent, so only the guard needs resetting.
                isGettingTimeNode = false;
                XLog.e(TAG, "开始校验文件群" + isGettingTimeNode);
                XLog.e(TAG, "请求节点失败" + msg);
            }
        });

    }

    /**
     * Starts a round at once when no upload is running and the scan has ended. Otherwise it asks
     * the worker to move to state 3, cancels the running upload and polls every 50 ms until the
     * worker has ended and isInit is false, then starts the round and stops the timer. Only one
     * polling timer exists at a time.
     */
    public void startWechatBackup() {
        if (workThread == null || !workThread.isAlive()) {
            XLog.e(TAG, "直接开始start_backup");
            if (!isInit) {
                startBackup();
                return;
            }
        }
        if (workThread != null) {
            workThread.refreshBackupState(3);
            XLog.e(TAG, "尝试切换备份状态");
        }


        HSH100BackupOKHttp.getInstance().cancelWechatBackup();
        if (timer == null) {
            timer = new Timer();
            // Runs on the Timer thread; the field is nulled after cancelling so a later call can
            // create a new timer.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (workThread == null || !workThread.isAlive()) {
                        if (!isInit) {
                            startBackup();
                            XLog.e(TAG, "定时开始start_backup");
                            timer.cancel();
                            timer.purge();
                            timer = null;
                        }
                    }
                }
            }, 0, 50);
        }


    }

    /**
     * Called for a single changed file: queues it through handleChongfu, then starts a round if no
     * upload is running and no round is checking; otherwise the file waits in parpareList for a
     * later round.
     */
    void manangerElementChange(final HSFileItem item) {
        XLog.e(TAG, "监听到文件修改" + item.getFilePath() + item.getModifyDate());
        ArrayList<HSFileItem> con = new ArrayList<>();
        con.add(item);
        handleChongfu(con);
        if (workThread == null || !workThread.isAlive()) {
            if (isGettingTimeNode) {
                return;
            }
            startBackup();
        }
    }

    /**
     * For each reported file, removes the first entry with the same path from the category list
     * its extension selects, then queues the reported item in parpareList, so a changed file is
     * re-added once rather than listed twice; e.g. a re-saved photo's old entry leaves imgList and
     * the new item joins it at the next judgeOpen.
     */
    private void handleChongfu(List<HSFileItem> item) {
        for (int i = 0; i < item.size(); i++) {
            HSFileItem hsFileItem = item.get(i);
            if (HSTypeResource.get().isImageFile(hsFileItem.getExtraName())) {
                int index = -1;

                for (int j = 0; j < imgList.size(); j++) {
                    if (imgList.get(j).getFilePath().equals(item.get(i).getFilePath())) {
                        index = j;
                        KLog.e(TAG, "faxianchongfu", imgList.get(j).getFilePath());
                        break;
                    }
                }
                if (index != -1 && index < imgList.size()) {
                    imgList.remove(index);
                }
            } else if (HSTypeResource.get().isVideoFile(hsFileItem.getExtraName())) {
                int index = -1;

                for (int j = 0; j < videoList.size(); j++) {
                    if (videoList.get(j).getFilePath().equals(item.get(i).getFilePath())) {
                        index = j;
                        KLog.e(TAG, "faxianchongfu", videoList.get(j).getFilePath());
                        break;
                    }
                }

                if (index != -1 && index < videoList.size()) {
                    videoList.remove(index);
                }
            } else if (HSTypeResource.get().isAudioFile(hsFileItem.getExtraName())) {
                int index = -1;

                for (int j = 0; j < musicList.size(); j++) {
                    if (musicList.get(j).getFilePath().equals(item.get(i).getFilePath())) {
                        index = j;
                        KLog.e(TAG, "faxianchongfu", musicList.get(j).getFilePath());
                        break;
                    }
                }

                if (index != -1 && index < musicList.size()) {
                    musicList.remove(index);
                }
            } else if (HSTypeResource.get().isDocFile(hsFileItem.getExtraName())) {
                int index = -1;

                for (int j = 0; j < docList.size(); j++) {
                    if (docList.get(j).getFilePath().equals(item.get(i).getFilePath())) {
                        index = j;
                        KLog.e(TAG, "faxianchongfu", docList.get(j).getFilePath());

                        break;
                    }
                }

                if (index != -1 && index < docList.size()) {
                    docList.remove(index);
                }
            } else {
                int index = -1;

                for (int j = 0; j < otherList.size(); j++) {
                    if (otherList.get(j).getFilePath().equals(item.get(i).getFilePath())) {
                        index = j;
                        KLog.e(TAG, "faxianchongfu", otherList.get(j).getFilePath());

                        break;
                    }
                }

                if (index != -1 && index < otherList.size()) {
                    otherList.remove(index);
                }
            }
            parpareList.add(hsFileItem);
        }


    }

    /**
     * Called with a batch of files; same queuing as the single-file version, and never starts a
     * round while an upload or a check round is running.
     */
    void manangerElementChange(final List<HSFileItem> item) {
        XLog.e(TAG, "监听到文件夹的移入" + item.size());
        handleChongfu(item);
        // && binds tighter than ||, so this reads (worker alive) || isGettingTimeNode.
        if (workThread != null && workThread.isAlive() || isGettingTimeNode) {
            XLog.e(TAG, "isGettingTimeNode", isGettingTimeNode);
            return;
        }
        startBackup();
    }


    /**
     * Files each pending item into its category list with the same type codes as the scan, then
     * removes only the items it processed.
     */
    private void manageParpareList() {
        int i = 0;
        for (; i < parpareList.size(); i++) {
            HSFileItem hsFileItem = parpareList.get(i);
            if (HSTypeResource.get().isImageFile(hsFileItem.getExtraName())) {
                hsFileItem.setFileBackupType(1);
                imgList.add(hsFileItem);

            } else if (HSTypeResource.get().isVideoFile(hsFileItem.getExtraName())) {
                hsFileItem.setFileBackupType(2);
                videoList.add(hsFileItem);

            } else if (HSTypeResource.get().isAudioFile(hsFileItem.getExtraName())) {
                hsFileItem.setFileBackupType(4);
                musicList.add(hsFileItem);

            } else if (HSTypeResource.get().isDocFile(hsFileItem.getExtraName())) {
                hsFileItem.setFileBackupType(3);
                docList.add(hsFileItem);

            } else {
                hsFileItem.setFileBackupType(5);
                otherList.add(hsFileItem);

            }
        }
        // Holding the synchronized list's own lock blocks observer adds during the clear; items
        // appended after the loop finished sit beyond index i and stay for the next round.
        synchronized (parpareList) {
            parpareList.subList(0, i).clear();
        }
    }


    /**
     * Oldest modify date first, ties broken by file name; the sign is returned instead of casting
     * the long difference to int, which could overflow and flip the order. e.g. dates 1000 and
     * 2000 give -1.
     */
    private Comparator<HSFileItem> comparator = (o1, t1) -> {
        long sub = o1.getModifyDate() - t1.getModifyDate();
        if (sub == 0) {
            return o1.getFileName().compareTo(t1.getFileName());
        }
        return sub < 0 ? -1 : 1;

    };

    /**
     * Set by any failed check reply; startBackup's sending loop reads it to abort the round.
     */
    private boolean checkDataFail = false;

    /**
     * Sends one check request for a type, describing at most its first 100 files, and narrows that
     * type's list from the reply. Every reply increments checkIndex; the reply that makes it equal
     * wechatSizeCount ends the round and, on success, starts BackUpWorkerThread with the remaining
     * non-empty types or records a completion time.
     */
    private void sendCheckBackup(WechatBackupBean.BackupType type, List<HSFileItem> fileItems) {

        List<HSBackupCheckRequest.ListBean> list = new ArrayList<>();
        HSBackupCheckRequest request = new HSBackupCheckRequest();

        for (int i = 0; i < fileItems.size(); i++) {
            HSFileItem item = fileItems.get(i);
            HSBackupCheckRequest.ListBean listBean = new HSBackupCheckRequest.ListBean();
            // Items 0 to 99 are sent, e.g. a list of 250 files yields 100 entries.
            if (i >= 100) {
                break;
            }
            listBean.setFileName(item.getFileName());
            // The file's modify date fills all three time fields.
            listBean.setStime(item.getModifyDate());
            listBean.setCtime(item.getModifyDate());
            listBean.setMtime(item.getModifyDate());
            list.add(listBean);
        }
        request.setList(list);
        String token = ToolUtils.getH100Token();
        String addr = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // Without a token or gateway address no request is sent for this type and the guard is
        // cleared so a later round can run.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(addr)) {
            isGettingTimeNode = false;
            XLog.e(TAG, "开始校验文件群" + isGettingTimeNode);
            return;
        }

        String dir_name = ToolUtils.getAlbumBackupName();
        String uuid = ToolUtils.getMyUUID(HSApplication.getInstance());
        String dirName = null;
        try {
            // UTF-8 is a charset every Java platform must support, so the catch is not expected to
            // run.
            dirName = URLEncoder.encode(dir_name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        params.put("action", "check_wechat_backup_upload");
        params.put("dir_name", dirName);
        params.put("uuid", uuid);
        params.put("sub_dir", "");
        params.put("sub_dir_uuid", "");
        // fileItems is not empty here because startBackup removes empty types before sending, and
        // every item in a category list carries that list's type code, so the first one stands for
        // the type.
        params.put("type", fileItems.get(0).getFileBackupType() + "");

        Gson gson = new Gson();

        String json = gson.toJson(request);

        HSH100BackupOKHttp.getInstance().post(null, addr + "/rest/1.1/file", params, json, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                checkIndex.getAndIncrement();
                HSBackupCheckRequest jsonBean = gson.fromJson(response.toString(), HSBackupCheckRequest.class);
                List<HSBackupCheckRequest.ListBean> listBeans = jsonBean.getList();
                // The reply's first entry identifies a file by name or start time, and the type's
                // list is cut to begin at the matching item; e.g. files a, b, c with a reply
                // naming b keep b and c. The loop does not stop at a match, so the last matching
                // index wins; with no match the list from startBackup stays. An empty reply list
                // leaves the type with nothing to upload.
                if (listBeans != null && listBeans.size() > 0) {
                    for (int i = 0; i < fileItems.size(); i++) {
                        if (fileItems.get(i).getFileName().equals(listBeans.get(0).getFileName()) || fileItems.get(i).getModifyDate() == listBeans.get(0).getStime()) {
                            XLog.e(TAG, "文件上传时间戳" + fileItems.get(i).getFilePath(), fileItems.get(i).getModifyDate());
                            wechatBackUpMap.put(type, fileItems.subList(i, fileItems.size()));
                        }
                    }
                } else {
                    wechatBackUpMap.put(type, fileItems.subList(0, 0));
                }
                XLog.e(TAG, "开始校验文件群" + checkIndex.get());
                // Only the reply that arrives last reaches this block.
                if (checkIndex.get() == wechatSizeCount) {
                    isGettingTimeNode = false;
                    XLog.e(TAG, "开始校验文件群" + isGettingTimeNode);
                    //过滤掉文件为空的备份类型
                    Iterator<Map.Entry<WechatBackupBean.BackupType, List<HSFileItem>>> iterator = wechatBackUpMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<WechatBackupBean.BackupType, List<HSFileItem>> entry = iterator.next();
                        if (entry.getValue().size() == 0) {
                            iterator.remove();
                        }
                    }
                    if (wechatBackUpMap.size() > 0) {
                        // The same 4 as the database record type used throughout this class.
                        workThread = new BackUpWorkerThread(wechatBackUpMap, 4);
                        workThread.start();
                    } else {
                        updateBackupLastTime();
                    }

                }

            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                // A failure counts as a reply; if it is the last one, only the guard is cleared
                // and no worker starts.
                checkIndex.getAndIncrement();
                checkDataFail = true;
                if (checkIndex.get() == wechatSizeCount) {
                    XLog.e(TAG, "开始校验文件群" + checkIndex.get());
                    isGettingTimeNode = false;
                }

            }
        });


    }

    /**
     * Saves the status on the type-4 record and posts the refresh string on the default EventBus;
     * nothing happens without a current device.
     */
    public void updateViewStatus(int backupState) {
        HSDeviceBean hsDeviceBean = HSDeviceInfo.getCurrentDevice();
        if (hsDeviceBean == null) {
            return;
        }
        String serialNum = hsDeviceBean.getSn();
        String userName = hsDeviceBean.getUserName();
        XLog.e(TAG, backupState);
        HSHBackupDao.getInstance().updateBackupState(serialNum, userName, backupState, 4);
        EventBus.getDefault().post("refresh_h100_Backup_WeChat_State");
    }

    /**
     * Writes state 4 and the current time formatted as yyyy.MM.dd HH:mm through updateBackupData
     * on a new BackupInfo carrying only device, user, type, state and time, then posts the same
     * refresh event.
     */
    private void updateBackupLastTime() {
        HSDeviceBean hsDeviceBean = HSDeviceInfo.getCurrentDevice();
        if (hsDeviceBean == null) {
            return;
        }
        String serialNum = hsDeviceBean.getSn();
        String userName = hsDeviceBean.getUserName();
        BackupInfo backupInfo = new BackupInfo();
        backupInfo.setDeviceSerialNum(serialNum);
        backupInfo.setUser(userName);
        backupInfo.setState(4);
        backupInfo.setType(4);
        backupInfo.setCompleteTime(ToolUtils.dateToString(System.currentTimeMillis(), "yyyy.MM.dd  HH:mm"));
        HSHBackupDao.getInstance().updateBackupData(backupInfo);
        EventBus.getDefault().post("refresh_h100_Backup_WeChat_State");
    }

    /**
     * Stops the upload and moves the worker to state 6; clearing the guard lets a later round
     * start even if a check round was in flight.
     */
    public void cancelTaskThread() {
        HSH100BackupOKHttp.getInstance().cancelWechatBackup();
        if (workThread != null) {
            workThread.refreshBackupState(6);
        }
        this.isGettingTimeNode = false;

    }

    /**
     * Same as cancelTaskThread but moves the worker to state 3.
     */
    public void cancelTaskThreadWait() {
        HSH100BackupOKHttp.getInstance().cancelWechatBackup();
        XLog.e(TAG, "首页切换微信备份");
        if (workThread != null) {
            workThread.refreshBackupState(3);
        }
        this.isGettingTimeNode = false;

    }

    /**
     * Background scan started by init; it turns each path into a FolderItem and then fills the
     * category lists.
     */
    public class GetFileThread extends Thread {
        private ArrayList<PathData> mPathDatas = new ArrayList<>();


        void setmPathDatas(ArrayList<PathData> mPathDatas) {
            this.mPathDatas = mPathDatas;
        }

        @Override
        public void run() {
            // A null or empty list leaves isInit set, since only getAllFileItemInPath clears it;
            // init never starts this thread with an empty list.
            if (mPathDatas == null || mPathDatas.size() == 0) {
                return;
            }
            List<FolderItem> folderItemList = new ArrayList<>();
            for (PathData pathData : mPathDatas) {
                FolderItem folderItem = new FolderItem();

                // Both watched folders get the same display name and the download folder's path as
                // folder path.
                if (isWeChatPath(pathData.path)) {
                    folderItem.setName(context.getString(R.string.wechat_backup));
                    folderItem.setPath(weChatDownLoadPath);
                } else {
                    // Any other path is named from its last slash on, slash included, e.g. "/a/b"
                    // gives "/b".
                    folderItem.setName(pathData.path.substring(pathData.path.lastIndexOf("/")));
                    folderItem.setPath(pathData.path);
                }
                folderItemList.add(folderItem);

            }
            // Passes the outer pathDatas, which is the same list init handed in through
            // setmPathDatas.
            getAllFileItemInPath(folderItemList, pathDatas);
        }
    }

    /**
     * Callback for the Wi-Fi-only switch: turning it off moves a running worker to state 8; in
     * every case the running upload is cancelled and the guard cleared.
     */
    @Override
    public void openOnlyWifi(boolean isOpen) {
        if (this.workThread != null) {
            if (!isOpen) {
                workThread.refreshBackupState(8);

            }
        }
        HSH100BackupOKHttp.getInstance().cancelWechatBackup();
        isGettingTimeNode = false;
    }
}
