/*
 * Keeps one device, identified by its sid, connected through the shared ORBConnectionManager and
 * reports each state change to the app as a broadcast intent. Connect attempts run on a private
 * HandlerThread: scheduleConnect posts message 200, tryConnect calls connectDevice, and the
 * connection manager later reports back through the listener fields. Those listeners update
 * cameraInfo.p2pType and errorCode, broadcast the result, and either give up or reschedule with a
 * delay chosen by error code and capped by the optional timeout. The static methods configure the
 * SDK and LAN discovery for the whole process. Connect attempts broadcast failure until
 * onNetworkChange reports a reachable network, and release ends the instance.
 */
package com.zenvivio.libm2m.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.util.SparseIntArray;

import com.zenvivio.Log.LogObject;
import com.zenvivio.Log.LogPackage;
import com.zenvivio.Log.PingTool;
import com.zenvivio.libm2m.common.CameraInfo;
import com.zenvivio.liborbwebiot.ORBConnectionManager;
import com.zenvivio.liborbwebiot.ZenvivioLANManager;
import com.zenvivio.liborbwebiot.ZenvivioM2MSDK;
import com.zenvivio.liborbwebiot.ZenvivioP2PManager;
import com.zenvivio.m2m.ErrorObject;
import com.zenvivio.m2m.ORBConnectObject;
import com.zenvivio.m2m.ORBConnectTask;
import com.zenvivio.m2m.P2PManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class M2MDeviceManager implements DeviceApi {

    /**
     * Shared by every instance: connectDevice and initializeSDK read it to choose the SDK host
     * name over its resolved IP, so set it before calling initializeSDK.
     */
    private static boolean useDomainName = false;
    private static boolean hideSid = false;

    /**
     * The code compares against these values with <= NetworkStatusNotReachable, so the initial
     * value -2 is treated as unreachable until onNetworkChange reports a real network.
     */
    public static final int NetworkStatusInit = -2;
    public static final int NetworkStatusNotReachable = -1;
    public static final int NetworkStatusReachableViaWWAN = 0;
    public static final int NetworkStatusReachableViaWiFi = 1;

    /**
     * cameraInfo.p2pType holds the state: -1 means not connected or failed, 0 means an attempt is
     * in progress, and a positive value is the connection type bit mask of the live link.
     */
    private CameraInfo cameraInfo;
    private Context context = null;

    private String logTag;
    /**
     * Only the P2P ready listeners change this: they reset it on success and increment it on
     * failure. connectDevice only logs it.
     */
    private long retryCount = 0;
    private int networkType = NetworkStatusInit;
    private String rtspPoint = null;
    private boolean autoReconnect = true;
    private boolean connectEnabled;
    /**
     * Start of the window that connectTimeout is measured against. It is reset on construction,
     * restart, network change and connection loss.
     */
    private long lastFailTime = -1;
    /**
     * Timeout in milliseconds, compared with System.currentTimeMillis() - lastFailTime. -1 means
     * no timeout, and 0 changes how scheduleConnect and onConnectFailed behave (see there).
     */
    private long connectTimeout = -1;

    /**
     * Set while a connect request is out, so connectDevice can skip a second request for the same
     * pending attempt.
     */
    private boolean connecting;
    /**
     * Created lazily in scheduleConnect and cleared in release, both while holding the lock on
     * this, so neither method sees a half-built pair.
     */
    private HandlerThread handlerThread = null;
    private Handler handler = null;
    private ORBConnectionManager connectionManager = null;
    /**
     * Time of the last onNetworkChange call, used to drop repeated reports of the same network
     * within 300 ms.
     */
    private long lastNetworkChangeTime = 0;

    /**
     * No constructor starts a connection; a later onNetworkChange or RestartConnect schedules the
     * first attempt.
     */
    public M2MDeviceManager(Context context, CameraInfo cameraInfo) {
        connectTimeout = -1; // no timeout
        initManager(context, cameraInfo);
    }

    public M2MDeviceManager(Context context, CameraInfo cameraInfo, long connectTimeout) {
        this.connectTimeout = connectTimeout;
        initManager(context, cameraInfo);
    }

    public M2MDeviceManager(Context context, String sid) {
        connectTimeout = -1; // no timeout
        CameraInfo devInfo = new CameraInfo().setSID(sid);
        initManager(context, devInfo);
    }

    /**
     * Using this constructor can choose to set the account and password.
     *
     * @param context
     * @param sid
     * @param account
     * @param password
     */
    public M2MDeviceManager(Context context, String sid, String account, String password) {
        connectTimeout = -1;
        CameraInfo devInfo = new CameraInfo().setSID(sid).setIDPassword(account, password);
        initManager(context, devInfo);
    }

    public M2MDeviceManager(Context context, String sid, long connectTimeout) {
        this.connectTimeout = connectTimeout;
        CameraInfo devInfo = new CameraInfo().setSID(sid);
        initManager(context, devInfo);
    }

    public M2MDeviceManager(Context context, String sid, String account, String password, long connectTimeout) {
        this.connectTimeout = connectTimeout;
        CameraInfo devInfo = new CameraInfo().setSID(sid).setIDPassword(account, password);
        initManager(context, devInfo);
    }

    @Override
    public void CloseConnect() {
        logInfo(logTag, "closeConnect");
        autoReconnect = false;
        if (handler != null)
            handler.removeMessages(200);
        disconnect();
    }

    @Override
    public void RestartConnect() {
        logInfo(logTag, "call api RestartConnect");
        // Without a sid there is nothing to connect to, and autoReconnect keeps its current value.
        if (cameraInfo.sid == null) {
            return;
        }
        autoReconnect = true;
        resetConnection();
    }

    /**
     * Connection manager initialize.
     */
    private void initManager(Context context, CameraInfo devInfo) {
        // The SDK configuration runs only when ORBConnectionManager.check() returns null;
        // otherwise it is skipped and the existing setup is used.
        if (ORBConnectionManager.check() == null) {
            if (LogPackage.M2MVersion.equals("")) {
                LogPackage.M2MVersion = "1.4.10";
            }
            ZenvivioM2MSDK.getInstance().initConfig(context);
        }

        getP2PManager();

        // When sid is null, logTag stays null.
        if (devInfo.sid != null)
            logTag = (hideSid) ? "M2M :" : "M2MDeviceManager " + devInfo.sid;

        this.context = context;
        cameraInfo = devInfo;
        logInfo(logTag, "new Object");

        connectEnabled = true;
        // The timeout window starts here, so a timeout given to the constructor also counts the
        // time until the first scheduled attempt.
        lastFailTime = System.currentTimeMillis();

        connectionManager = ORBConnectionManager.getInstance();
    }

    private void resetConnection() {
        // The state is cleared before the link is ended, so disconnect-style broadcasts are not
        // sent here. The new window starts at the reset, and the next attempt follows after 20 ms.
        cameraInfo.p2pType = -1;
        cameraInfo.errorCode = 0;

        endConnection();

        lastFailTime = System.currentTimeMillis();

        scheduleConnect(20, networkType, 3);
    }

    /**
     * Ends the connection and resets the connection state.
     */
    private void disconnect() {
        // Broadcasts only if something changed (the manager ended a link, or a state other than -1
        // was held), and only when auto reconnect is off. Otherwise a scheduled retry will report
        // the next state.
        boolean finished = endConnection();
        connecting = false;
        if (finished || cameraInfo.p2pType != -1) {
            cameraInfo.p2pType = -1;
            cameraInfo.errorCode = 0;
            if (!autoReconnect)
                broadcastErrorCode(cameraInfo.errorCode);
        }
    }

    private void broadcastErrorCode(int errorCode) {
        broadcastStatus(errorCode, null, 0);
    }

    private void broadcastStatusTime(int errorCode, long connectTime) {
        broadcastStatus(errorCode, null, connectTime);
    }

    /**
     * Logs the change, then sends BROADCAST_P2P_STATUS_CHANGE_ACTION with the sid, the current
     * p2pType and the given error code. Nothing is sent when context is null.
     */
    private void broadcastStatus(int errorCode, String errorMsg, long connectTime) {
        String logValue = "[" + cameraInfo.sid + "] change status : " + cameraInfo.p2pType;
        if (cameraInfo.p2pType == -1) {
            logValue += " error " + errorCode;
        }
        LogObject.L(cameraInfo.sid, logValue);

        logValue = "change status : " + cameraInfo.p2pType;
        if (cameraInfo.p2pType == -1)
            logValue += " error " + errorCode;

        logInfo(logTag, logValue);

        if (context == null) {
            logInfo(logTag, "App context is null... not send broadcast");
            return;
        }
        Intent intent = new Intent();
        intent.setAction("BROADCAST_P2P_STATUS_CHANGE_ACTION");
        Bundle bundle = new Bundle();
        bundle.putString("KEY_SID", cameraInfo.sid);
        bundle.putInt("KEY_TYPE", cameraInfo.p2pType);
        bundle.putInt("KEY_ERROR_CODE", errorCode);
        if (errorMsg != null) {
            bundle.putString("KEY_ERROR_MSG", errorMsg);
        }
        // Ping time is added only once PingTool has a positive average.
        if (PingTool.getInstance().mAvg > 0) {
            bundle.putInt("KEY_PINGTIME", PingTool.getInstance().getPingTime());
        }

        // Connection time is included only for a live link, cast from long to int.
        if (cameraInfo.p2pType > 0) {
            bundle.putInt("KEY_CONNECTION_TIME", (int) connectTime);
        }

        bundle.putString("KEY_CLASS_NAME", context.getClass().toString());

        intent.putExtra("P2P_STATUS_CHANGE", bundle);
        context.sendBroadcast(intent);
    }

    private void connectDevice() {
        String logValue = "[" + cameraInfo.sid + "] error : ";

        // Covers both NotReachable and the initial value, so an attempt made before any network
        // report ends at once with p2pType -1 and error 0.
        if (networkType <= NetworkStatusNotReachable) {
            logValue += "client disconnected internet. ";
            logInfo(logTag, "client disconnected internet." + networkType + "  " + cameraInfo.p2pType);
            LogObject.L(cameraInfo.sid, logValue);

            cameraInfo.p2pType = -1;
            cameraInfo.errorCode = 0;
            broadcastErrorCode(cameraInfo.errorCode);
            return;
        }

        // An attempt is skipped only while another is still pending (p2pType 0). When a link is
        // already up (p2pType > 0), a new attempt still goes out and may upgrade the type.
        if (connecting && cameraInfo.p2pType == 0) {
            logValue += "manager is running...";
            LogObject.L(cameraInfo.sid, logValue);

            logInfo(logTag, "manager is running...");
            return;
        }

        // A null IP means getDeviceIp has already broadcast error 3100, so the attempt is
        // abandoned without retry.
        String serverIP = useDomainName ? ZenvivioM2MSDK.getInstance().getHost() : getDeviceIp();
        if (serverIP == null) return;
        logInfo(logTag, "onConnectDevice" + "   Try connect ... " + retryCount + " times. network " + networkType);

        // When cameraInfo.remotePorts is non-null this is the same list object, so the 9001 added
        // below stays in cameraInfo; the contains check stops it from being added twice.
        List<Integer> remotePorts = cameraInfo.remotePorts;
        if (remotePorts == null) remotePorts = new ArrayList<>();

        // The in-progress state (p2pType 0, error 0) is published before the request goes out.
        connecting = true;
        cameraInfo.p2pType = 0;
        cameraInfo.errorCode = 0;
        broadcastErrorCode(0);

        getZenvivioM2MVersion();

        // Credentials are used only as a pair: if either one is missing, both are cleared. Port
        // 9001 is requested only when both are present.
        if (cameraInfo.account == null || cameraInfo.password == null) {
            cameraInfo.account = null;
            cameraInfo.password = null;
        } else {
            if (!remotePorts.contains(9001)) {
                remotePorts.add(9001);
            }
        }

        connectionManager.isWifi = (networkType == NetworkStatusReachableViaWiFi);
        connectionManager.CreateP2PConnectALL(context, cameraInfo.sid, serverIP, remotePorts,
                cameraInfo.account,
                cameraInfo.password,
                connectionResultListener,
                connectionLostListener,
                speedTimeListener);

    }

    /**
     * Result of CreateP2PConnectALL. isTypeUpdate decides whether the new connection type is
     * published, and isChangePass marks a failure that may need a retry or an error report.
     */
    private ORBConnectTask.ConnectionResultListener connectionResultListener = new ORBConnectTask.ConnectionResultListener() {

        @Override
        public void onComplete(ORBConnectTask connection, ErrorObject error) {
            connecting = false;

            boolean isTypeUpdate = true;
            boolean isChangePass;

            if (connection != null) {
                int result = connection.m2mConnectionType;
                if (result > 0) {
                    // bit 0 marks LAN, bits 1-2 mark P2P, anything else is relay
                    String devType = (result & 1) > 0 ? "LAN" : (result & 6) > 0 ? "P2P" : "RELAY";
                    logInfo(logTag, devType + " onConnect : (" + connection.m2mConnectionType + ")  T:" + connection.connect_time);
                } else {
                    logInfo(logTag, "onConnect fail mode " + connection.connect_mode + " " + error.error_code);
                }

                // With a link already up, only a positive type that is lower than the current one
                // replaces it. Example: current 4 (P2P bit) and new 1 (LAN bit): 1 < 4, so the
                // state is updated. A new type of 8 is ignored, and so is any failure.
                if (cameraInfo.p2pType > 0) {
                    isChangePass = false;
                    int type = connection.m2mConnectionType;
                    if (type <= 0 || type >= cameraInfo.p2pType)
                        isTypeUpdate = false;
                } else if (connection.m2mConnectionType <= 0) {
                    isChangePass = true;// again retry
                    isTypeUpdate = false;
                } else {
                    isChangePass = false;
                }

            } else {
                logInfo(logTag, "connect fail -> " + error.error_code + " " + error.errorMessage);
                isChangePass = true;// again retry
                isTypeUpdate = false;
            }

            if (isTypeUpdate) {
                logInfo(logTag, "connect Type " + cameraInfo.p2pType + " -> " + connection.m2mConnectionType);
                cameraInfo.p2pType = connection.m2mConnectionType;
                cameraInfo.errorCode = 0;
                broadcastStatus(0, null, connection.connect_time);
            }

            // Failures are acted on only while still in the connecting state. If a later attempt
            // for this sid is still running (getGoing is non-null), its own result decides
            // instead.
            if (isChangePass && cameraInfo.p2pType == 0) {
                // Positive timeout already passed. Example: timeout 10000 and the window started
                // 12000 ms ago, so 12000 > 10000 and the error is final.
                if (connectTimeout > 0 && System.currentTimeMillis() - lastFailTime > connectTimeout) {
                    if (connectionManager.getGoing(cameraInfo.sid) == null) {
                        cameraInfo.p2pType = -1;
                        cameraInfo.errorCode = error.error_code;
                        broadcastErrorCode(cameraInfo.errorCode);
                    }
                    return;
                }
                // With no timeout (-1), a failure reported here is broadcast and not retried.
                if (connectTimeout < 0) {
                    if (connectionManager.getGoing(cameraInfo.sid) == null) {
                        cameraInfo.p2pType = -1;
                        cameraInfo.errorCode = error.error_code;
                        broadcastErrorCode(cameraInfo.errorCode);
                    }
                    return;
                }
                // Timeout 0, or a positive timeout that has not yet passed: handleConnectError
                // picks the retry delay.
                if (connectionManager.getGoing(cameraInfo.sid) == null) {
                    handleConnectError(error.error_code);
                }
            }
        }
    };


    /**
     * P2P ready callback. Success reads the online manager to publish the real type. A failure
     * while a link is already up is cleared. Any other failure goes to onConnectFailed for the
     * retry decision.
     */
    private ZenvivioP2PManager.P2P_OnConnectionReadyListener p2pConnectListener = new ZenvivioP2PManager.P2P_OnConnectionReadyListener() {

        @Override
        public void onConnect(int err, P2PManager m) {
            if (m == null) {
                logInfo(logTag, "Relay onConnect : err " + err);
            } else {
                logInfo(logTag, "Relay onConnect : (" + m.peerRealType + ") " + err + " T:" + m.connect_time);
            }

            cameraInfo.errorCode = err;
            connecting = false;

            if (err == 0) {
                getOnlineManager();
                retryCount = 0;
            } else {
                if (cameraInfo.p2pType > 0) {
                    cameraInfo.errorCode = 0;
                } else {
                    retryCount++;
                    onConnectFailed(err, m);
                }
            }
        }
    };

    /**
     * Unlike p2pConnectListener, a failure here only counts toward retryCount and does not
     * schedule a retry.
     */
    private ZenvivioP2PManager.P2P_OnConnectionReadyListener p2pOnlineListener = new ZenvivioP2PManager.P2P_OnConnectionReadyListener() {

        @Override
        public void onConnect(int err, P2PManager m) {
            connecting = false;
            // When p2pType is already 1 (LAN bit), the P2P result is ignored.
            if (cameraInfo.p2pType == 1) return;

            if (err == 0) {
                getOnlineManager();
                retryCount = 0;
            } else {
                retryCount++;
            }
            if (m == null) {
                logInfo(logTag, "P2P onConnect : err " + err);
            } else {
                logInfo(logTag, "P2P onConnect : (" + m.peerRealType + ") " + err + " T:" + m.connect_time);
            }
        }
    };

    /**
     * Posts one delayed connect attempt (duration in ms). When connectTimeout >= 0 and the window
     * has passed, error 1005 is broadcast first.
     */
    private void scheduleConnect(int duration, final int networkType, final int from) {

        if (connectTimeout >= 0) {
            long currentTime = System.currentTimeMillis();
            logInfo(logTag, "used time " + (currentTime - lastFailTime) + " < set timeout " + connectTimeout + " ?");

            if (currentTime - lastFailTime > connectTimeout) {
                logInfo(logTag, "connection timeout!");
                cameraInfo.p2pType = -1;
                cameraInfo.errorCode = 1005;
                broadcastErrorCode(cameraInfo.errorCode);
                // Only a positive timeout stops here. With timeout 0, the 1005 error is broadcast
                // and the attempt is still scheduled.
                if (connectTimeout > 0)
                    return;
            }
        }

        boolean canContact = connectEnabled;

        if (networkType == NetworkStatusNotReachable) {
            canContact = false;
            logInfo(logTag, "network_type not ready --> " + networkType);
        }

        final Handler h;
        // The handler is built only once, on the first call, and bound to the looper of the shared
        // thread. Message 200 runs a connect attempt and message 201 broadcasts the current state.
        synchronized (this) {
            if (handlerThread == null) {
                handlerThread = new HandlerThread("ConnectHandler");
                handlerThread.start();
            }

            if (handler == null) {
                handler = new Handler(handlerThread.getLooper()) {

                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 200) {
                            tryConnect();
                        }

                        if (msg.what == 201) {
                            reportIdle();
                        }
                    }
                };
            }
            h = handler;
        }

        // Any queued attempt is dropped first, so at most one message 200 is pending even when
        // several callers reschedule.
        h.removeMessages(200);

        if (canContact) {
            // Any running attempt for this sid is interrupted before the new one is queued. When
            // the network is unreachable, nothing is queued and the pending attempt stays
            // cancelled.
            connectionManager.InterruptConnectWithSID(cameraInfo.sid);

            logInfo(logTag, "Next connection time " + duration);
            h.sendEmptyMessageDelayed(200, duration);
        }
    }


    /**
     * Retry policy for P2P failures. The default delay is 6 s, and specific codes shorten or
     * lengthen it. Codes 3100, 3900, -1 and -2 are broadcast as final with no retry.
     */
    private void onConnectFailed(int err, P2PManager manager) {
        String strSID;

        if (manager == null || manager.strSID == null) {
            strSID = cameraInfo.sid + ", (manager = null)";
        } else {
            strSID = manager.strSID;
        }
        logValue(strSID, err);

        int retryTime = 6;

        switch (err) {
            case 1005:
                retryTime = retryDelay(30);
                break;
            case 3000:
                // changeIP is called before the short retry, so the next attempt goes through the
                // SDK again after the switch.
                ZenvivioM2MSDK.getInstance().changeIP();
                retryTime = retryDelay(1);
                break;
            case 3001:
                retryTime = 3;
                break;
            case 3002:
                retryTime = 3;
                break;
            case 3011:
            case 3012:
                retryTime = retryDelay(30);
                break;
            case 3100:
                cameraInfo.p2pType = -1;
                broadcastErrorCode(err);
                return;
            case 3900:
                cameraInfo.p2pType = -1;
                broadcastErrorCode(err);
                return;
        }

        switch (err) {
            case -3:
                retryTime = retryDelay(30);
                break;
            case -1:
            case -2:
                cameraInfo.p2pType = -1;
                broadcastErrorCode(err);
                return;
        }

        // Without a positive timeout, every failure is also broadcast as p2pType -1, even when a
        // retry follows.
        if (connectTimeout <= 0) {
            cameraInfo.p2pType = -1;
            broadcastErrorCode(err);
        }

        // The delay is given in seconds and converted to ms. Example: error 3001 gives 3, so the
        // next attempt is in 3000 ms.
        if (autoReconnect) {
            logInfo(logTag, "error : " + err + " retry ...");
            scheduleConnect(retryTime * 1000, networkType, 4);
        } else {
            cameraInfo.p2pType = -1;
            broadcastErrorCode(err);
        }

    }

    /**
     * Retry policy for failures from connectionResultListener. p2pType is always set to -1 with
     * the code kept. Codes 3100, -1 and -2, or any nonzero code while auto reconnect is off, end
     * with a broadcast and no retry.
     */
    private void handleConnectError(int errorCode) {

        boolean errorState = false;

        switch (errorCode) {
            case 3100:
            case -2:
            case -1:
                errorState = true;
                break;
        }

        // A zero code with auto reconnect off is neither broadcast nor retried.
        if (errorCode != 0 && !autoReconnect) {
            errorState = true;
        }

        cameraInfo.p2pType = -1;
        cameraInfo.errorCode = errorCode;

        if (errorState) {
            broadcastErrorCode(errorCode);
            return;
        }

        // The delay table matches onConnectFailed, except that 3900 falls through to the default 6
        // s.
        int retryTime = 6;

        switch (errorCode) {
            case 1005:
                retryTime = retryDelay(30);
                break;
            case 3000:
                ZenvivioM2MSDK.getInstance().changeIP();
                retryTime = retryDelay(1);
                break;
            case 3001:
                retryTime = 3;
                break;
            case 3011:
            case 3012:
                retryTime = retryDelay(30);
                break;
            case 3002:
                retryTime = 3;
                break;
        }

        switch (errorCode) {
            case -3:
                retryTime = retryDelay(30);
                break;
        }

        if (autoReconnect) {
            logInfo(logTag, "error : " + errorCode + " retry ...");
            scheduleConnect(retryTime * 1000, networkType, 5);
        }
    }

    /**
     * A timeout of at least 6000 ms replaces the requested delay with the timeout itself, in
     * seconds. Example: timeout 10000 gives 10 instead of 30. A timeout of 5000 keeps the
     * requested value.
     */
    private int retryDelay(int second) {
        if (connectTimeout >= 6000)
            return (int) (connectTimeout / 1000);
        return second;
    }

    /**
     * Runs on the handler thread for message 200.
     */
    private void tryConnect() {
        if (cameraInfo.sid != null)
            connectDevice();
    }

    /**
     * Runs for message 201: rebroadcasts the current p2pType with error 0.
     */
    private void reportIdle() {
        broadcastStatus(0, null, 0);
    }

    /**
     * end connection
     *
     * @return : true is need broadcast , false is not change !
     */
    private boolean endConnection() {
        // The returned flag tells disconnect whether the manager actually ended a link for this
        // sid.
        return connectionManager.endConnectionWithSID(cameraInfo.sid);
    }

    /**
     * Returns the SDK IP. On null it also publishes failure 3100, so callers only need to stop.
     */
    private String getDeviceIp() {
        String serverIP = null;

        serverIP = ZenvivioM2MSDK.getInstance().getIP();

        if (serverIP == null) {
            logInfo("ZenvivioSDK", "M2M DNS error. need call api initializeSDK");
            cameraInfo.p2pType = -1;
            cameraInfo.errorCode = 3100;

            broadcastErrorCode(cameraInfo.errorCode);
        }

        return serverIP;
    }

    /**
     * Takes the type from the task (-1 when there is no task) and broadcasts only when it differs.
     * The return value tells whether a change was published.
     */
    private boolean updateP2PType(ORBConnectTask task) {
        int p2pType = (task != null) ? task.m2mConnectionType : -1;
        if (cameraInfo.p2pType != p2pType) {
            logInfo(logTag, "p2pType " + cameraInfo.p2pType + " -> " + p2pType);
            cameraInfo.p2pType = p2pType;
            cameraInfo.errorCode = 0;

            broadcastStatusTime(cameraInfo.errorCode, (task != null) ? task.connect_time : 0);
            return true;
        }
        return false;
    }

    /**
     * Publishes the real type of the online P2P manager for this sid. When there is no online
     * manager, it publishes -1 and keeps errorCode as it is.
     */
    private P2PManager getOnlineManager() {
        P2PManager manager = null;

        manager = getP2PManager().getOnLineP2PManager(cameraInfo.sid);
        if (manager != null) {
            int p2pType = manager.peerRealType;
            if (cameraInfo.p2pType != p2pType) {
                logInfo(logTag, "p2pType " + cameraInfo.p2pType + " -> " + p2pType);
                cameraInfo.p2pType = p2pType;
                cameraInfo.errorCode = 0;
                broadcastStatusTime(cameraInfo.errorCode, manager.connect_time);
            } else {
                logInfo(logTag, "no change >>> " + p2pType);
            }
        } else {
            cameraInfo.p2pType = -1;
            broadcastErrorCode(cameraInfo.errorCode);
        }
        return manager;
    }

    @Override
    public Object getCameraInfo() {
        return cameraInfo;
    }

    @Override
    public int getP2PType() {

        return cameraInfo.p2pType;
    }

    @Override
    public String getSID() {
        return cameraInfo.sid;
    }

    @Override
    public String getRTSPPoint() {
        return rtspPoint;
    }

    @Override
    public void getRTSPPoint(DeviceApi.RtspPointCallback rtspPointCallback) {
        // The callback is always given success and the current stored value, which may be null.
        rtspPointCallback.onRtspPoint(true, rtspPoint);
    }

    /**
     * Get net work type.
     *
     * @return : return NetworkStatusInit / NetworkStatusNotReachable / NetworkStatusReachableViaWWAN / NetworkStatusReachableViaWiFi
     */
    @Override
    public int getNetworkType() {
        return networkType;
    }

    @Override
    public int getLocalPort(int remotePort) {
        return getLocalPort(remotePort, 0);
    }

    @Override
    public int getLocalPort(int remotePort, int channel) {

        ORBConnectTask task;
        if (channel > 0) {
            task = connectionManager.getConnectionWithSID(cameraInfo.sid, channel);
        } else {
            task = connectionManager.getConnectionWithSID(cameraInfo.sid);
        }

        if (task != null) {

            SparseIntArray map = task.getMappingPort();
            if (map != null) {
                int lPort = map.get(remotePort);
                if (lPort > 0) {
                    return lPort;
                }
            }

            int lPort = task.AddNewPort(remotePort);

            logInfo(logTag, "(" + task.m2mConnectionType + ") " + remotePort + " mapping to " + lPort);

            if (lPort > 0) return lPort;

        }
        return -1;
    }

    @Override
    public String getServerID() {
        if (cameraInfo.sid == null) return null;

        ORBConnectTask task = connectionManager.getConnectionWithSID(cameraInfo.sid);
        if (task != null)
            return task.serverId;

        return null;
    }

    @Override
    public int getErrorCode() {
        return cameraInfo.errorCode;
    }

    @Override
    public void onNetworkChange(int network) {
        // Records whether this is the first report, before networkType is overwritten. The first
        // report connects almost at once; later ones wait 3 s.
        boolean networkNeedChange = networkType == NetworkStatusInit;
        long currentTime = System.currentTimeMillis();
        boolean canChange = true;

        if (network == networkType) {
            logInfo(logTag, "onNetworkChange time " + (currentTime - lastNetworkChangeTime));
            // A repeat of the same value counts only after 300 ms of silence. The time is stored
            // even for dropped calls, so reports of the same value at 0, 200 and 450 ms are
            // handled at 0 only (450 - 200 = 250 < 300).
            canChange = (lastNetworkChangeTime <= 0) || (currentTime - lastNetworkChangeTime) >= 300;
        } else {
            logInfo(logTag, "onNetworkChange " + networkType + " -> " + network + " " + "(" + cameraInfo.p2pType + ")");
        }
        lastNetworkChangeTime = currentTime;
        if (!canChange) return;

        String logValue = "[" + cameraInfo.sid + "] onNetworkChange : " + networkType + " -> " + network;
        LogObject.L(cameraInfo.sid, logValue);

        networkType = network;

        // Disconnecting and scheduling run off the caller's thread. The thread reads networkType
        // when it runs, not the value passed in.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // A network change starts a new timeout window.
                lastFailTime = System.currentTimeMillis();

                if (M2MDeviceManager.this.cameraInfo.p2pType != -1) {
                    disconnect();
                }

                if (M2MDeviceManager.this.networkType > NetworkStatusNotReachable) {
                    ZenvivioM2MSDK sdk = ZenvivioM2MSDK.getInstance();
                    if (sdk.getIP() != null) {
                        PingTool.getInstance().StartPingWithAddress(sdk.getIP());
                    }

                    if (networkNeedChange) {
                        scheduleConnect(1, networkType, 1);
                    } else {
                        scheduleConnect(3000, networkType, 2);
                    }
                } else {
                    // With no reachable network, nothing is scheduled; message 201 rebroadcasts
                    // the current state if the handler exists.
                    if (handler != null)
                        handler.sendEmptyMessage(201);
                }
            }
        }).start();
    }

    @Override
    public void release() {
        logInfo(logTag, "release m2m");

        synchronized (this) {
            if (handlerThread != null) {
                // The thread is quit and the handler is cleared with it. CloseConnect runs on a
                // new thread and turns off auto reconnect.
                handlerThread.quit();
            }
            handlerThread = null;
            handler = null;
        }
        connecting = false;
        new Thread(new Runnable() {

            @Override
            public void run() {
                M2MDeviceManager.this.CloseConnect();
            }
        }).start();
    }

    /**
     * Sends BROADCAST_P2P_SPEED_TIME with the task's speed statistics.
     */
    private ORBConnectTask.SpeedTimeListener speedTimeListener = new ORBConnectTask.SpeedTimeListener() {

        @Override
        public void onComplete(ORBConnectTask task) {
            if (context == null) return;

            Intent intent = new Intent();
            intent.setAction("BROADCAST_P2P_SPEED_TIME");
            Bundle bundle = new Bundle();
            bundle.putString("KEY_SID", task.SessionID);
            bundle.putInt("KEY_TYPE", task.m2mConnectionType);
            bundle.putInt("KEY_SPEED_TIME", task.speedObject.Avg);
            bundle.putInt("KEY_SPEED_SEND", task.speedObject.SendCount);

            bundle.putInt("KEY_SPEED_RECEIVE", task.speedObject.ReceiveCount);
            bundle.putInt("KEY_SPEED_MAX", task.speedObject.Max);
            bundle.putInt("KEY_SPEED_MIN", task.speedObject.Min);

            if (PingTool.getInstance().mAvg > 0) {
                bundle.putInt("KEY_PINGTIME", PingTool.getInstance().getPingTime());
            }
            bundle.putString("KEY_CLASS_NAME", context.getClass().toString());

            intent.putExtra("P2P_SPEED_TIME", bundle);

            // Sent only when the task's type matches the current p2pType, so statistics from other
            // connection paths are dropped.
            if (cameraInfo.p2pType == task.m2mConnectionType)
                context.sendBroadcast(intent);
        }
    };

    private ORBConnectTask.ConnectionLostListener connectionLostListener = new ORBConnectTask.ConnectionLostListener() {

        @Override
        public void onConnectionLost(String sid, int errorCode) {

            LogObject.L(sid, "[" + sid + "] M2M onConnectionLost : " + errorCode + " errorcode " + cameraInfo.errorCode);

            ORBConnectTask task = connectionManager.getConnectionWithSID(sid);
            // A negative errorCode stops all handling here: no state update and no retry.
            if (cameraInfo.errorCode >= 0) {
                boolean changed = updateP2PType(task);
                // Acts only when the lookup moved the state to -1. If the type merely changed to
                // another live path, the new type was already broadcast and nothing more is
                // needed.
                if (!changed) return;
                if (cameraInfo.p2pType != -1) return;

                lastFailTime = System.currentTimeMillis();
                if (autoReconnect) {
                    String logValue = "M2M Lost connect network type  " + networkType;
                    if (networkType > NetworkStatusNotReachable) {
                        logInfo(logTag, logValue + " sdk will be retry.");
                        scheduleConnect(3000, networkType, 7);
                    } else {
                        logInfo(logTag, logValue + " sdk will be not retry.");
                        broadcastErrorCode(cameraInfo.errorCode);
                    }
                } else {
                    logInfo(logTag, "M2M Lost connect [DISABLE AUTO CONNECT] sdk will be not retry.");
                }
            } else {
                logInfo(logTag, "M2M Lost connect errorcode " + cameraInfo.errorCode + " mean auth fail.");
            }
        }

    };

    private P2PManager.P2P_OnConnectionLostListener p2pConnectionLost = new P2PManager.P2P_OnConnectionLostListener() {

        @Override
        public void onConnectionLost(String sid, int error) {

            LogObject.L(sid, "[" + sid + "] onConnectionLost : " + error + " errorcode " + cameraInfo.errorCode);

            // Refreshes and broadcasts the state first. A retry in 1000 ms follows only when no
            // online manager remains and errorCode is not negative.
            P2PManager manager = getOnlineManager();
            if (cameraInfo.errorCode < 0) return;

            if (manager == null) {
                lastFailTime = System.currentTimeMillis();
                if (autoReconnect) {
                    scheduleConnect(1000, networkType, 6);
                } else {
                    cameraInfo.p2pType = -1;
                    broadcastErrorCode(cameraInfo.errorCode);
                }
            }
        }

    };

    private void logValue(String sid, int errorCode) {
        String logValue = sid + " (" + errorCode + ")";
        logInfo(logTag, logValue);
    }

    /**
     * Writes to the Android log only when ORBConnectObject.LogOut is set.
     */
    private static void logInfo(String tag, String logValue) {
        if (ORBConnectObject.LogOut)
            Log.i(tag, logValue);
    }

    public static String getZenvivioM2MVersion() {
        return ORBConnectionManager.getVersion();
    }

    public static String getVersion() {

        return "1.4.10";
    }

    public static void setUsedDomainame(boolean use) {
        M2MDeviceManager.useDomainName = use;
    }

    public static void hideSessionID(boolean hide) {
    }

    public static void setupLog(boolean display) {
        ORBConnectObject.setupLog(display);
    }

    /**
     * Applies useDomainName to the SDK. In IP mode it starts pinging the resolved address and
     * returns false when no address is available; in domain mode it always returns true.
     */
    public static boolean initializeSDK() {
        ZenvivioM2MSDK sdk = ZenvivioM2MSDK.getInstance();

        sdk.setupDonameAddress(useDomainName);

        showVersion();
        if (!useDomainName) {
            String addresss = sdk.getIP();
            PingTool.getInstance().StartPingWithAddress(addresss);

            if (addresss == null)
                return false;
        }
        return true;
    }

    /**
     * The region is set before initializeSDK so the SDK setup uses it.
     */
    public static boolean initializeSDKWithChina() {
        ZenvivioM2MSDK.setRegion(ZenvivioM2MSDK.RDZ_TYPE_CN);
        return initializeSDK();
    }

    public static boolean initializeSDKRDZ(String rdzDomain) {
        // can modify rdz url
        ZenvivioM2MSDK.setRDZDomain(rdzDomain);
        return initializeSDK();
    }

    public static void showVersion() {

        if (ORBConnectObject.LogOut) {
            String logValue = (useDomainName) ?
                    "ZenvivioSDK CA Version : " :
                    "ZenvivioSDK Version : ";

            Log.i("M2M", logValue + getZenvivioM2MVersion() + " - " + getVersion());
        }

    }

    public static void uninitializeSDK() {

        ZenvivioM2MSDK.getInstance().releaseSDK();
    }

    private static ZenvivioP2PManager getP2PManager() {
        return ZenvivioP2PManager.getInstance();
    }

    public static void startHostByLan(String hostName) {
        ZenvivioLANManager.getInstance().StartHostListen(hostName);
	}

	public static void stopHostByLan() {
        ZenvivioLANManager.getInstance().StopHostListen();
	}

    public static boolean hostIsListening() {
        return ZenvivioLANManager.getInstance().isListening();
	}

    /**
     * The query runs on a new thread, and the listener is called on that thread with the map the
     * LAN manager returns for the given sids.
     */
    public static void startClientByLan(final String[] cameraSids, final onLanSearchListener listener) {

		new Thread(new Runnable() {

			@Override
			public void run() {
                HashMap<String, String> dic = ZenvivioLANManager.getInstance().QueryClientIP(cameraSids);
				if (listener != null)
                    listener.onComplete(dic);
			}
		}).start();
	}

    /**
     * Receives the result of startClientByLan on its background thread.
     */
    public interface onLanSearchListener {

        void onComplete(HashMap<String, String> ips);
    }

}
