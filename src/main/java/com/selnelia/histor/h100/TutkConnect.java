package com.selnelia.histor.h100;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.socks.library.KLog;
import com.tutk.IOTC.P2PTunnelAPIs;
import com.tutk.IOTC.sP2PTunnelSessionInfo;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.constants.RequestConstans;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.ui.audio.HeartbeatService;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.ToolUtils;

import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * tutk的nas连接
 */

public class TutkConnect implements P2PTunnelAPIs.IP2PTunnelCallback {
    public static volatile boolean isRunning = false;
    private static TutkConnect instance;
    public volatile static CommApis mCommApis;
    private static volatile P2PTunnelAPIs m_commApis = null;
    /**
     * Tunnel buffer size in bytes. It is applied to each new session and returned from
     * onTunnelSessionInfoChanged.
     */
    private final int DEFAULT_SIZE = 512000;
    /**
     * Session ID from the last connect, where a negative value means no session. stopPortMapping
     * aborts it when it is non-negative.
     */
    private static volatile int nStart = -1;
    /**
     * Mapping indexes for the four forwarded ports; -1 means no mapping is held.
     */
    private static volatile int m_nHttpMapIndex = -1;
    private static volatile int m_nHttpsMapIndex = -1;
    private static volatile int m_nIqiyiMapIndex = -1;
    private static volatile int m_nBTiMapIndex = -1;
    /**
     * Local ports for the next mapping. Each success moves all four up by 4, so a first connection
     * uses 8080 to 8083 and the next uses 8084 to 8087.
     */
    private static volatile int tutkHttpPort = 8080;
    private static volatile int tutkHttpsPort = 8081;
    private static volatile int iQiyiHttpPort = 8082;
    private static volatile int bTHttpPort = 8083;
    private static volatile String Uid;
    private static TutkAsynctask tutkAsynctask;
    private Handler handler;
    /**
     * The task pads these in place to 64 characters and keeps the padded value, so later runs add
     * no more padding.
     */
    public String username = "TUNNEL_AUTH_USERNAME";
    public String password = "TUNNEL_AUTH_PASSWORD";


    private TutkConnect(Handler handler) {
        this.handler = handler;
    }

