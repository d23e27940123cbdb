/*
 * Runs the Wi-Fi Direct link to a device whose P2P name equals the saved "serialNum". A
 * SCANTOCONNECT broadcast reopens the channel, starts peer discovery, and starts two timeouts: a
 * one-second CountTask and a static thread that rediscovers every five seconds. Each peer list
 * goes to mPeerListListerner, which connects to the matching device. The result arrives as a
 * connection-changed broadcast: on success the gateway is saved and login or setup starts, and on
 * a disconnect the channel is reopened. The static flags bReDiscover, bTimeOut and iTimes are
 * shared by the thread, CountTask and the connection handler, and the outcome is posted on
 * EventBus as "connect_succeed" or "connect_failed".
 */
package com.selnelia.histor.ui.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.net.wifi.p2p.WifiP2pManager.ConnectionInfoListener;
import android.net.wifi.p2p.WifiP2pManager.PeerListListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.ui.activities.HSWiFiDirectActivity;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.w100.HSEventManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * A BroadcastReceiver that notifies of important wifi p2p events.
 */
public class HSWifiDirectReceiver extends BroadcastReceiver {

    /**
     * Custom actions matched in onReceive beside the platform's
     * WIFI_P2P_CONNECTION_CHANGED_ACTION; CANCELCONNECT falls into the no-op default.
     */
    public static final String DISCOVER = "android.net.wifi.p2p.DISCOVER";
    public static final String WIFI_P2P_SCANTOCONNECT = "android.net.wifi.p2p.SCANTOCONNECT";
    public static final String WIFI_P2P_CANCELCONNECT = "android.net.wifi.p2p.CANCELCONNECT";

    private WifiP2pManager mManager;
    private Channel mChannel;
    /**
     * Raw list rebuilt from scratch on every peer callback; it is read by index in
     * onPeersAvailable.
     */
    private List peers = new ArrayList();
    private HSWiFiDirectActivity activity;
    /**
     * When non-null, discovery and connect calls go through this manager instead of mManager.
     */
    private WifiP2pManager mScanManager;
    private CountTask countTask;
    private Timer timer;
    /**
     * Seconds counted by the current CountTask; it is reset to 0 whenever a new task is scheduled.
     */
    private int count;

    /**
     * These are static, so every receiver instance shares one rediscovery thread and one set of
     * flags. A new thread is started only when none is alive.
     */
    private static volatile Thread thread = null;
    /**
     * Set true when a scan-to-connect starts or the link drops, and false on success or timeout.
     */
    private static volatile boolean bReDiscover = false;     // 控制p2p创建连接失败后是否重新扫描
    private static volatile boolean bTimeOut = false;        // 超时后停止重新扫描

    private static volatile int iTimes = 0;                  // 连接不上之后，每5秒发起一次扫描
    /**
     * The thread gives up on its third wake-up: 3 × IREDISCOERTIME of 5000 ms gives the 15
     * seconds.
     */
    private final int ITIMEOUT = 3;                     // 超时时间为15秒
    /**
     * Sleep between rediscovery rounds, in milliseconds.
     */
    private final int IREDISCOERTIME = 5000;

