/*
 * Reacts to network changes by reconnecting the app to the current device (the one in
 * HSDeviceInfo.CURRENT_SN). It does this through LAN search, a server IP lookup, or the Zenvivio
 * path. onReceive records the kind of network in the static currentNetWork so that repeated
 * broadcasts for the same network do nothing. On a real change it starts the matching connect or
 * lookup call and passes it this receiver's handler. handlerMessage then picks up each search
 * result: it starts the heartbeat, posts EventBus strings, flips the shared HSApplication flags
 * and the "isOnline" preference, and restarts backups and uploads. Losing the network cancels HTTP
 * calls and resets the transfer managers.
 */
package com.selnelia.histor.ui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.socks.library.KLog;
import com.selnelia.histor.backup.HSPhoneAlbumBackupManager;
import com.selnelia.histor.backup.WechatBackupDataManager;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.ConnectDevice;
import com.selnelia.histor.h100.NetUtils;
import com.selnelia.histor.h100.ZenvivioConnect;
import com.selnelia.histor.h100.SadpConnect;
import com.selnelia.histor.logger.XLog;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.statistics.traffic.HSTrafficManager;
import com.selnelia.histor.transferlist.transferPart.HSH100DBTransferDownloadManager;
import com.selnelia.histor.transferlist.transferPart.HSH100DBTransferUploadManager;
import com.selnelia.histor.ui.core.common.ServerUploadManager;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.HandlerUtils;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Description : 网络切换的广播接收器
 */

public class HSNetChangeReceiver extends BroadcastReceiver implements HandlerUtils.OnReceiveMessageListener {
    /**
     * The string constants below, except the action, are EventBus payloads that subscribers
     * compare by value.
     */
    public final static String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String NO_NETWORK_CONNECT = "no_network_connect";
    public static final String TOKEN_INVALID = "token_invalid";
    public static final String H100_OFFLINE = "h100_offline";
    public static final String H100_ONLINE = "h100_online";
    public static final String CHANGE_NETWEORK_SUCCESS = "changesuccess";
    /**
     * Last network acted on: a Wi-Fi SSID, "mobile", or null after the network was lost. A
     * broadcast for the same value is ignored.
     */
    public static String currentNetWork = null;
    private String TAG = getClass().getSimpleName();
    /**
     * The handler is built with this receiver as its listener. It is passed to the connect and
     * lookup calls so their results come back in handlerMessage.
     */
    private Handler handler = new HandlerUtils.HandlerHolder(this);