    /**
     * Each call builds a new wrapper and tunnel agent, replaces the static references and marks
     * the search unfinished. The task then runs on its own new cached thread pool.
     */
    public void searchDeviceByTutk() {
        mCommApis = new CommApis();
        mCommApis.initIOTC();
        m_commApis = new P2PTunnelAPIs(this);
        String strSDPath;
        strSDPath = Environment.getExternalStorageDirectory()
                + "/familycloud/P2PTunnel.log";
        m_commApis.P2PTunnelAgent_Set_Log_Path(strSDPath, 0);
        m_commApis.P2PTunnelAgentInitialize(6);
        HSApplication.isH100SearchFinished = false;
        KLog.e("p2pdebug", "tutk开始操作了：" + Uid);
        tutkAsynctask = new TutkAsynctask();
        tutkAsynctask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    private static void stopSearch() {
        if (mCommApis != null)
            mCommApis.stopSess();
    }

    /**
     * Cancels the task, marks the search finished, releases the mappings and stops the session.
     * The task's failure paths and the status callback also call it.
     */
    public static void stopPortMapping() {
        if (tutkAsynctask != null) {
            tutkAsynctask.cancel(true);
        }
        HSApplication.isH100SearchFinished = true;
        if (m_commApis != null) {
            // When any one mapping is held, all four are released, including indexes still at -1,
            // and then all reset to -1.
            if (m_nHttpMapIndex >= 0 || m_nHttpsMapIndex >= 0 || m_nIqiyiMapIndex >= 0 || m_nBTiMapIndex >= 0) {
                m_commApis.P2PTunnelAgent_StopPortMapping(m_nHttpMapIndex);
                m_commApis.P2PTunnelAgent_StopPortMapping(m_nHttpsMapIndex);
                m_commApis.P2PTunnelAgent_StopPortMapping(m_nIqiyiMapIndex);
                m_commApis.P2PTunnelAgent_StopPortMapping(m_nBTiMapIndex);
                m_nHttpMapIndex = -1;
                m_nHttpsMapIndex = -1;
                m_nIqiyiMapIndex = -1;
                m_nBTiMapIndex = -1;
            }
            stopSearch();
            isRunning = false;
            KLog.e("p2pdebug", "tutk停止连接");
        }
        if (m_commApis != null) {
            // With a session open it is aborted; otherwise a connect still in progress for Uid is
            // stopped.
            if (nStart >= 0) {
                m_commApis.P2PTunnelAgent_Abort(nStart);
            } else {
                m_commApis.P2PTunnelAgent_Connect_Stop(Uid);
            }
        }


    }

    public static boolean isRunning() {
        return isRunning;
    }

    /**
     * 获取单例
     */
    public static TutkConnect getInstance(Handler handler) {
        // Created lazily without locking. Later calls only swap the Handler and refresh Uid.
        if (instance == null) {
            instance = new TutkConnect(handler);
        }
        // A device being added wins when its model contains H100 or H90 and its UUID is non-empty.
        // Otherwise the current device's UUID is used, and if that device is unknown, Uid keeps
        // its previous value.
        if (HSDeviceInfo.ADDING_DEVICE != null
                && HSDeviceInfo.ADDING_DEVICE.getModel() != null &&
                !TextUtils.isEmpty(HSDeviceInfo.ADDING_DEVICE.getUuid()) &&
                (HSDeviceInfo.ADDING_DEVICE.getModel().contains("H100") || HSDeviceInfo.ADDING_DEVICE.getModel().contains("H90"))) {
            Uid = HSDeviceInfo.ADDING_DEVICE.getUuid();

        } else {
            HSDeviceBean deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
            if (deviceBean != null) {
                Uid = deviceBean.getUuid();
            }
        }
        // Replaced on every call, so results go to the Handler passed most recently.
        instance.handler = handler;
        return instance;
    }


    @Override
    public int onTunnelSessionInfoChanged(sP2PTunnelSessionInfo object) {
        // Returns the same buffer size the task sets on new sessions.
        return DEFAULT_SIZE;
    }

    @Override
    public void onTunnelStatusChanged(int nErrCode, int nSID) {
        KLog.e("p2pdebug", "tutk断线--错误码：" + nErrCode);
        FileUtil.ConnectError2File(null, nErrCode, "tutk");
        FileUtil.MqttError2File(null, nErrCode,RequestConstans.ReportType.MQTT_DISCONN,"tutk","connectBreak");
        stopPortMapping();
        if (m_commApis != null) {
            m_commApis.P2PTunnelAgentDeInitialize();
        }
        searchDeviceByTutk();

    }

    class TutkAsynctask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isRunning = true;
        }

