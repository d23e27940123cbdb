/*
 * Keeps one M2M tunnel to the current device open through the M2MDeviceManager SDK and reports how
 * it is reached. startConnect and changeNetWork queue work on a single-thread executor. That work
 * initialises the SDK, picks the uid, and finds or creates the host for that uid in mHostList. The
 * SDK then reports status through broadcasts. broadcastReceiver records ping and speed,
 * republishes loopback gateway ports, and calls getCurrentType. getCurrentType sets
 * HSApplication.CONNECT_MODE and sends success or fail to the Handler passed in most recently.
 * Errors can trigger a reconnect, an offline event, or a device-side service reset, and the
 * reset's result is checked on a later broadcast. stopConnect and releaseConnect queue their SDK
 * work on the same executor, so they only act once a connect call has created it.
 */
package com.selnelia.histor.h100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.zenvivio.libm2m.common.CameraInfo;
import com.zenvivio.libm2m.manager.M2MDeviceManager;
import com.socks.library.KLog;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.constants.RequestConstans;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.logger.XLog;
import com.selnelia.histor.login.NetScanManager;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ZenvivioConnect {

    /**
     * Written on the executor thread and read by the receiver; status broadcasts whose SID differs
     * from this value are ignored.
     */
    public static volatile String uid = null;
    /**
     * volatile so that a thread seeing a non-null reference in getInstance also sees a fully built
     * object.
     */
    private static volatile ZenvivioConnect instance = null;
    public static String zenvivioVersion;
    public static String m2mVersion;

    private String TAG = "M2M_INFO";
    /**
     * Last KEY_TYPE seen in a status broadcast for the current uid; stopConnect resets it to -1.
     */
    public int connectType = -1;

    /**
     * Connection type codes compared for equality against KEY_TYPE in getCurrentType and in the
     * receiver's logging.
     */
    public static final int LAN = 1;
    public static final int P2P_UDP = 2;
    public static final int P2P_TCP = 4;
    public static final int RELAY = 8;

    /**
     * Device-side ports handed to every new host; setPort later asks the host which local port
     * forwards to each of them.
     */
    private static final int[] remotPortList = {80, 20443, 46736, 6800};
    private static final int HTTP_PORT = 80;
    private static final int HTTPS_PORT = 20443;
    private static final int IQIYI_PORT = 46736;
    private static final int BT_PORT = 6800;
    /**
     * Fallback used for all four ports when the HTTP port has no local mapping.
     */
    private static final int DEF_PORT = 10100;

    private int speedTime = -1;
    /**
     * Copy-on-write so getCurrentHost can iterate without a lock while the executor adds hosts;
     * releaseConnect sets it to null, so readers check for null first.
     */
    private volatile List<M2MDeviceManager> mHostList = new CopyOnWriteArrayList<>();
    /**
     * Created lazily by startConnect or changeNetWork. SDK init, connect, close and uninit all run
     * on this one thread, in the order they were queued.
     */
    private ExecutorService mSingleThreadExecutor = null;
    private int pingTime = -1;

    public int getPingTime() {
        return pingTime;
    }

    public void setPingTime(int pingTime) {
        this.pingTime = pingTime;
    }

    public int getSpeedTime() {
        return speedTime;
    }

    public void setSpeedTime(int speedTime) {
        this.speedTime = speedTime;
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance and registering a second receiver.
     */
    public static ZenvivioConnect getInstance() {
        if (instance == null) {
            synchronized (ZenvivioConnect.class) {
                if (instance == null)
                    instance = new ZenvivioConnect();
            }
        }
        return instance;
    }

    /**
     * The receiver is registered on the application context for the singleton's lifetime, so
     * HSApplication.mContext must already be set at the first getInstance call.
     */
    private ZenvivioConnect() {
        RegisterReceiver();
    }

    private void RegisterReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_P2P_STATUS_CHANGE_ACTION");
        intentFilter.addAction("BROADCAST_P2P_SPEED_TIME");
        // The flags overload exists from API 33; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            HSApplication.mContext.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            HSApplication.mContext.registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    /**
     * Stores the result in isInitSuc, so startZenvivio initialises again only after a failed init
     * or after releaseConnect has cleared the flag.
     */
    private void initZenvivio() {
        if (HSH100Util.isChinaModel()) {
            isInitSuc = M2MDeviceManager.initializeSDKWithChina();
        } else {
            isInitSuc = M2MDeviceManager.initializeSDK();
        }
        XLog.e("ConnectDevice", "isChina：" + HSH100Util.isChinaModel());
        XLog.e("ConnectDevice", "initializeSDK：" + isInitSuc);
    }

    private volatile boolean isInitSuc;

    /**
     * The Handler gets ZENVIVIO_SEARCH_SUCCESS or ZENVIVIO_SEARCH_FAIL, either from this call or
     * from later broadcasts. The caller returns at once.
     */
    public void startConnect(Handler mHandler) {
        if (mSingleThreadExecutor == null) {
            mSingleThreadExecutor = Executors.newSingleThreadExecutor();
        }

        mSingleThreadExecutor.execute(() -> startZenvivio(HSApplication.mContext, mHandler));
    }

    private void startZenvivio(Context context, Handler mHandler) {
        if (!isInitSuc) {
            initZenvivio();
        }
        // Replacing the handler here means later broadcast results go to the most recent caller.
        this.mHandler = mHandler;
        isRelaySuc = false;
        // The scanned uuid wins over the saved current device. If neither yields a value, uid
        // keeps whatever it held before.
        if (!ToolUtils.isEmpty(NetScanManager.uuid)) {
            uid = NetScanManager.uuid;
        } else {
            HSDeviceBean curDev = HSDeviceInfo.getCurrentDevice();
            if (curDev != null) {
                uid = curDev.getUuid();
            }
        }
        if (ToolUtils.isEmpty(uid)) {
            if (!ToolUtils.isCanUseBaseOne()) {
                EventBus.getDefault().post("h100_offline");
            }
            mHandler.sendEmptyMessage(FileConstants.ZENVIVIO_SEARCH_FAIL);
            return;
        }
        XLog.w("ConnectDevice", "Zenvivio Connect：" + uid);
        XLog.e("ConnectDevice", "ZenvivioVersion：" + M2MDeviceManager.getZenvivioM2MVersion());
        XLog.e("ConnectDevice", "M2MVersion" + M2MDeviceManager.getVersion());

        // An existing host is reused rather than rebuilt, so a repeat startConnect for the same
        // uid only inspects its state.
        M2MDeviceManager host = getCurrentHost(uid);
        if (null == host) {
            CameraInfo dev = new CameraInfo();
            dev.setSID(uid);
            dev.setPort(remotPortList);
            // A new host starts connecting once it is told the network status; its outcome arrives
            // later as a BROADCAST_P2P_STATUS_CHANGE_ACTION broadcast, not as a return value.
            M2MDeviceManager curDevice = new M2MDeviceManager(context, dev, 15000L);
            int status = NetUtils.getNetworkStatus(context);
            XLog.e("ConnectDevice", "NetworkStatus：" + status);
            curDevice.onNetworkChange(status);
            // Locked because releaseConnect can null the list from another thread between the null
            // check and the add.
            synchronized (this) {
                if (mHostList == null) {
                    mHostList = new CopyOnWriteArrayList<>();
                }
                mHostList.add(curDevice);
            }
        } else {
            // For p2pType 0 nothing is sent to the handler. For -1 the host reconnects and reports
            // through a broadcast. Any other value is treated as connected and reported through
            // getCurrentType(RELAY), which sets isRelaySuc and sends SUCCESS.
            CameraInfo cInfo = (CameraInfo) host.getCameraInfo();
            if (cInfo.p2pType == 0) {
                return;
            }
            if (cInfo.p2pType == -1) {
                host.RestartConnect();
                return;
            }
            setPort(host);
            getCurrentType(RELAY);
        }
    }

    /**
     * true after a RELAY connection. While set, a later P2P report only calls checkOutVisit
     * instead of refreshData, so SUCCESS is not sent again.
     */
    private volatile boolean isRelaySuc;

    /**
     * Linear search by SID that returns null when the list is null, empty or has no match. A null
     * sid throws inside the try and also ends in null.
     */
    public M2MDeviceManager getCurrentHost(String sid) {
        M2MDeviceManager result = null;
        try {
            if (mHostList != null && mHostList.size() > 0) {
                for (M2MDeviceManager host : mHostList) {
                    if (sid.equals(host.getSID())) {
                        return host;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void setPort(M2MDeviceManager host) {
        if (host.getLocalPort(HTTP_PORT) != -1) {
            FileConstants.H100TUTKPORTHTTP = ":" + host.getLocalPort(HTTP_PORT);
            FileConstants.H100TUTKPORTHTTPS = ":" + host.getLocalPort(HTTPS_PORT);
            FileConstants.H100IQIYIPORT = ":" + host.getLocalPort(IQIYI_PORT);
            FileConstants.H100BTPORT = ":" + host.getLocalPort(BT_PORT);
        } else {
            FileConstants.H100TUTKPORTHTTP = ":" + DEF_PORT;
            FileConstants.H100TUTKPORTHTTPS = ":" + DEF_PORT;
            FileConstants.H100IQIYIPORT = ":" + DEF_PORT;
            FileConstants.H100BTPORT = ":" + DEF_PORT;
        }
        XLog.e("ConnectDevice", "HTTP：http://127.0.0.1" + FileConstants.H100TUTKPORTHTTP);
        // The gateways point at loopback because the SDK forwards these local ports to the device;
        // the IQIYI port is stored in FileConstants only, not saved as a gateway.
        HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTP, "http://127.0.0.1" + (FileConstants.H100TUTKPORTHTTP));
        HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTPS, "https://127.0.0.1" + (FileConstants.H100TUTKPORTHTTPS));
        HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.BT, "http://127.0.0.1" + (FileConstants.H100BTPORT));
    }

    public void changeNetWork(Handler mHandler) {
        this.mHandler = mHandler;
        if (mSingleThreadExecutor == null) {
            mSingleThreadExecutor = Executors.newSingleThreadExecutor();
        }

        mSingleThreadExecutor.execute(() -> {
            // Unlike startZenvivio, this always re-initialises the SDK before telling the host about
            // the new network.
            initZenvivio();
            if (!TextUtils.isEmpty(NetScanManager.uuid)) {
                uid = NetScanManager.uuid;
            } else {
                HSDeviceBean curDev = HSDeviceInfo.getCurrentDevice();
                if (curDev != null) {
                    uid = curDev.getUuid();
                }
            }
            if (ToolUtils.isEmpty(uid)) {
                if (!ToolUtils.isCanUseBaseOne()) {
                    EventBus.getDefault().post("h100_offline");
                }
                mHandler.sendEmptyMessage(FileConstants.ZENVIVIO_SEARCH_FAIL);
                return;
            }
            // The flags are cleared before the host is told about the network, so the broadcast
            // that follows starts from a clean state. isH100SearchFinished becomes true again only
            // in the receiver's error path.
            isRelaySuc = false;
            int status = NetUtils.getNetworkStatus(HSApplication.mContext);
            HSApplication.isH100SearchFinished = false;
            M2MDeviceManager host = getCurrentHost(uid);
            if (null == host) {
                CameraInfo dev = new CameraInfo();
                dev.setSID(uid);
                dev.setPort(remotPortList);
                host = new M2MDeviceManager(HSApplication.mContext, dev, 15000L);
                synchronized (ZenvivioConnect.this) {
                    if (mHostList == null) {
                        mHostList = new CopyOnWriteArrayList<>();
                    }
                    mHostList.add(host);
                }
            }
            // Runs for both new and reused hosts, unlike startZenvivio, where a reused host never
            // gets the new status.
            host.onNetworkChange(status);
        });
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // While ConnectDevice reports isSadpSuccess, every broadcast is dropped, speed reports
            // included.
            if (ConnectDevice.getInstance().isSadpSuccess) {
                return;
            }

            if ("BROADCAST_P2P_SPEED_TIME".equals(action)) {
                Bundle info = intent.getBundleExtra("P2P_SPEED_TIME");
                // The speed bundle is read without a null check, so a speed broadcast without
                // P2P_SPEED_TIME would throw here.
                int speedTime = info.getInt("KEY_SPEED_TIME");
                setSpeedTime(speedTime);
                XLog.i("ConnectDevice", "Speed Time " + speedTime);
                return;
            }
            Bundle info = intent.getBundleExtra("P2P_STATUS_CHANGE");
            if (info == null) {
                return;
            }

            String sid = info.getString("KEY_SID");
            int type = info.getInt("KEY_TYPE");
            int status = info.getInt("KEY_ERROR_CODE");

            if (ToolUtils.isEmpty(uid) || (!uid.equals(sid))) {
                return;
            }

            M2MDeviceManager host = getCurrentHost(sid);
            // connectType is updated before the host lookup, so it changes even when no host
            // exists for the SID.
            connectType = type;

            int pingTime = info.getInt("KEY_PINGTIME");
            setPingTime(pingTime);
            XLog.i(TAG, "M2M Status change SID " + sid + " -> " + type + " : " + status + " : " + pingTime);
            // 连接建立成功，更新端口
            if (null != host && type > 0) {
                // Ports are published before getCurrentType sends SUCCESS, so the gateways are
                // already set when the handler reacts.
                setPort(host);
                getCurrentType(type);
            }

            // type -1 with status 0 goes to getCurrentType's default branch, which clears
            // CONNECT_MODE and records a connect break.
            if (type == -1 && status == 0) {
                getCurrentType(type);
                XLog.e("ConnectDevice", "Zenvivio Break... " + type);
            }

            // 连接建立失败
            if (null != host && status != 0) {
                isRelaySuc = false;

                // Status 3101 returns here, which also skips the error logging, the repair check
                // and the type logging below.
                if (status == 3101) {
                    return;
                }

                // With status -1 and the app in the background, the device is only marked offline
                // in preferences, with no reconnect or handler message.
                if (status == -1 && !HSApplication.isForeground) {
                    XLog.e("ConnectDevice", "app处于后台不触发重连");
                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isOnline", false);
                    return;
                }

                // With isCanUseBaseOne, a reconnect is queued unless a device is being activated.
                // Otherwise the handler gets FAIL and, unless activating, an offline event is
                // posted.
                if (ToolUtils.isCanUseBaseOne()) {
                    try {
                        if (ToolUtils.isActivingDevice()) return;
                        startConnect(mHandler);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (null != mHandler) {
                        mHandler.sendEmptyMessage(FileConstants.ZENVIVIO_SEARCH_FAIL);
                    }
                    if (!ToolUtils.isActivingDevice()) {
                        EventBus.getDefault().post("h100_offline");
                    }
                }

                XLog.e("ConnectDevice",
                        uid + " error: " + status + " message: " + getErrorMessage(status));
                HSApplication.isH100SearchFinished = true;
                FileUtil.ConnectError2File(getErrorMessage(status), type, "zenvivio");
                FileUtil.MqttError2File(null, status, pingTime, RequestConstans.ReportType.MQTT_DISCONN,
                        "zenvivio", "connectFail");

                // 1005 重置设备中服务
                switch (status) {
                    case 1005:
                        long secondTime = System.currentTimeMillis();
                        if (requestTime == 0) {
                            requestTime = secondTime;
                            resetDevZenvivioService();
                        } else {
                            long second = (long) Math.ceil((System.currentTimeMillis() - requestTime) / 60L / 60L / 1000f);
                            if (second >= 3) {
                                resetDevZenvivioService();
                            }
                        }
                        break;
                    // These codes are saved to the connect-error file, then
                    // ToolUtils.checkHasConnError is run.
                    case 3000:
                    case 3001:
                    case 3002:
                    case 3100:
                        FileUtil.saveConnectError2File(String.valueOf(status), false, true);
                        ToolUtils.checkHasConnError();
                        break;
                }
            }

            // 重置方案执行完成的返回
            if (isRestartOrbSuc) {
                if (status != 1005) {
                    FileUtil.writeRepair2File("1");
                } else {
                    FileUtil.writeRepair2File("0");
                }
                ToolUtils.checkHasRepair();
                isRestartOrbSuc = false;
            }

            if (type == LAN) {
                XLog.i("ConnectDevice", "M2M connect type : LAN");
            } else if (type == P2P_UDP
                    || type == P2P_TCP) {
                XLog.i("ConnectDevice", "M2M connect type : P2P");
            } else if (type == RELAY) {
                XLog.i("ConnectDevice", "M2M connect type : RELAY");
            } else if (type == 0) {
                XLog.i("ConnectDevice", "M2M connect type : CONNECTING");
            } else {
                XLog.i(TAG, "M2M connect type : OFFLINE");
            }

            if (pingTime > 0) {
                XLog.i(TAG, "M2M ping time : " + pingTime);
            }
        }
    };

    /**
     * type comes from KEY_TYPE, -1 or RELAY. LAN sends SUCCESS directly with mode "sadp". P2P and
     * RELAY go through refreshData unless a relay was already up. Any other value, including
     * unlisted positive codes, counts as a break.
     */
    private void getCurrentType(int type) {
        switch (type) {
            case LAN:
                isRelaySuc = false;
                HSApplication.CONNECT_MODE = "sadp";
                if (null != mHandler) {
                    mHandler.sendEmptyMessage(FileConstants.ZENVIVIO_SEARCH_SUCCESS);
                }
                break;
            case P2P_UDP:
            case P2P_TCP:
                if (isRelaySuc) {
                    HSH100Util.checkOutVisit(HSApplication.getInstance());
                } else {
                    refreshData();
                }
                break;
            case RELAY:// 中继
                isRelaySuc = true;
                refreshData();
                break;
            default:
                isRelaySuc = false;
                HSApplication.CONNECT_MODE = null;
                FileUtil.MqttError2File(null, type, getPingTime(), RequestConstans.ReportType.MQTT_DISCONN,
                        "zenvivio", "connectBreak");
                break;
        }
    }

    /**
     * Sets mode "zenvivio", logs success and sends SUCCESS. isNeedTestSpeed is cleared before the
     * test starts, so one request runs at most one speed test.
     */
    private void refreshData() {
        HSApplication.CONNECT_MODE = "zenvivio";
        FileUtil.MqttError2File(null, 0, getPingTime(), RequestConstans.ReportType.MQTT_DISCONN,
                "zenvivio", "connectSuccess");
        if (null != mHandler) {
            mHandler.sendEmptyMessage(FileConstants.ZENVIVIO_SEARCH_SUCCESS);
        }
        if (HSApplication.isNeedTestSpeed) {
            HSApplication.isNeedTestSpeed = false;
            ToolUtils.testSpeed(4);
        }
        HSH100Util.checkOutVisit(HSApplication.getInstance());
    }

    /**
     * volatile because it is written on caller and executor threads and read by the receiver; it
     * may be null before any connect call, hence the null checks.
     */
    private volatile Handler mHandler;
    /**
     * 0 means no reset has been requested yet. It is static, so it is shared across uses of the
     * singleton.
     */
    private static long requestTime;// 重置orbweb服务的重启请求时间
    /**
     * Set by the reset request's response or by mqtt2Zenvivio; read and cleared in the receiver.
     */
    private volatile boolean isRestartOrbSuc;

    private void resetDevZenvivioService() {
        baseOne2Zenvivio();
    }

    /**
     * Sends a GET with the open-info token to the saved HTTP gateway, which setPort points at the
     * forwarded local port. The answer arrives asynchronously and only sets isRestartOrbSuc.
     */
    public void baseOne2Zenvivio() {
        String httpAddress = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String token = ToolUtils.getOpenInfoToken();

        Map params = new HashMap<>();
        params.put("access_token", token);
        params.put("action", "trig_diagnose_zenvivio");
        params.put("mode", "1");
        HSH100OKHttp.getInstance().get(HSApplication.mContext,
                httpAddress + "/rest/1.1/openinfo", params, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        // A response without an integer "code" throws and is caught, leaving
                        // isRestartOrbSuc unchanged.
                        try {
                            int code = response.getInt("code");
                            isRestartOrbSuc = (code == 0);
                            KLog.w("resetZenvivio", response.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        KLog.w("resetZenvivio", error_msg);
                    }
                });
    }

    /**
     * Lets an MQTT report set the same reset flag as the HTTP route: only type 1002 counts, and
     * code 0 means success.
     */
    public void mqtt2Zenvivio(int type, int code) {
        if (type == 1002) {
            isRestartOrbSuc = code == 0;
        }
    }

    /**
     * Flags reset at once on the caller's thread. The close is queued after any pending connect
     * work and reads uid when it runs. The host stays in mHostList, so a later startZenvivio
     * reuses it. Nothing is closed if no executor exists yet.
     */
    public void stopConnect() {
        connectType = -1;
        isRelaySuc = false;
        XLog.d("ConnectDevice", "Close Zenvivio：" + uid);
        if (uid == null) {
            return;
        }
        if (mSingleThreadExecutor != null) {
            mSingleThreadExecutor.execute(() -> {
                M2MDeviceManager host = getCurrentHost(uid);
                if (null != host) {
                    host.CloseConnect();
                }
            });
        }
    }

    /**
     * Hosts are released on the caller's thread under the lock, but the SDK is uninitialised on
     * the executor after any queued work. Clearing isInitSuc makes the next startZenvivio
     * initialise again.
     */
    public void releaseConnect() {
        synchronized (this) {
            if (mHostList != null && mHostList.size() > 0) {
                for (M2MDeviceManager host : mHostList) {
                    host.release();
                }
                // The list is nulled after release; startZenvivio creates a new one when it next adds a
                // host.
                mHostList.clear();
                mHostList = null;

            }
        }
        if (mSingleThreadExecutor != null) {
            mSingleThreadExecutor.execute(() -> {
                M2MDeviceManager.uninitializeSDK();
                isInitSuc = false;
            });
        }
    }

    /**
     * Turns a status code into text for logs and error files; codes not listed, including 3100 and
     * 3101, get the generic message.
     */
    private String getErrorMessage(int error) {
        if (error == 1005) {
            return "CONN_SERVER_HOST_NOT_EXIST";
        } else if (error == 1001) {
            return "CONN_SERVER_POST_UNKNOWDATA";
        } else if (error == 1002) {
            return "CONN_SERVER_UNKNOWNROLE";
        } else if (error == 1003) {
            return "CONN_SERVER_INVALID_SID";
        } else if (error == 1004) {
            return "CONN_SERVER_NO_VALID_TAT";
        } else if (error == 3000) {
            return "CONN_CLIENT_RENDEZVOUS_SERVER_ERROR";
        } else if (error == 3001) {
            return "CONN_CLIENT_CONNECT_HOST_TIMEOUT";
        } else if (error == 3002) {
            return "CONN_CLIENT_CONNECT_HOST_FAIL";
        } else {
            return "CONN_SERVER_UNKNOWNINFO_ERROR";
        }
    }

    public static int isInternal;
    public static String regionName;
    public static String cityName;
}
