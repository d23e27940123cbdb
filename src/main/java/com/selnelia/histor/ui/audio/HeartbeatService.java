/*
 * Keeps a heartbeat running to the H100 device and reconnects the device when it goes offline.
 * onCreate starts a worker thread. While the current device is logged in and the heartbeat is not
 * suspended, the worker posts a request to the device gateway every minute in sadp mode. It turns
 * failures into "h100_offline" and "token_invalid" EventBus strings. The service subscribes to
 * those strings: going offline starts a handler-driven search that tries SADP for 3 seconds, then
 * Zenvivio or TUTK, and retries every 10 seconds until one succeeds and posts "h100_online".
 * suspend and resume pause and wake the worker, and stop or onDestroy end it.
 */
package com.selnelia.histor.ui.audio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.socks.library.KLog;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.H100AllEventDetector;
import com.selnelia.histor.h100.ZenvivioConnect;
import com.selnelia.histor.h100.SadpConnect;
import com.selnelia.histor.h100.TutkConnect;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.server.SSLSocketClient;
import com.selnelia.histor.transferlist.onlinedecompress.DecompressManager;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.HandlerUtils;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Runs as its own worker through run(), and its handler, created with this service as listener,
 * carries the reconnect steps to handlerMessage.
 */
public class HeartbeatService extends Service implements Runnable, HandlerUtils.OnReceiveMessageListener {

    /**
     * Pause between two heartbeats in run(), 60,000 ms.
     */
    public static final int SUSPEND_TIME_MILLISECONDS = 1000 * 60;
    /**
     * Delay before a failed Zenvivio or TUTK search starts a new reconnect round, 10,000 ms.
     */
    public static final int RECONNECT_TIME_MILLISECONDS = 1000 * 10;
    /**
     * Id of the foreground notification used from Android 8.0 on.
     */
    public static final int SERVICE_ID = 2011;
    private static final String tag = "dev_b";
    private Thread mThread;
    private HSDeviceBean hsDeviceBean;
    private OkHttpClient client;
    private NotificationManager notificationManager;
    private String notificationId = "channelId";
    private String notificationName = "channelName";
    /**
     * The worker reads this only when it checks whether to wait, and it is set without a lock, so
     * a suspend takes effect at the worker's next pass; only resume clears it and wakes the
     * worker.
     */
    public boolean suspendFlag = false;
    /**
     * Retries for the current heartbeat; run resets it to 0 before each send, so one heartbeat
     * makes at most three attempts.
     */
    private int retryNum = 0;
    public boolean isRunning = false;
    /**
     * True while a search round is in progress, so further "h100_offline" events do not start a
     * second round; any search success clears it.
     */
    public boolean isReconnecting = false;
    /**
     * Set when SADP found the device, so the delayed SADP_SEARCH_FAIL check does not start the
     * other search methods.
     */
    private boolean isSadpSuccess = false;
    private HandlerUtils.HandlerHolder handler = new HandlerUtils.HandlerHolder(this);
    @Override
    public void handlerMessage(Message msg) {
        // RECONNECT_SEARCH starts SADP, SADP_SEARCH_FAIL falls back after 3 s, a failed fallback
        // schedules RECONNECT_SEARCH again 10 s later, and any success ends the round and reports
        // the device online.
        switch (msg.what){
            case FileConstants.ZENVIVIO_SEARCH_SUCCESS:
            case FileConstants.TUTK_SEARCH_SUCCESS:
                isReconnecting = false;
                // Records whether the device was reached over Wi-Fi; a SADP success below always
                // counts as Wi-Fi.
                boolean isWifi = HSH100Util.isWifiConnnected(HSApplication.getInstance());
                if (isWifi) {
                    HSApplication.bH100ConnectedIsWifi = true;
                }else {
                    HSApplication.bH100ConnectedIsWifi = false;
                }
                EventBus.getDefault().post("h100_online");
                break;
            case FileConstants.ZENVIVIO_SEARCH_FAIL:
            case FileConstants.TUTK_SEARCH_FAIL:
                KLog.e("dev_a","间隔10s继续重连");
                handler.sendEmptyMessageDelayed(FileConstants.RECONNECT_SEARCH, RECONNECT_TIME_MILLISECONDS);
                break;
            case FileConstants.RECONNECT_SEARCH:
                isReconnecting = true;
                // Cleared so that a success left over from an earlier round cannot suppress this
                // round's fallback.
                isSadpSuccess = false;
                KLog.e("c","开始重新搜索");
                SadpConnect.getInstance().searchDeviceBySadp(HSApplication.getInstance(),handler);
                //延迟3秒，用于sadp搜索不到，tutk挽救
                handler.sendEmptyMessageDelayed(FileConstants.SADP_SEARCH_FAIL,3000);
                break;
            case FileConstants.SADP_SEARCH_SUCCESS:
                isReconnecting = false;
                isSadpSuccess = true;
                KLog.e("dev_a","sadp搜索成功");
                HSApplication.bH100ConnectedIsWifi = true;
                HSH100Util.getH100ModuleVersion(HSDeviceInfo.CURRENT_SN);
                EventBus.getDefault().post("h100_online");
                break;
            case FileConstants.SADP_SEARCH_FAIL:
                // If case 1000 has not set isSadpSuccess within the 3 s window, the search is
                // stopped and Zenvivio is used when supported, otherwise TUTK.
                if (!isSadpSuccess){
                    isSadpSuccess = false;
                    KLog.e("dev_a","sadp搜索失败");
                     SadpConnect.getInstance().stopSadp();
                    // Zenvivio is used when HSH100Util reports support; both methods report back
                    // through the same handler.
                    if(!HSH100Util.isZenviVioSupport()){
                        TutkConnect.getInstance(handler).searchDeviceByTutk();
                    }else {
                        ZenvivioConnect.getInstance().startConnect(handler);
                    }
                }
                break;
        }
    }