    @Override
    public void onReceive(Context context, Intent intent) {
        // While isFirstChanged is false, or when no device SN is set, the broadcast only sets the
        // flag and returns. The first broadcast is therefore always dropped.
        if (!HSApplication.isFirstChanged || ToolUtils.isEmpty(HSDeviceInfo.CURRENT_SN)) {
            HSApplication.isFirstChanged = true;
            return;
        }
        // Defaults to logged in, so a failed device lookup (for example a missing bean) still lets
        // the reconnect logic run.
        boolean isLogin = true;
        String action = intent.getAction();
        try {
            HSDeviceBean hsDeviceInfo = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
            isLogin = hsDeviceInfo.getIsLogin() == 1 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        switch (action) {
            case CONNECTIVITY_CHANGE_ACTION:
                ConnectivityManager connMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
                // Scheduled jobs are suspended on every connectivity broadcast, whether or not a
                // network is active.
                if (HSApplication.getJobSchesuler() != null) {
                    HSApplication.getJobSchesuler().suspend();
                }
                if (activeNetwork != null) {
                    // CONNECT_MODE is cleared whenever a network is active. It is kept, and
                    // checked for "zenvivio", only on the no-network path.
                    HSApplication.CONNECT_MODE = null;
                    HSApplication.isH100HaveNetWork = true;

                    switch (activeNetwork.getType()) {
                        case ConnectivityManager.TYPE_WIFI:
                            // On API 29 and later, getWIFISSID returns "unknown id" for every
                            // network. After the first Wi-Fi change is handled, a move between two
                            // Wi-Fi networks then matches currentNetWork and is skipped, until a
                            // mobile or no-network broadcast changes currentNetWork.
                            // currentNetWork is only updated here when logged in.
                            if (isLogin && !getWIFISSID().equals(currentNetWork)) {
                                XLog.e("ConnectDevice", "切换wifi");
                                currentNetWork = getWIFISSID();
                                ConnectDevice.getInstance().isNeedWriteLog = false;
                                HSH100Util.h100NetChange(context, handler);
                            }
                            break;
                        case ConnectivityManager.TYPE_MOBILE:
                            // Unlike the Wi-Fi case, currentNetWork is set to "mobile" even when
                            // not logged in. A later mobile broadcast is then skipped even after a
                            // login.
                            if (!"mobile".equals(currentNetWork)) {
                                currentNetWork = "mobile";
                                if (isLogin) {
                                    HSApplication.bH100ConnectedIsWifi = false;
                                    EventBus.getDefault().post("changenetwork");
                                    ConnectDevice.getInstance().isNeedWriteLog = false;
                                    // Clearing isSadpSuccess lets a later SADP_SEARCH_FAIL in
                                    // handlerMessage run its fallback server queries.
                                    ConnectDevice.getInstance().isSadpSuccess = false;
                                    // The result of the Zenvivio id lookup comes back through
                                    // handlerMessage.
                                    ServerUploadManager.Companion.getInstance().getZenvivioId(handler);
                                }
                                XLog.e("ConnectDevice", "采用移动网络");
                            }
                            break;
                    }

                } else {
                    // No active network: the device is marked unreachable, upload and download
                    // state is reset, and pending OkHttp calls are cancelled. currentNetWork is
                    // cleared so the next Wi-Fi or mobile connection counts as a change.
                    HSApplication.isH100HaveNetWork = false;
                    ConnectDevice.getInstance().isSadpSuccess = false;
                    HSH100DBTransferUploadManager.setInitState();
                    HSH100DBTransferDownloadManager.setInitState();
                    HSOkHttp.getInstance().cancel();
                    EventBus.getDefault().post(NO_NETWORK_CONNECT);
                    currentNetWork = null;
                    if ("zenvivio".equals(HSApplication.CONNECT_MODE)) {
                        ZenvivioConnect.getInstance().changeNetWork(handler);
                    }
                }
                break;
            case WifiManager.WIFI_STATE_CHANGED_ACTION:
                // A missing extra defaults to 0, which is WIFI_STATE_DISABLING, so it also clears
                // the Wi-Fi flag below.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                KLog.e("jwfnet", action + "   state:  " + state);
                switch (state) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        break;
                    default:
                        // Every state other than ENABLED, including ENABLING and UNKNOWN, marks
                        // the device connection as not going over Wi-Fi.
                        HSApplication.bH100ConnectedIsWifi = false;
                        break;
                }
                break;
            case "android.net.wifi.STATE_CHANGE":

                break;
            default:
                break;
        }
        // Runs after every broadcast that passes the early return, ending traffic monitoring when
        // network stats can be read.
        if (HSTrafficManager.hasPermissionToReadNetworkStats(HSApplication.mContext)){
            HSTrafficManager.getInstance().trafficMonitorEnd(HSApplication.mContext);
        }

    }


    /**
     * Only status 0 from NetUtils reports "4G/3G"; any other value reports "wifi".
     */
    public static String getNetState() {
        if (NetUtils.getNetworkStatus(HSApplication.mContext) == 0) {
            return "4G/3G";
        } else {
            return "wifi";
        }

    }

