/*
 * Singleton that connects the app to the current device, whose serial is read from the persisted
 * "currentSN", and reacts to each outcome. startConnect and reStartConnect reset the state flags.
 * On a mobile network they call getZenvivioId with the handler. On other networks they start a
 * SADP LAN search and post a delayed SADP_SEARCH_FAIL as its timeout. Every result comes back as a
 * Message.what code on the HandlerHolder and is dispatched by handlerMessage. That method falls
 * back from SADP to server queries and easy connect, sets isConnected, stores isOnline, posts
 * EventBus strings, and on LAN or easy-connect success starts the heartbeat and the backup and
 * upload tasks.
 */
package com.selnelia.histor.h100;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.socks.library.KLog;
import com.selnelia.histor.backup.HSPhoneAlbumBackupManager;
import com.selnelia.histor.backup.WechatBackupDataManager;
import com.selnelia.histor.backup.api.RequestApi;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.bean.h100.SadpInfoBean;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.logger.XLog;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.transferlist.backup.h100andH90.BackupInfo;
import com.selnelia.histor.transferlist.backup.impl.HSHBackupDao;
import com.selnelia.histor.transferlist.transferPart.HSH100DBTransferUploadManager;
import com.selnelia.histor.ui.audio.HeartBeatJob;
import com.selnelia.histor.ui.core.common.ServerUploadManager;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.HSWIFIUtil;
import com.selnelia.histor.utils.HandlerUtils;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the message listener for its own HandlerHolder, so every connection result is handled in
 * handlerMessage.
 */
public class ConnectDevice implements HandlerUtils.OnReceiveMessageListener {
    public static final String SADP_SUCCESS = "sadp_success";
    public static final String BASEONE_SUCCESS = "baseone_success";
    public static final String CONNECT_TAG = "ConnectDevice";
    //易连接连接成功广播
    public static final String ORB_TUT_SUCCESS = "zenvivio_tutk_success";
    //易连接连接失败广播
    public static final String ORB_TUT_FAIL = "zenvivio_tutk_fail";
    /**
     * Created lazily by either start method. It is null until the first start call, and every
     * later search reports back through it.
     */
    private Handler handler;
    /**
     * When true, a late SADP_SEARCH_FAIL timeout is ignored in handlerMessage. Both start methods
     * clear it.
     */
    public volatile boolean isSadpSuccess = false;
    /**
     * Set to true by every success branch of handlerMessage. Only the start methods reset it to
     * false.
     */
    public volatile boolean isConnected = false;
    //是否需要写入日志
    public volatile boolean isNeedWriteLog = false;

    public ConcurrentHashMap<String, Long> concurrentHashMap = new ConcurrentHashMap<>();

    private static volatile ConnectDevice instance;

    private ConnectDevice() {
    }

    /**
     * Double-checked locking; the volatile instance field keeps another thread from seeing a
     * half-built object.
     */
    public static ConnectDevice getInstance() {
        if (instance == null) {
            synchronized (ConnectDevice.class) {
                if (instance == null) {
                    instance = new ConnectDevice();
                }
            }
        }
        return instance;
    }

    /**
     * startConnect() resets isNeedWriteLog to false, so the flag has to be assigned after that
     * call or it would be overwritten.
     */
    public synchronized void startConnect(boolean isNeedWriteLog) {
        startConnect();
        this.isNeedWriteLog = isNeedWriteLog;
    }

    public synchronized void startConnect() {
        if (handler == null) {
            handler = new HandlerUtils.HandlerHolder(this);
        }
        isNeedWriteLog = false;
        isSadpSuccess = false;
        isConnected = false;
        // The serial is reloaded on every start. An empty serial, or no network, returns early
        // with all flags already cleared.
        HSDeviceInfo.CURRENT_SN = SharedPreferencesUtil.getPersistentData(HSApplication.mContext, "currentSN", "");
        if (ToolUtils.isEmpty(HSDeviceInfo.CURRENT_SN)) {
            return;
        }

        if (!HSWIFIUtil.isConnectNetwork(HSApplication.mContext)) {
            return;
        }

        // Any running easy-connect attempt is stopped before a new round starts.
        ToolUtils.stopEasyConnRunning();
        // On mobile data no LAN search is tried. The result of getZenvivioId reaches
        // handlerMessage through the handler.
        if (ToolUtils.isMoblieNetwork(HSApplication.mContext)) {
            ServerUploadManager.Companion.getInstance().getZenvivioId(handler);
        } else {
            // On other networks getZenvivioId gets no handler, so its result does not come back
            // here. The SADP search is what reports to handlerMessage.
            ServerUploadManager.Companion.getInstance().getZenvivioId(null);
            SadpConnect.getInstance().searchDeviceBySadp(HSApplication.mContext, handler);
            // The 3000 ms message acts as the SADP timeout. When it arrives and isSadpSuccess is
            // false, handlerMessage starts the fallbacks.
            handler.sendEmptyMessageDelayed(FileConstants.SADP_SEARCH_FAIL, 3000);
        }
    }