        @Override
        protected Integer doInBackground(String... strings) {

            // A task cancelled before it runs returns the last session ID without connecting.
            if (isCancelled()) {
                return nStart;
            }

            // Each credential is padded with NUL characters to exactly 64, and longer values stay
            // as they are. With the default values, the two padded strings give a 128-byte auth
            // block.
            if (username.length() < 64) {
                while (username.length() < 64) {
                    username += "\0";
                }
            }
            if (password.length() < 64) {
                while (password.length() < 64) {
                    password += "\0";
                }
            }
            String sAuth;
            byte baAuthData[];
            sAuth = username + password;
            baAuthData = sAuth.getBytes();
            int nErrFromDeviceCB[] = new int[1];
            KLog.e("p2pdebug", Uid + "：HttpIndex-->" + m_nHttpMapIndex + "---HttpsIndex-->:" + m_nHttpsMapIndex);
            // Without a UID no connect is tried, and the previous nStart is returned.
            if (Uid == null)
                return nStart;
            // A non-negative result is used below as the session for buffering and port mapping; a
            // negative one is a failure.
            nStart = m_commApis.P2PTunnelAgent_Connect(Uid, baAuthData, baAuthData.length, nErrFromDeviceCB);


            // Mappings left from an earlier session are released before new ones are made, but
            // only when the HTTP or HTTPS index is held.
            if (m_nHttpMapIndex >= 0 || m_nHttpsMapIndex >= 0) {
                m_commApis.P2PTunnelAgent_StopPortMapping(m_nHttpMapIndex);
                m_commApis.P2PTunnelAgent_StopPortMapping(m_nHttpsMapIndex);
                m_commApis.P2PTunnelAgent_StopPortMapping(m_nIqiyiMapIndex);
                m_commApis.P2PTunnelAgent_StopPortMapping(m_nBTiMapIndex);
                m_nHttpMapIndex = -1;
                m_nHttpsMapIndex = -1;
                m_nIqiyiMapIndex = -1;
                m_nBTiMapIndex = -1;
            }
            KLog.e("p2pdebug", "nStart --->" + nStart);
            if (nStart >= 0) {
                int result = m_commApis.P2PTunnel_SetBufSize(nStart, DEFAULT_SIZE);
                KLog.e("p2pdebug", "P2PTunnel_SetBufSize SID[" + nStart + "], result=>" + result);
                m_nHttpMapIndex = m_commApis.P2PTunnelAgent_PortMapping(nStart, tutkHttpPort, 80);
                m_nHttpsMapIndex = m_commApis.P2PTunnelAgent_PortMapping(nStart, tutkHttpsPort, 20443);
                m_nIqiyiMapIndex = m_commApis.P2PTunnelAgent_PortMapping(nStart, iQiyiHttpPort, 46736);
                m_nBTiMapIndex = m_commApis.P2PTunnelAgent_PortMapping(nStart, bTHttpPort, 6800);
                // Success needs all four mappings. One failure reports the search as failed and
                // tears down the rest.
                if (m_nHttpMapIndex >= 0 && m_nHttpsMapIndex >= 0 && m_nIqiyiMapIndex >= 0 && m_nBTiMapIndex >= 0) {
                    FileConstants.H100TUTKPORTHTTP = ":" + String.valueOf(tutkHttpPort);
                    FileConstants.H100TUTKPORTHTTPS = ":" + String.valueOf(tutkHttpsPort);
                    FileConstants.H100IQIYIPORT = ":" + String.valueOf(iQiyiHttpPort);
                    FileConstants.H100BTPORT = ":" + String.valueOf(bTHttpPort);
                    KLog.e("p2pdebug", "P2PTunnelAgent_PortMapping(" + tutkHttpPort + ", 80)=" + m_nHttpMapIndex);
                    HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTP, "http://127.0.0.1" + FileConstants.H100TUTKPORTHTTP);
                    HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTPS, "https://127.0.0.1" + FileConstants.H100TUTKPORTHTTPS);
                    HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.UPLOAD, "http://127.0.0.1" + FileConstants.H100IQIYIPORT);
                    HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.BT, "http://127.0.0.1" + FileConstants.H100BTPORT);
                    // A running heartbeat service is suspended. If none exists, one is started, as
                    // a foreground service from Android O on.
                    if (HSApplication.getheartbeatService() != null) {
                        HSApplication.getheartbeatService().suspend();//H100连接时心跳会终止掉
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            HSApplication.getInstance().startForegroundService(new Intent(HSApplication.getInstance(), HeartbeatService.class));
                        } else {
                            HSApplication.getInstance().startService(new Intent(HSApplication.getInstance(), HeartbeatService.class));
                        }
                    }
                    // Ports move up after use, so the next connection maps a fresh set.
                    tutkHttpPort = tutkHttpPort + 4;
                    tutkHttpsPort = tutkHttpsPort + 4;
                    iQiyiHttpPort = iQiyiHttpPort + 4;
                    bTHttpPort = bTHttpPort + 4;
                    handler.sendEmptyMessage(FileConstants.TUTK_SEARCH_SUCCESS);
                    HSApplication.CONNECT_MODE = "tutk";
                    HSApplication.isH100SearchFinished = true;
                    EventBus.getDefault().post("h100_online");
                    if (mCommApis != null)
                        mCommApis.start(Uid, true);
                    // The flag is cleared before the speed test, so one request triggers it once.
                    if (HSApplication.isNeedTestSpeed) {
                        HSApplication.isNeedTestSpeed = false;
                        ToolUtils.testSpeed(false, 0);
                    }
                    // Looper.loop blocks this worker thread until its looper quits, so the code
                    // after it runs only after that.
                    Looper.prepare();
                    HSH100Util.checkOutVisit(HSApplication.getInstance());
                    Looper.loop();
                } else {
                    EventBus.getDefault().post("h100_offline");
                    handler.sendEmptyMessage(FileConstants.TUTK_SEARCH_FAIL);
                    stopPortMapping();
                }

            } else if (!SadpConnect.isRunning) {
                EventBus.getDefault().post("h100_offline");
                handler.sendEmptyMessage(FileConstants.TUTK_SEARCH_FAIL);
                stopPortMapping();
            }

            // Reached on every path that ends here, including after a failure teardown, and starts
            // the wrapper's session with Uid again.
            if (mCommApis != null)
                mCommApis.start(Uid, true);
            return nStart;
        }
    }
}