    @Subscribe
    @Override
    public void onCreate() {
        super.onCreate();
        /******************************适配Android8.0********************************/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(notificationId, notificationName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
            startForeground(SERVICE_ID, getNotification());
        }
        /******************************适配Android8.0********************************/
        isRunning = true;
        // Registered before the worker starts, so offline events posted by the first heartbeat
        // reach onMainThread.
        EventBus.getDefault().register(this);
        mThread = new Thread(this);
        mThread.start();
        HSApplication.setheartbeatService(this);

        H100AllEventDetector.connect();
        // Loaded after the thread has started; until it is set, run keeps looping past its null
        // check.
        hsDeviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);

        KLog.e("dev_a","心跳开始");
    }

    private Notification getNotification() {
        Notification.Builder builder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(notificationId);
        }
        return builder.build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void run() {
        // The loop is left only through an InterruptedException from stop(), raised while the
        // worker waits or sleeps.
        try {
            while (true) {
                if (hsDeviceBean==null){//hsDeviceBean有可能是null值
                    continue;
                }
                boolean isH100Login = hsDeviceBean.getIsLogin() == 1;
                // Holding the service's monitor, the worker waits until resume() calls notify();
                // resume also reloads hsDeviceBean, so the login state is read again after each
                // wake.
                synchronized (this){
                    while (!isH100Login || (suspendFlag&&isH100Login)){//目前是用户登录状态且心跳活跃，每隔下面的sleep时间执行一次。其他情况，都不执行。
                        wait();
                        isH100Login = hsDeviceBean != null && hsDeviceBean.getIsLogin() == 1;
                    }
                }
                // Outside sadp mode no heartbeat is sent and there is no sleep; the loop goes
                // straight back to the checks.
                if ("sadp".equals(HSApplication.CONNECT_MODE)) {
                    retryNum = 0;

                    //发送心跳包
                    KLog.d("dev_a","发送心跳包");
                    sendHeartbeatPackage();
                        Thread.sleep(SUSPEND_TIME_MILLISECONDS);
                    }
                
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    private void sendHeartbeatPackage() {

        // The request goes to the saved HTTP gateway with the H100 token and
        // action=upload_speed_test in the query string, plus the JSON body {"time":"0"}.
        String token = ToolUtils.getH100Token();
        String gateway=HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String requestURL = gateway+"/rest/1.1/config?access_token=" +
                token+"&action=upload_speed_test&time=0";

        // With no gateway or no token nothing is sent, and the online state is left as it was.
        if (ToolUtils.isEmpty(gateway) ||
                ToolUtils.isEmpty(token)) return;

        Map<String, String> map = new HashMap<>();
        map.put("time", "0");
        Gson gson = new Gson();
        String json = gson.toJson(map);
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        // A new client is built for each heartbeat with SSLSocketClient's socket factory and
        // hostname verifier and 10 s connect and read timeouts.
        client = new OkHttpClient.Builder()
                .sslSocketFactory(SSLSocketClient.getSSlSocketFactory(SSLSocketClient.getInputStream()))
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .build();
        Request request = new Request.Builder().url(requestURL).post(body).build();

        try {
            Response response = client.newCall(request).execute();
            KLog.i(tag, "心跳请求返回");
            // A 2xx reply means online unless its JSON body has code "-1004", which is reported as
            // "token_invalid"; any other status reports the device offline.
            if (response.isSuccessful()) {
                String response_body = response.body().string();
                JSONObject object = new JSONObject(response_body);
                if (object.has("code")
                        && "-1004".equals(object.getString("code"))) {
                    EventBus.getDefault().post("token_invalid");
                    KLog.i(tag, "TOKEN失活");
                    return;
                }
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(),"isOnline",true);
            } else {
                EventBus.getDefault().post("h100_offline");
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(),"isOnline",false);
            }
            if (response!=null){
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Network and parse failures retry by recursion: the attempts that fail with retryNum
            // 0 and 1 each raise it, and a third failure sees 2 and reports "h100_offline".
            if (retryNum < 2) {
               retryNum++;
                KLog.e("dev_a", "重试次数" + retryNum +e.toString());

                sendHeartbeatPackage();
            } else {
                EventBus.getDefault().post("h100_offline");
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(),"isOnline",false);
            }
        }

    }

    /**
     * Only sets the flag; the worker halts at its next check, after any sleep already under way.
     */
    public void suspend() {
        suspendFlag = true;
        KLog.e("dev_a","暂停心跳");
    }

    /**
     * Synchronized because notify() needs the monitor that run() waits on; before waking the
     * worker it refreshes the device bean and reconnects the event detector.
     */
    public synchronized void resume() {
        suspendFlag = false;
        hsDeviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        H100AllEventDetector.connect();
        notify();
        KLog.e("dev_a","唤醒心跳");
        
    }

    /**
     * The interrupt ends run() whether the worker waits or sleeps, because InterruptedException is
     * caught outside the loop.
     */
    public void stop() {
        if (mThread != null) {
            mThread.interrupt(); // 中断阻塞(sleep状态)
            mThread = null;
        }
    }

    /**
     * Runs on the main thread for every String posted on EventBus, including those this service
     * posts itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(String info) {
        // An offline event starts a search round only when none is in progress; the handler then
        // drives the rounds.
        if ("h100_offline".equals(info)) {
            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isOnline", false);
            if (!isReconnecting){
                KLog.e("dev_a","触发重新连接");
                handler.sendEmptyMessage(FileConstants.RECONNECT_SEARCH);
            }
        }
        if ("h100_offline".equals(info)) {
            H100AllEventDetector.disconnect();
            DecompressManager.getInstance().cancelZipConnect();
            KLog.i(tag, "收到H100离线消息");
            KLog.e("dev_a","收到H100离线");
        } else if ("h100_online".equals(info)) {
            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isOnline", true);

            H100AllEventDetector.connect();
            //激活长连接
            DecompressManager.getInstance().initLongConnect();
            KLog.e("dev_a","收到H100在线");
        }
    }


    @Subscribe
    @Override
    public void onDestroy() {
        // Unregistering before stop() keeps further events from reaching this instance while the
        // worker ends.
        super.onDestroy();
        isRunning = false;
        EventBus.getDefault().unregister(this);
        stop();
    }

}
