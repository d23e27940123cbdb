/*
 * Keeps a device registered as a relay host: a background loop gets a session ID from the relay
 * server, opens a host tunnel with it, and reports each state change as a broadcast Intent.
 * startService starts the loop. The loop asks SIDObject for a node ID. The request listener stores
 * the answer in sessionId, registers the device and asks again, or flags an error that makes the
 * loop retry after a pause. Once a session ID exists, the loop calls connectHost every 15 s until
 * hostReady. Tunnel callbacks map local ports to the remote video and audio ports for each
 * incoming call and remove them on disconnect messages. The loop, the listener and the callbacks
 * all share the status flags.
 */
package com.zenvivio.liborbwebiot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zenvivio.Log.LogObject;
import com.zenvivio.liborbwebiot.request.SIDRequestListener;
import com.zenvivio.m2m.TunnelAPIs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HostObject {
    protected static final String TAG = "hostObject";
    protected Context mContext;
    private static String rdzHost = "rdz.relay.example";
    /**
     * connectHost overwrites this with the SDK's IP on every attempt; setRDZ resets it together
     * with rdzHost.
     */
    private static volatile String serverIp = rdzHost;
    public static boolean DEBUG = false;
    /**
     * Static, so every instance draws local ports from the same sequence in nextLocalPort.
     */
    private static int portCounter = 0;

    private TunnelAPIs tunnelApis;


    /**
     * Remote ports come from the four-argument startService; a value of zero or less means that
     * stream is never mapped or unmapped.
     */
    private int videoPort; //remote
    private int audioPort;
    /**
     * Local ports mapped for the latest incoming call, sent in the HOST_CONNECTED bundle; 0 means
     * no mapping was made or every port tried was refused.
     */
    private int videoMappedPort = 0; //local
    private int audioMappedPort = 0;

    /**
     * -1 means no client is connected; otherwise it holds the type reported by hostConnectionCB.
     */
    private int p2pType = -1;

    /**
     * Once this is non-null, the service loop stops asking the relay server and starts trying to
     * connect the host.
     */
    private String sessionId = null;
    private String deviceId = null;


    /**
     * connecting guards connectHost against re-entry, sessionRequested stops duplicate node-ID
     * requests, and hasError adds a 15 s delay before the next request.
     */
    private boolean connecting = false;
    private boolean sessionRequested = false;
    private boolean hostReady = false;
    private boolean stopped = false;
    private boolean hasError = false;


    private SIDObject sidObject = null;
    /**
     * Holds server IDs (callKey up to its last '_'), because that is the form passed to
     * delHostPortMapping.
     */
    private List<String> callIds = new ArrayList<>();
    /**
     * Reads "status" and "message" from the JSON body; a body that is not JSON becomes the
     * message, with status 0.
     */
    private SIDRequestListener requestListener = new SIDRequestListener() {
        @Override
        public void onRequestResponse(Object url, Object body, int statusCode) {

            String requestUrl = (String) url;
            if (DEBUG)
                Log.i(TAG, String.format("Response (%d) %s", statusCode, body));

            String message = "";
            int status = 0;
            try {
                JSONObject obj = new JSONObject((String) body);
                status = obj.getInt("status");
                message = obj.getString("message");
                LogObject.L("Response : " + status);
            } catch (JSONException e) {
                e.printStackTrace();
                message = (String) body;
                status = 0;
            }

            // A non-200 reply clears sessionRequested, so the loop sends a new request, and
            // hasError makes it wait 15 s first.
            if (statusCode != 200) {
                hasError = true;
                String msg = "status : " + status + ", msg : " + message;
                LogObject.L(msg);
                // Logs only the part of the URL after RDZ_POINT, so
                // ".../api/v1/sessions/node/getNodeSID" is logged as "/getNodeSID".
                LogObject.HttpConnectInfo(requestUrl.substring(requestUrl.indexOf(sidObject.RDZ_POINT) + sidObject.RDZ_POINT.length()), sidObject.node_token, sidObject.account, sidObject.hostToken, msg);
                onConnectChange("com.zenvivio.libm2m.common.BROADCAST_HOST_ERROR", statusCode, msg);
                sessionRequested = false;
            } else {
                // The "(.*)" prefix makes this a suffix match on the command path. After a
                // successful registration it asks for the node ID again and leaves
                // sessionRequested set, so the loop does not send a second request.
                if (requestUrl.matches("(.*)" + sidObject.REG_CMD)) {
                    if (status == 1) {
                        requestNodeId();
                        return;
                    }
                } else if (requestUrl.matches("(.*)" + sidObject.GET_NODE_ID)) {

                    if (status == 1) {
                        sessionId = message;
                        return;
                    } else if (message.equals("Device ID does not exist")) {
                        registerDevice();
                        return;
                    }
                }

                // Any other 200 reply counts as a failure and schedules a delayed retry.
                hasError = true;
                sessionRequested = false;
                onConnectChange("com.zenvivio.libm2m.common.BROADCAST_HOST_ERROR", statusCode, message);
            }
        }
    };
    private Thread serviceThread = null;
    private Runnable serviceLoop = new Runnable() {
        @Override
        public void run() {
            logMessage("Start host service");
            while (!stopped) {
                // The 15 s sleep also runs once the host is ready, so stopped is checked at most
                // every 15 s.
                if (sessionId != null) {
                    if (!hostReady) {
                        tryConnectHost();
                    }
                    try {
                        Thread.sleep(15000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!sessionRequested) {
                        sessionRequested = true;
                        if (hasError) {
                            hasError = false;
                            try {
                                Thread.sleep(15000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        requestNodeId();
                    }

                    Log.e(TAG, "wait get Session ID...");
                    // Polls up to 6 × 500 ms = 3 s for the listener to set sessionId before going
                    // round the outer loop again.
                    for (int i = 0; i < 6; i++) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (sessionId != null) {
                            break;
                        }
                    }
                }
            }

            // Clearing the reference lets the next startService create a new thread.
            serviceThread = null;
            logMessage("Stop host service");
        }
    };


    private final TunnelAPIs.ConnectCBListener connectListener = new TunnelAPIs.ConnectCBListener() {
        @Override
        public void clientDisConnectionCB(String callKey, String clientAddress,
                                          String addr, int nP2PType) {
            if (DEBUG) Log.v(TAG, "clientDisConnectionCB: " + clientAddress);
            p2pType = -1;
        }

        @Override
        public void hostConnectionCB(String callKey, String clientAddress, String addr, int nP2PType) {
            if (DEBUG)
                Log.v(TAG, "hostConnectionCB: nP2PType " + nP2PType);

            p2pType = nP2PType;

            handleClientIncoming(callKey, addr, nP2PType);
        }

        @Override
        public void notifyMsgCB(String clientAddress) {
            if (DEBUG)
                Log.v(TAG, "notifyMsgCB: " + clientAddress);

            try {
                // The payload is JSON with "SID" and "Msg". A missing SID throws and the message
                // is dropped in the catch below.
                JSONObject msg = new JSONObject(clientAddress);
                msg.getString("SID");
                String cmd = msg.getString("Msg");

                if (cmd.matches("(.*)disconnect to Host(.*)")) {
                    // The third space-separated word of Msg is taken as the call ID in server-ID
                    // form, including its '#' suffix.
                    String callId = cmd.split(" ")[2];


                    tunnelApis.delHostPortMapping(sessionId, callId, videoPort);
                    tunnelApis.delHostPortMapping(sessionId, callId, audioPort);
                    // Only the first matching entry is removed.
                    for (int i = 0; i < callIds.size(); i++) {
                        if (callIds.get(i).equals(callId)) {
                            callIds.remove(i);
                            break;
                        }
                    }

                    Intent intent = new Intent("com.zenvivio.libm2m.common.BROADCAST_HOST_CONNECT_LOST");
                    Bundle bundle = new Bundle();
                    // Drops everything from the last '#', so the ID matches the KEY_CALL_ID sent
                    // in HOST_CONNECTED; an ID without '#' throws and is caught below.
                    bundle.putString("KEY_CALL_ID", callId.substring(0, callId.lastIndexOf('#')));
                    intent.putExtras(bundle);

                    mContext.sendBroadcast(intent);
                }

                // Losing the tunnel server drops every mapping and clears hostReady, so the loop
                // reconnects on its next 15 s pass.
                if (cmd.matches("(.*)host disconnect to tat server(.*)")) {
                    p2pType = -1;

                    for (String callId : callIds) {
                        tunnelApis.delHostPortMapping(sessionId, callId, videoPort);
                        tunnelApis.delHostPortMapping(sessionId, callId, audioPort);
                        if (DEBUG)
                            Log.i(TAG, "del PortMapping");
                    }
                    callIds.clear();
                    onConnectChange("com.zenvivio.libm2m.common.BROADCAST_HOST_DISCONNECT", -1);
                    hostReady = false;
                }
            } catch (Exception e) {
                if (DEBUG) Log.v(TAG, "notifyMsgCB Exception: " + e.toString());
            }
        }
    };

    public HostObject(Context context) {
        mContext = context;
        tunnelApis = new TunnelAPIs();
        sidObject = new SIDObject(context);
    }

    /**
     * Tries up to 100 local ports starting at localPort; returns the mapped port or 0.
     */
    private int mapFreePort(String callId, String serverId, int remotePort, int localPort) {
        int portNumber;
        for (portNumber = localPort; portNumber < localPort + 100; portNumber++) {
            int retcode = tunnelApis.addHostPortMapping(callId, serverId, portNumber, remotePort);
            if (retcode == 0) {
                if (DEBUG) Log.i(TAG, "Port mapping success " + portNumber + ">" + remotePort);
                return portNumber;
            } else {
                if (DEBUG)
                    Log.v(TAG, "Port mapping error " + retcode + "[" + portNumber + "]");
            }
        }

        return 0;
    }

    private void registerDevice() {
        LogObject.L("Request : register device.");
        sidObject.onRegister(requestListener);
    }

    /**
     * For a callKey of "abc#2_x", serverId is "abc#2" and callId is "abc"; a key without '_' or
     * '#' makes substring throw.
     */
    private void handleClientIncoming(String callKey, String clientAddress, int clientType) {

        if (DEBUG) Log.i(TAG, "host onClientInComing " + clientType + " : " + clientAddress + " : " + callKey);

        String serverId = callKey.substring(0, callKey.lastIndexOf('_'));
        String callId = serverId.substring(0, serverId.lastIndexOf('#'));
        if (DEBUG) Log.i(TAG, "Call ID : " + callId);
        if (DEBUG) Log.i(TAG, "Server ID : " + serverId);

        // Each stream takes its own starting port from nextLocalPort. A stream whose remote port
        // is not positive keeps its previous mapped value in the bundle.
        if (videoPort > 0) {
            videoMappedPort = mapFreePort(sessionId, serverId, videoPort, nextLocalPort());
        }
        if (audioPort > 0) {
            audioMappedPort = mapFreePort(sessionId, serverId, audioPort, nextLocalPort());
        }

        Bundle bundle = new Bundle();
        bundle.putInt("CALL_TYPE", 1);
        bundle.putInt("VIDEO_PORT", videoMappedPort);
        bundle.putInt("AUDIO_PORT", audioMappedPort);
        bundle.putInt("KEY_CALL_TYPE", clientType);
        bundle.putString("KEY_CALL_ID", callId);
        onInComing(bundle);

        callIds.add(serverId);
    }

    private void logMessage(String log, Object... args) {
        Log.i(TAG, String.format(log, args));
        LogObject.L(log, args);
    }

    private void requestNodeId() {
        LogObject.L("Request : get node id.");
        sidObject.getSessionID(requestListener);
    }

    /**
     * Stops a second concurrent caller from starting a host connection while one is already in
     * progress.
     */
    private void tryConnectHost() {
        if (!connecting) {
            connecting = true;

            connectHost();

            connecting = false;
        }
    }


    private void connectHost() {

        // An empty or null IP is reported as error 3100 without touching the tunnel.
        serverIp = ZenvivioM2MSDK.getInstance().getIP();

        if (serverIp == null || serverIp.length() == 0) {
            if (DEBUG) Log.i(TAG, "ip null");
            onConnectChange("com.zenvivio.libm2m.common.BROADCAST_HOST_ERROR", 3100);
        } else if (hostReady) {
            if (DEBUG) Log.i(TAG, "service ready");
        } else {
            if (sessionId == null) {
                Log.e(TAG, "host Session ID is null");
            } else {

                if (DEBUG)
                    Log.v(TAG, "#####startConnHost " + sessionId + "  " + 10000 + " " + serverIp);

                if (deviceId != null)
                    logMessage("startConnHost %s", deviceId);
                // Stops any earlier host for this session and installs the callback before
                // startConnHost, so callbacks from the new host reach connectListener.
                tunnelApis.stopConnHost(sessionId);
                tunnelApis.mConnectCBListener2 = connectListener;

                int result = tunnelApis.startConnHost(10000, sessionId,  serverIp);
                if (result != 0) {
                    hostReady = false;
                    logMessage("host error %s", result);
                    onConnectChange("com.zenvivio.libm2m.common.BROADCAST_HOST_ERROR", result);
                }

                if (result == 0) {
                    if (deviceId != null)
                        logMessage("host success %s", deviceId);
                    hostReady = true;
                    onConnectChange("com.zenvivio.libm2m.common.BROADCAST_HOST_READY", 0);
                }
            }
        }
    }

    /**
     * Gives ports in [10100, 40100). A counter of 0 gives 10100, and 30000 wraps back to 10100.
     * Math.abs keeps the result in range after the counter overflows to a negative value.
     */
    private static int nextLocalPort() {
        final int MIN_PORT = 10100;
        final int MAX_PORT = 40100;

        int localPort = MIN_PORT + Math.abs(portCounter % (MAX_PORT - MIN_PORT));
        portCounter++;
        return localPort;
    }

    /**
     * Static, so it affects every instance; connectHost still overwrites serverIp with the SDK IP.
     */
    public static void setRDZ(String rdz) {
        rdzHost = rdz;
        serverIp = rdz;
    }

    /**
     * Caches the MD5-based ID from SIDObject after the first call.
     */
    public String getDeviceID() {
        if (deviceId == null) {
            deviceId = sidObject.getDeviceID();
        }
        return deviceId;
    }

    protected void onConnectChange(String action, int errCode) {
        Intent intent = new Intent(action);

        Bundle bundle = new Bundle();
        bundle.putInt("KEY_ERROR_CODE", errCode);
        intent.putExtras(bundle);

        mContext.sendBroadcast(intent);
    }

    protected void onConnectChange(String action, int errCode, String msg) {
        Intent intent = new Intent(action);

        Bundle bundle = new Bundle();
        bundle.putString("KEY_ERROR_MSG", msg);
        bundle.putInt("KEY_ERROR_CODE", errCode);
        intent.putExtras(bundle);

        mContext.sendBroadcast(intent);
    }

    protected void onInComing(Bundle bundle) {
        Intent intent = new Intent("com.zenvivio.libm2m.common.BROADCAST_HOST_CONNECTED");
        intent.putExtras(bundle);
        mContext.sendBroadcast(intent);
    }

    /**
     * Sets the session ID directly, so the loop skips the relay request. If a loop is already
     * running, it only re-broadcasts READY or ERROR with code 0.
     */
    public void startService(String sid) {
        this.sessionId = sid;
        stopped = false;
        if (serviceThread == null) {
            serviceThread = new Thread(serviceLoop);
            serviceThread.start();
        } else {
            String action = hostReady ? "com.zenvivio.libm2m.common.BROADCAST_HOST_READY" : "com.zenvivio.libm2m.common.BROADCAST_HOST_ERROR";
            onConnectChange(action, 0);
        }
    }

    /**
     * Stores credentials and remote ports but leaves sessionId alone, so a null session makes the
     * loop ask the relay server.
     */
    public void startService(String nodeToken, String accountId, int video, int audio) {
        sidObject.setUserInfo(nodeToken, accountId);
        videoPort = video;
        audioPort = audio;
        stopped = false;

        if (serviceThread == null) {
            serviceThread = new Thread(serviceLoop);
            serviceThread.start();
        } else {
            String action = hostReady ? "com.zenvivio.libm2m.common.BROADCAST_HOST_READY" : "com.zenvivio.libm2m.common.BROADCAST_HOST_ERROR";
            onConnectChange(action, 0);
        }
    }

    /**
     * The loop thread exits only after its current sleep ends, which can take up to 15 s. Mappings
     * are removed only for positive ports, and clearing sessionId forces a fresh request on the
     * next start.
     */
    public void stopService() {
        stopped = true;

        for (String callId : callIds) {
            if (videoPort > 0)
                tunnelApis.delHostPortMapping(sessionId, callId, videoPort);
            if (audioPort > 0)
                tunnelApis.delHostPortMapping(sessionId, callId, audioPort);
            if (DEBUG)
                Log.i(TAG, "del PortMapping");
        }
        callIds.clear();

        if (sessionId != null && tunnelApis != null)
            tunnelApis.stopConnHost(sessionId);

        sessionId = null;
        hostReady = false;
        logMessage("stopService");
    }


}