    /**
     * Reads the int as little-endian bytes; for example 0x0101A8C0 gives 192.168.1.1. Masking each
     * byte with 0xFF keeps negative ints from producing negative parts.
     */
    public String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    //必须是wifi网络才能获取id，其他联网方式会返回unknown ssid
    public static String getWIFISSID() {
        WifiInfo mWifiInfo = null;
        String ssid = "unknown id";
        // Up to API 26, and on API 28, the SSID comes from WifiManager. On API 27 it comes from
        // the active NetworkInfo extra info. On API 29 and above, or on 27 without a connected
        // network, "unknown id" is returned.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                ConnectivityManager manager = (ConnectivityManager) HSApplication.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    if (info.getExtraInfo() != null) {
                        return info.getExtraInfo().replace("\"", "");
                    }
                }
            }
        } else {
            WifiManager mWifiManager = (WifiManager) HSApplication.mContext.getSystemService(Context.WIFI_SERVICE);
            mWifiInfo = mWifiManager.getConnectionInfo();
            // From KITKAT on the SSID arrives quoted, so the quotes are stripped; for example
            // "\"home\"" becomes "home".
            return (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) ? mWifiInfo.getSSID() : mWifiInfo.getSSID().replace("\"", "");
        }
        return ssid;
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            // Ignored once a SADP search has succeeded. Otherwise SADP is stopped and the server
            // is asked for the device IP by HiSearch, plus the easy-connect lookup when that is
            // supported.
            case FileConstants.SADP_SEARCH_FAIL:
                if (ConnectDevice.getInstance().isSadpSuccess) {
                    return;
                }
                KLog.e("lvjinhui", ConnectDevice.getInstance().isSadpSuccess);
                SadpConnect.getInstance().stopSadp();
                ServerUploadManager.Companion.getInstance().queryIpFromServer(handler, "HiSearch");
                if (ToolUtils.isSupportEasyConnect()) {
                    XLog.d("ConnectDevice", "请求BaseOne");
                    ServerUploadManager.Companion.getInstance().queryIpFromServer(handler);
                }
                break;
            // Remote connect: the Wi-Fi flag reflects the phone's real Wi-Fi state rather than
            // being forced true. Only backup states 8 and 9 are reset to 0 here.
            case FileConstants.ZENVIVIO_SEARCH_SUCCESS:
                ConnectDevice.getInstance().startHeartBeat();
                EventBus.getDefault().post(CHANGE_NETWEORK_SUCCESS);
                XLog.e("ConnectDevice", "收到orbweb成功" + handler.getClass().toString());
                HSApplication.bH100ConnectedIsWifi = HSH100Util.isWifiConnnected(HSApplication.getInstance());
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isOnline", true);
                if (HSPhoneAlbumBackupManager.getInstance().getBackupState() == 8
                        || HSPhoneAlbumBackupManager.getInstance().getBackupState() == 9) {
                    HSPhoneAlbumBackupManager.getInstance().setBackupState(0);
                }
                WechatBackupDataManager.getInstance().startWechatBackup();
                HSH100DBTransferUploadManager.changeDeviceAutoStart();
                break;
            // LAN search success: the device is reached over Wi-Fi, so the flag is forced true.
            // Backup states 8, 9 and 11 are reset to 0 before backups and uploads restart.
            case FileConstants.SADP_SEARCH_SUCCESS:
            case FileConstants.HI_SEARCH_SUCCESS:
                ConnectDevice.getInstance().startHeartBeat();
                EventBus.getDefault().post(CHANGE_NETWEORK_SUCCESS);
                HSApplication.bH100ConnectedIsWifi = true;
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isOnline", true);
                if (HSPhoneAlbumBackupManager.getInstance().getBackupState() == 8
                        || HSPhoneAlbumBackupManager.getInstance().getBackupState() == 9
                        || HSPhoneAlbumBackupManager.getInstance().getBackupState() == 11) {
                    HSPhoneAlbumBackupManager.getInstance().setBackupState(0);
                }
                WechatBackupDataManager.getInstance().startWechatBackup();
                HSH100DBTransferUploadManager.changeDeviceAutoStart();
                break;
            case FileConstants.ZENVIVIO_SEARCH_FAIL:
            case FileConstants.REMOTE_CLOSE:
                // The device is marked offline only when neither MQTT nor BaseOne can still reach
                // it.
                if (!ToolUtils.isCanUseMqtt() && !ToolUtils.isCanUseBaseOne()) {
                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isOnline", false);
                }
                break;
            // Unlike the other success cases, this one starts no heartbeat and no backup or upload
            // restart.
            case FileConstants.BASEONE_SEARCH_SUCCESS:
                EventBus.getDefault().post(CHANGE_NETWEORK_SUCCESS);
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isOnline", true);
                break;
            // Both the server IP query and the Zenvivio connect are started; each reports back
            // through the same handler.
            case FileConstants.REMOTE_OPEN:
                ServerUploadManager.Companion.getInstance().queryIpFromServer(handler);
                ZenvivioConnect.getInstance().changeNetWork(handler);
                break;
            case FileConstants.HI_SEARCH_FAIL:
                // Falls back to the Zenvivio path only when easy connect is supported; otherwise a
                // failed HiSearch ends the attempt.
                if (ToolUtils.isSupportEasyConnect()) {
                    ZenvivioConnect.getInstance().changeNetWork(handler);
                }
                break;
            default:
                break;
        }

    }


}