    /**
     * mScanManager stays null here, so every discovery and connect call uses mManager on a
     * main-looper channel.
     */
    public HSWifiDirectReceiver() {
        super();
        mManager = (WifiP2pManager) HSApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_P2P_SERVICE);
        mChannel = mManager.initialize(HSApplication.getInstance(), Looper.getMainLooper(), null);
    }

    public HSWifiDirectReceiver(WifiP2pManager manager, Channel channel, Activity activity) {
        super();
        this.mScanManager = manager;
        this.mChannel = channel;
        mManager = (WifiP2pManager) HSApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_P2P_SERVICE);
        mChannel = mManager.initialize(HSApplication.getInstance(), Looper.getMainLooper(), null);
        this.activity = (HSWiFiDirectActivity) activity;
    }

    /**
     * Starts discovery, and on success asks for the peer list, which goes to mPeerListListerner
     * and may lead to createConnect; a failed start is dropped without a retry.
     */
    private void discoverP2PList() {
        if (mScanManager != null) {
            Log.d("jwf", "mScanManager not null");
            mScanManager.discoverPeers(mChannel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    mScanManager.requestPeers(mChannel, mPeerListListerner);
                }

                @Override
                public void onFailure(int reason) {
                }
            });
        } else {
            Log.d("jwf", "mManager not null? " + (mManager == null));
            mManager.discoverPeers(mChannel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    mManager.requestPeers(mChannel, mPeerListListerner);
                }

                @Override
                public void onFailure(int reason) {
                }
            });
        }
    }


    /**
     * Channel.close() exists only from API 27 (O_MR1); on older versions the old channel is left
     * as it is when mChannel is replaced.
     */
    private void closeChannel() {
        if (mChannel != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            mChannel.close();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();


        switch (action) {
            case DISCOVER: {
                // 搜索Wifi列表
                discoverP2PList();
                Log.d("xjj", "discover p2p in receiver");
            }
            break;
            case WIFI_P2P_SCANTOCONNECT: {
                // P2P连接参数及接口
                String identity = SharedPreferencesUtil.getParam(context, "identity", "");
                String randomCode = SharedPreferencesUtil.getParam(context, "randomCode", "");
                String password = SharedPreferencesUtil.getParam(context, "password", "");
                final String serialNum = SharedPreferencesUtil.getParam(context, "serialNum", "");

                // Only checked in the rediscovery thread: if it is null or contains "ROUTER-",
                // that thread neither rediscovers nor times out itself.
                String ssid = HSW100Util.getSsidList(context, serialNum);

                mScanManager = (WifiP2pManager) HSApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_P2P_SERVICE);
                // The old channel is closed before a fresh one is opened on the main looper, so
                // later calls use only the new channel.
                closeChannel();
                mChannel = mScanManager.initialize(context, Looper.getMainLooper(), null);
                discoverP2PList();

                // One Timer per receiver instance, reused across SCANTOCONNECT broadcasts.
                if (timer == null) {
                    timer = new Timer();
                }

                // Only one CountTask ticks at a time. count is reset here, so each new task
                // starts from 0.
                if (countTask != null) {
                    countTask.cancel();
                }

                count = 0;
                countTask = new CountTask();
                // The first tick comes after 1 s and then one every second, so CountTask reports
                // failure on its 16th tick, about 16 s in.
                timer.schedule(countTask, 1000, 1000);

                bReDiscover = true;

                // These are reset before the thread check, so a thread that is still alive keeps
                // looping with a fresh count instead of ending.
                bTimeOut = false;
                iTimes = 0;

                Log.i("jwf", "11 ------- bReDiscover = " + bReDiscover);

                // A new thread starts only if none is running; a running one takes up the reset
                // iTimes and flags.
                if (thread == null || !thread.isAlive()) {
                    thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (!bTimeOut) {
                                try {
                                    Thread.sleep(IREDISCOERTIME);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                iTimes++;
                                Log.e("jwf", "00 in Timer------- bReDiscover = " + bReDiscover + " iTimes: " + iTimes);
                                // With a usable ssid each wake-up counts toward the timeout;
                                // otherwise the loop just sleeps until CountTask sets bTimeOut.
                                if (ssid != null && !ssid.contains("ROUTER-")) {
                                    // On the third wake-up (15 s) the thread posts
                                    // "connect_failed" and cancels CountTask, one second before
                                    // its own 16-tick limit would fire.
                                    if (iTimes >= ITIMEOUT) {
                                        bReDiscover = false;
                                        bTimeOut = true;
                                        EventBus.getDefault().post("connect_failed");

                                        if (countTask != null) {
                                            countTask.cancel();
                                        }
                                        break;
                                    } else {
                                        // Rounds that have not timed out scan again only while
                                        // bReDiscover is still set.
                                        if (bReDiscover) {
                                            Log.e("jwf", "22============discover & peer again! ");
                                            // 5秒后发起扫描
                                            discoverP2PList();
                                        }
                                    }
                                }else{
                                    continue;
                                }
                            }
                        }
                    });

                    thread.start();
                } else {
                    if (!thread.isAlive()) {
                    }
                }
            }
            break;
            case WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION: {
                // 信息变化
                // Respond to new connection or disconnections
                NetworkInfo networkInfo = (NetworkInfo) intent
                        .getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

                // 连接成功返回
                WifiP2pInfo wifip2pinfo = (WifiP2pInfo) intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);

                // The connected state is saved before branching, so other readers see it even when
                // no group owner address is present.
                SharedPreferencesUtil.setParam(context, "is_p2p_connected", networkInfo.isConnected());
                if (networkInfo.isConnected()) {
                    Log.i("jwf", "直连已连接");

                    // If the connection has no group owner address yet, nothing further is done.
                    if (wifip2pinfo.groupOwnerAddress != null) {
                        EventBus.getDefault().post("connect_succeed");
                        if (countTask != null) {
                            countTask.cancel();
                        }

                        bReDiscover = false;
                        Log.i("jwf", "22 ------- bReDiscover = " + bReDiscover);

                        Log.i("jwf", "wifip2pinfo: " + wifip2pinfo.toString());

                        SharedPreferencesUtil.setParam(HSApplication.getInstance(), "saveGateway", "http:/" + wifip2pinfo.groupOwnerAddress + ":80");
                        SharedPreferencesUtil.setParam(HSApplication.getInstance(), "saveGatewayHttp", "http:/" + wifip2pinfo.groupOwnerAddress + ":80");


                        String mrandomCode = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "randomCode", "");
                        String midentity = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "identity", "");
                        String mtoken = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "w100AccessToken", "");
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        boolean adminCreated = (boolean)SharedPreferencesUtil.getParam(HSApplication.getInstance(), "adminCreated", false);
                        // With a saved token the long connection is rebuilt, and identity "0" also
                        // gets event notices; with no token, identity other than "0" logs in, and
                        // "0" creates the root account only if adminCreated is false.
                        if(mtoken != null && mtoken.length() > 0){
                            HSEventManager.getInstance().buildLongConnection();
                            if ("0".equals(midentity)) {
                                HSEventManager.getInstance().eventNoticeConnection();
                            }

                        }else{
                            if (!"0".equals(midentity)) {
                                HSW100Util.userLogin(HSApplication.getInstance(), mrandomCode);
                            } else {
                                if(!adminCreated){
                                    HSW100Util.createRoot(HSApplication.getInstance(), mrandomCode);
                                }
                            }
                        }
                        // 直连成功之后，将当前时间传递给W100
                        if("0".equals(midentity)){
                            HSW100Util.setSystemTime(HSApplication.getInstance());
                        }

                        HSW100Util.getFirmwareVersion();

                    }

                } else if (!networkInfo.isConnected()) {
                    Log.i("lhyWifiDirectReceiver", "直连断开");

                    String savedGateway = SharedPreferencesUtil.getParam(context, "saveGateway", "");
                    Log.i("lhy", "savedGateway : " + savedGateway);
                    if(savedGateway != null && savedGateway.length() > 0){
                        String ip = savedGateway.substring("http:".length() + 2, savedGateway.length() - ":80".length());
                        boolean bReachable = HSW100Util.isIpReachable(ip, 500);
                        Log.e("lhy", "ip: " + ip + ", bReachable = " + bReachable);
                        // A gateway that still answers is treated as connected: the break leaves
                        // the switch with no broadcast and no channel reset.
                        if(bReachable){
                            //1. 可达,不用进行处理，继续等
                            break;
                        }
                    }
                    //2. 发送p2p断开广播
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isLongConnectionBuild", false);
                    // Tells listeners the long connection is down before the channel is rebuilt.
                    sendEventBroadcast(bundle, "com.histor.eventNoticeConnection.longConnectionBuild");
                    //3. 初始化连接
                    closeChannel();
                    // The channel is reopened on the manager used for discovery, so later
                    // rediscovery calls use the new channel.
                    if (mScanManager != null) {
                        mChannel = mScanManager.initialize(context, Looper.getMainLooper(), null);
                    } else {
                        mChannel = mManager.initialize(context, Looper.getMainLooper(), null);
                    }

                    // This only re-enables scanning in a rediscovery thread that is already
                    // running; no new thread is started here.
                    bReDiscover = true;
                    Log.i("jwf", "33 ------- bReDiscover = " + bReDiscover);
                }

            }
            break;
            case WIFI_P2P_CANCELCONNECT:
            default:
                break;
        }
    }

    /**
     * 发送广播
     *
     * @params bundle intent 传递参数
     * @params action 发送的广播
     */
    public void sendEventBroadcast(Bundle bundle, String action) {

        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setAction(action);
        HSApplication.getInstance().sendBroadcast(intent);

    }

    /**
     * connect succeed
     */
    public void sendSuccessBroadcast() {
        Intent intent = new Intent("connect_succeed");
        HSApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Runs on the Timer thread and shares count and the static flags with the receiver; cancel()
     * stops only this task, not the Timer.
     */
    private class CountTask extends TimerTask {
        @Override
        public void run() {
            count++;
            Log.d("jwf", "run: " + count);
            // count > 15 is first true on the 16th tick; the failure is posted and bTimeOut ends
            // the rediscovery loop.
            if (count > 15) {
                bReDiscover = false;
                bTimeOut = true;
                EventBus.getDefault().post("connect_failed");
                count = 0;
                cancel();
                Log.d("jwf", "runqqqq: " + count);
            }
        }
    }

    /**
     * Called after a connect request is accepted; with no group owner address yet it clears
     * saveGateway, otherwise it does nothing.
     */
    final ConnectionInfoListener mInfoListener = new ConnectionInfoListener() {
        @Override
        public void onConnectionInfoAvailable(WifiP2pInfo minfo) {
            if (minfo.groupOwnerAddress == null) {
                Log.i("jwf", "55============minfo.groupOwnerAddress == null  minfo: " + minfo.toString());

                SharedPreferencesUtil.setParam(HSApplication.getInstance(), "saveGateway", "");
            }

        }
    };

    /**
     * serialNum is read once, when the receiver is created, so a serial saved later is not seen by
     * this listener.
     */
    final PeerListListener mPeerListListerner = new PeerListListener() {
        final String serialNum = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "serialNum", "");
        boolean bNetup = false;

        @Override
        public void onPeersAvailable(WifiP2pDeviceList peersList) {
            // With no saved serial, peer lists are ignored and no connection is tried.
            if (!TextUtils.isEmpty(serialNum)) {
                peers.clear();
                Collection<WifiP2pDevice> aList = peersList.getDeviceList();
                peers.addAll(aList);
                WifiP2pDevice targetDevice = null;
                // peers has just been filled from aList in the same order, so index i walks the
                // same devices; the first device whose name equals the serial wins.
                for (int i = 0; i < aList.size(); i++) {
                    WifiP2pDevice device = (WifiP2pDevice) peers.get(i);
                    if (serialNum.equals(device.deviceName)) {
                        targetDevice = device;
                        break;
                    } else {
                        Log.d("jwf", "targetDevice = " + device);
                    }
                }
                if (targetDevice != null) {
                    Log.i("jwf", "22============PeerListListener targetDevice: " + targetDevice);
                    createConnect(targetDevice.deviceAddress, targetDevice.deviceName);
                }

            }
        }
    };

    /**
     * groupOwnerIntent 0 is the lowest value (range 0–15), asking for the peer to be group owner;
     * WPS uses push-button setup. onSuccess only means the request was accepted, and the link
     * itself is reported by the connection-changed broadcast.
     */
    private void createConnect(final String address, final String serialNum) {
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = address;                        //设置连接设备地址
        config.wps.setup = WpsInfo.PBC;
        config.groupOwnerIntent = 0;
        Log.i("jwf", "44========== address = " + address);
        if (mScanManager != null) {
            mScanManager.connect(mChannel, config, new WifiP2pManager.ActionListener() {//执行连接
                @Override
                public void onSuccess() {
                    Log.d("jwf", "441=============createConnect onSuccess: " + address);
                    Log.d("jwf", "441=============createConnect requestConnectionInfo");
                    mScanManager.requestConnectionInfo(mChannel, mInfoListener);
                }

                @Override
                public void onFailure(int reason) {
                    Log.d("jwf", "onFailure: " + reason);
                }
            });
        } else {
            mManager.connect(mChannel, config, new WifiP2pManager.ActionListener() {//执行连接
                @Override
                public void onSuccess() {
                    mManager.requestConnectionInfo(mChannel, mInfoListener);
                }

                @Override
                public void onFailure(int reason) {
                    Log.d("jwf", "onFailure: " + reason);
                }
            });
        }
    }

}