    /**
     * Same as startConnect, with two differences: on non-mobile networks it skips
     * getZenvivioId(null), and it uses a shorter 2000 ms SADP timeout.
     */
    public synchronized void reStartConnect() {
        if (handler == null) {
            handler = new HandlerUtils.HandlerHolder(this);
        }
        isNeedWriteLog = false;
        isSadpSuccess = false;
        isConnected = false;
        HSDeviceInfo.CURRENT_SN = SharedPreferencesUtil.getPersistentData(HSApplication.mContext, "currentSN", "");
        if (ToolUtils.isEmpty(HSDeviceInfo.CURRENT_SN)) {
            return;
        }

        if (!HSWIFIUtil.isConnectNetwork(HSApplication.mContext)) {
            return;
        }

        ToolUtils.stopEasyConnRunning();
        if (ToolUtils.isMoblieNetwork(HSApplication.mContext)) {
            ServerUploadManager.Companion.getInstance().getZenvivioId(handler);
        } else {
            SadpConnect.getInstance().searchDeviceBySadp(HSApplication.mContext, handler);
            handler.sendEmptyMessageDelayed(FileConstants.SADP_SEARCH_FAIL, 2000);
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        // Read once per message. The SADP_SUCCESS, BASEONE_SUCCESS and ORB_TUT_* events are posted
        // only when MainActivitySecondVer is on top.
        Activity topActivity = HSApplication.getInstance().lifeCycle.getTopActivity();
        switch (msg.what) {
            case FileConstants.SADP_SEARCH_SUCCESS://SADP搜索成功
            case FileConstants.HI_SEARCH_SUCCESS:
                // the version the LAN search reports is the current device's firmware version
                HSDeviceBean device = HSDeviceInfo.getCurrentDevice();
                // The firmware version is updated only when the message carries a SadpInfoBean
                // with a non-empty build version. A HI_SEARCH_SUCCESS with another object type
                // skips this step.
                if (msg.obj instanceof SadpInfoBean && device != null
                        && !ToolUtils.isEmpty(((SadpInfoBean) msg.obj).getBuildVersion())) {
                    device.setFirmwareVersion(((SadpInfoBean) msg.obj).getBuildVersion());
                    HSDeviceInfo.updateDevice(device);
                }
                isConnected = true;
                startHeartBeat();
                KLog.e("lvjinhui", "sadp搜索成功");
                // A LAN search succeeded, so the connection is marked as Wi-Fi unconditionally.
                // The easy-connect branch instead asks HSH100Util.
                HSApplication.bH100ConnectedIsWifi = true;
                EventBus.getDefault().post("h100_online");
                SharedPreferencesUtil.setH100Param(HSApplication.mContext, "isOnline", true);
                HSH100Util.getH100ModuleVersion(HSDeviceInfo.CURRENT_SN);

                if (topActivity instanceof MainActivitySecondVer) {
                    EventBus.getDefault().post(SADP_SUCCESS);
                }

                // The LAN path works, so any easy-connect attempt still running is stopped.
                ToolUtils.stopEasyConnRunning();
                //设备连接成功，判断是否需要打开上传下载等操作
                startTask();
                break;
            case FileConstants.SADP_SEARCH_FAIL://sadp搜索失败
                if (isSadpSuccess) {
                    return;
                }
                KLog.e("lvjinhui", "sadp搜索失败");
                // The LAN search is stopped first. The server is then queried with the "HiSearch"
                // tag, and queried again without a tag only when easy connect is supported.
                SadpConnect.getInstance().stopSadp();
                //使用BaseOne
                ServerUploadManager.Companion.getInstance().queryIpFromServer(handler, "HiSearch");
                //判断是否支持易连接
                if (ToolUtils.isSupportEasyConnect()) {
                    XLog.d(CONNECT_TAG, "请求BaseOne");
                    ServerUploadManager.Companion.getInstance().queryIpFromServer(handler);
                }
                break;
            // This path only marks the device online and refreshes the disk list. It starts no
            // heartbeat and no startTask, and leaves bH100ConnectedIsWifi as it was.
            case FileConstants.BASEONE_SEARCH_SUCCESS://BaseOne连接成功
            case FileConstants.MQTT_SEARCH_SUCCESS:
                if (topActivity instanceof MainActivitySecondVer) {
                    EventBus.getDefault().post(BASEONE_SUCCESS);
                }
                isConnected = true;
                RequestApi.getInstance().getDiskList(null);
                SharedPreferencesUtil.setH100Param(HSApplication.mContext, "isOnline", true);
                EventBus.getDefault().post("h100_online");
                break;
            // A remote-open message stops easy connect, queries the server, and starts a
            // ZenvivioConnect attempt, all reporting to this handler.
            case FileConstants.REMOTE_OPEN:
                ToolUtils.stopEasyConnRunning();
                ServerUploadManager.Companion.getInstance().queryIpFromServer(handler);
                ZenvivioConnect.getInstance().startConnect(handler);
                break;
            // Because this case falls through, isConnected, isOnline and startTask all run even
            // when easy connect is not supported and nothing was restarted.
            case FileConstants.HI_SEARCH_FAIL:
                if (ToolUtils.isSupportEasyConnect()) {
                    ZenvivioConnect.getInstance().stopConnect();
                    ZenvivioConnect.getInstance().startConnect(handler);
                }
                // 继续按易连接连接成功处理
            case FileConstants.ZENVIVIO_SEARCH_SUCCESS://易连接连接成功
            case FileConstants.TUTK_SEARCH_SUCCESS:
                startHeartBeat();
                if (topActivity instanceof MainActivitySecondVer) {
                    EventBus.getDefault().post(ORB_TUT_SUCCESS);
                }
                isConnected = true;
                SharedPreferencesUtil.setH100Param(HSApplication.mContext, "isOnline", true);
                // Unlike the SADP path, the Wi-Fi flag here comes from an actual Wi-Fi check,
                // because an easy connection can also run over mobile data.
                HSApplication.bH100ConnectedIsWifi = HSH100Util.isWifiConnnected(HSApplication.getInstance());
                EventBus.getDefault().post("h100_online");
                startTask();
                break;
            case FileConstants.ZENVIVIO_SEARCH_FAIL://易连接连接失败
            case FileConstants.TUTK_SEARCH_FAIL:
            case FileConstants.REMOTE_CLOSE:
                if (topActivity instanceof MainActivitySecondVer) {
                    EventBus.getDefault().post(ORB_TUT_FAIL);
                }
                // The device is stored as offline only when neither MQTT nor BaseOne can be used.
                // isConnected is not cleared here.
                if (!ToolUtils.isCanUseMqtt() && !ToolUtils.isCanUseBaseOne()) {
                    SharedPreferencesUtil.setH100Param(HSApplication.mContext, "isOnline", false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resumes work for the current device in three steps: it restores the album backup state,
     * refreshes the disk list, and starts the WeChat backup. It returns early when no current
     * device is set.
     */
    private void startTask() {
        HSDeviceBean bean = HSDeviceInfo.getCurrentDevice();
        if (bean == null) {
            return;
        }
        BackupInfo backupInfo = HSHBackupDao.getInstance().query(HSDeviceInfo.CURRENT_SN,
                bean.getUserName(), 0);
        if (backupInfo != null) {
            KLog.d("backupstate", "CURRENT_SN : " + HSDeviceInfo.CURRENT_SN + "\nbackupstate : " + backupInfo.getState());
            // Only when the backup switch is on is the state carried over: stored states 4 and 6
            // are kept and any other stored value becomes 3. For example, a stored 5 becomes 3.
            if (backupInfo.isBackupSwitchState()) {
                if (backupInfo.getState() == 4) {
                    HSPhoneAlbumBackupManager.getInstance().setBackupState(4);
                } else if (backupInfo.getState() == 6) {
                    HSPhoneAlbumBackupManager.getInstance().setBackupState(6);
                } else {
                    HSPhoneAlbumBackupManager.getInstance().setBackupState(3);
                }
            }
        }
        // Only a successful disk-list reply re-evaluates auto-start for device uploads. A failure
        // is only logged.
        RequestApi.getInstance().getDiskList(new RequestApi.DiskStatusCallback() {
            @Override
            public void onSuccess(int code, HSH100DiskList diskList) {
                XLog.e("liuzf_upload_task", (code + diskList.getDisk_list().size()));
                HSH100DBTransferUploadManager.changeDeviceAutoStart();
            }

            @Override
            public void onFail(int code, String msg) {
                XLog.e("liuzf_upload_task", code + msg);
            }
        });
        //获取微信数据并备份
        WechatBackupDataManager.getInstance().startWechatBackup();
    }

    /**
     * If a job scheduler exists, it is suspended when CONNECT_MODE is empty or "zenvivio" and
     * resumed otherwise. Without a scheduler, a new heartbeat job is scheduled. In every case it
     * posts "h100_online" and refreshes the disk list, so the success branches that also do this
     * repeat those steps.
     */
    public void startHeartBeat() {
        if (HSApplication.getJobSchesuler() != null) {
            if (ToolUtils.isEmpty(HSApplication.CONNECT_MODE) || "zenvivio".equals(HSApplication.CONNECT_MODE))
                HSApplication.getJobSchesuler().suspend();
            else
                HSApplication.getJobSchesuler().resume();
        } else {
            HeartBeatJob.scheduleJob();
        }
        EventBus.getDefault().post("h100_online");
        RequestApi.getInstance().getDiskList(null);
    }
}
