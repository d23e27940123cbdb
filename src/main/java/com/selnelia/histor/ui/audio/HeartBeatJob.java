/*
 * Keeps a heartbeat to the device while the app has a JobScheduler job running. onStartJob
 * registers with EventBus, publishes itself through HSApplication, starts a thread that runs
 * run(), connects H100AllEventDetector and watches MediaStore images and videos. The thread waits
 * while the current device is not logged in or suspendFlag is set. In "sadp" mode it posts an
 * upload_speed_test request, then sleeps sleepTime. Failed heartbeats are retried up to maxRetry
 * times and then suspend the loop, which stays parked until resume() notifies it. onStopJob
 * unregisters everything and interrupts the thread.
 */
package com.selnelia.histor.ui.audio;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.google.gson.Gson;
import com.socks.library.KLog;
import com.selnelia.histor.backup.HSPhoneAlbumBackupManager;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.ConnectDevice;
import com.selnelia.histor.h100.H100AllEventDetector;
import com.selnelia.histor.logger.XLog;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.HSTokenInterceptor;
import com.selnelia.histor.transferlist.MediaContentObserver;
import com.selnelia.histor.transferlist.backup.h100andH90.BackupInfo;
import com.selnelia.histor.transferlist.backup.impl.HSHBackupDao;
import com.selnelia.histor.transferlist.onlinedecompress.DecompressManager;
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

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class HeartBeatJob extends JobService implements Runnable, HandlerUtils.OnReceiveMessageListener {
    // 重连
    public static final int RECONNECT_TIME_MILLISECONDS = 3000;
    // 心跳检测时间间隔
    public static final int SUSPEND_TIME_MILLISECONDS = 60 * 1000;
    /**
     * Pause between heartbeats, reset to SUSPEND_TIME_MILLISECONDS on start and in resume();
     * volatile because resume() writes it from another thread.
     */
    private volatile int sleepTime;
    private Thread mThread;
    private OkHttpClient sadpClient;
    /**
     * Read by the heartbeat thread in its wait loop and after failures; suspend() only sets it,
     * while resume() clears it under the monitor and wakes the thread.
     */
    public volatile boolean suspendFlag = false;
    private HSDeviceBean hsDeviceBean;

    // 重试次数
    private int retryNum = 0;
    // 异常最大重试次数
    private static final int maxRetry = 2;
    // 图库变化监听
    private Handler handler = new HandlerUtils.HandlerHolder(this);
    /**
     * Static so that the static unregisterContentObserver can detach it without an instance, and
     * so that a new job start can remove the previous observer.
     */
    private static ContentObserver mObserver;
    private static final Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    public boolean isRunning = false;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        isRunning = true;
        EventBus.getDefault().register(this);
        HSApplication.setHeartBeatJob(this);
        sleepTime = SUSPEND_TIME_MILLISECONDS;
        // The device bean is read once here and refreshed only in resume(), so run() sees login
        // changes only after a resume.
        hsDeviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        mThread = new Thread(this);
        mThread.start();
        H100AllEventDetector.connect();
        listenDB();
        XLog.e("ConnectDevice", "心跳开始");
        return false;
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case MediaContentObserver.MEDIA_CHANGED:
                KLog.d("HSAlbumBackupService", "listenDB 图库已改变");
                // Marks the MediaStore as changed, then sets the backup manager state to 3 if the
                // current user's album backup record has its switch on and state 4.
                HSApplication.MediaStoreIsChange = true;
                HSDeviceBean deviceBean = HSDeviceInfo.getCurrentDevice();
                if (deviceBean == null) {
                    return;
                }
                String userName = deviceBean.getUserName();
                BackupInfo backupInfo = HSHBackupDao.getInstance().query(HSDeviceInfo.CURRENT_SN, userName, 0);
                if (backupInfo != null && backupInfo.isBackupSwitchState() && backupInfo.getState() == 4) {
                    HSPhoneAlbumBackupManager.getInstance().setBackupState(3);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void run() {
        try {
            while (true) {
                if (hsDeviceBean != null) {
                    // A getIsLogin value of 1 counts as logged in; any other value keeps the
                    // thread waiting.
                    boolean isLogin = hsDeviceBean.getIsLogin() == 1 ? true : false;
                    // 判断登录状态是否是线上，是否是暂停
                    synchronized (this) {
                        // wait() is looped so a wake-up proceeds only once the bean reports login
                        // and suspendFlag is clear; resume() is what notifies and refreshes
                        // hsDeviceBean.
                        while (!isLogin || suspendFlag) {
                            wait();
                            isLogin = hsDeviceBean.getIsLogin() == 1;
                        }
                    }
                    // Heartbeats are sent only in "sadp" connect mode; retryNum is reset each
                    // cycle so every heartbeat gets its own retries.
                    if ("sadp".equals(HSApplication.CONNECT_MODE)) {
                        // sadp模式 发心跳包
                        retryNum = 0;
                        XLog.d("ConnectDevice", "发送心跳包");
                        sendHeartbeatPackage();
                        // stop() interrupts this sleep or the wait above, and the
                        // InterruptedException caught below ends the loop for good.
                        Thread.sleep(sleepTime);
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        isRunning = false;
        // Unregisters from EventBus and the MediaStore observer before interrupting the thread, so
        // no further messages arrive for a stopped job.
        EventBus.getDefault().unregister(this);
        unregisterContentObserver(getApplicationContext());
        stop();
        XLog.e("ConnectDevice", "Job被销毁");
        return false;
    }

    private void sendHeartbeatPackage() {
        String token = ToolUtils.getH100Token();
        String addressHttp = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // The heartbeat is a POST to the config endpoint with action upload_speed_test and time=0,
        // carrying the token in the query string; the JSON body repeats {"time":"0"}.
        String baseUrl = addressHttp + "/rest/1.1/config" + "?access_token=" + token + "&action=upload_speed_test&time=0";

        // A missing gateway, token or connect mode skips this heartbeat silently, without counting
        // as a failure or a retry.
        if (ToolUtils.isEmpty(addressHttp) || ToolUtils.isEmpty(token) || HSApplication.CONNECT_MODE == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("time", "0");
        String json = new Gson().toJson(params);

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);

        // Built once, on the first heartbeat, and reused; HSTokenInterceptor is given maxRetry,
        // and both connect and read time out after 10 seconds.
        if(sadpClient == null){
            sadpClient = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .sslSocketFactory(HSOkHttp.getInstance().createSSLSocketFactory())
                    .hostnameVerifier(HSOkHttp.DO_NOT_VERIFY)
                    .addInterceptor(new HSTokenInterceptor(maxRetry))
                    .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                    .readTimeout(10000L, TimeUnit.MILLISECONDS)
                    .build();
        }

        Request request = new Request.Builder()
                .url(baseUrl)
                .post(body)
                .build();
        try {
            // execute() is synchronous and blocks the heartbeat thread until a response arrives or
            // a timeout throws.
            Response response = sadpClient.newCall(request).execute();
            KLog.i("HeartBeat", "心跳请求返回");
            if (!response.isSuccessful()) {
                response.close();
            }
            if (response.isSuccessful()) {
                String data = response.body().string();
                JSONObject object = new JSONObject(data);
                // A "-1004" code returns without marking the device online; any other parseable
                // body sets isOnline to true. A body that is not JSON throws and is handled as a
                // failure below.
                if (object.has("code")) {
                    String jsonCode = object.getString("code");
                    if ("-1004".equals(jsonCode)) {
                        KLog.i("HeartBeat", "TOKEN失活");
                        return;
                    }
                }
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isOnline", true);
            } else if (suspendFlag) {
                return;
            } else {
                // 暂停
                suspend();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (suspendFlag) {
                return;
            }
            // Retries recurse into sendHeartbeatPackage. With maxRetry 2, a failing cycle makes at
            // most three attempts, the first plus two retries, before it suspends.
            if (retryNum < maxRetry) {
                retryNum++;
                XLog.e("ConnectDevice", "重试次数" + retryNum);
                sendHeartbeatPackage();
            } else {
                // 暂停
                suspend();
                // In the foreground, the posted "h100_offline" reaches onMainThread, which clears
                // the connect mode and restarts the connection.
                if (HSApplication.isForeground) {
                    // 触发重连
                    EventBus.getDefault().post("h100_offline");
                } else {
                    // job禁止了联网能力
                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isOnline", false);
                    XLog.e("ConnectDevice", "app在后台被限制联网能力");
                }
            }
        }
    }

    /**
     * 心跳暂停
     */
    public void suspend() {
        // Does not wake or interrupt the thread; it takes effect at the wait check after the
        // current sleep, or when the failure path returns.
        suspendFlag = true;
        XLog.e("ConnectDevice", "暂停心跳");
    }

    /**
     * 心跳唤起
     */
    public synchronized void resume() {
        // Synchronized because notify() must hold the same monitor that run() waits on.
        suspendFlag = false;
        sleepTime = SUSPEND_TIME_MILLISECONDS;
        hsDeviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        H100AllEventDetector.connect();
        notify();
        XLog.e("ConnectDevice", "唤醒心跳");
    }

    /**
     * 心跳停止
     */
    public void stop() {
        if (null != mThread) {
            // The interrupt ends run(); the field is cleared so that a repeat call does nothing.
            mThread.interrupt();
            mThread = null;
        }
    }

    private void listenDB() {
        // Detaches any previous observer first so that repeated job starts do not leave duplicate
        // registrations; the new observer gets handler, whose messages reach handlerMessage.
        unregisterContentObserver(getApplicationContext());
        mObserver = new MediaContentObserver(getApplicationContext(), handler);
        registerContentObserver();
    }

    private void registerContentObserver() {
        try {
            // With notifyForDescendants false, only notifications for these exact collection URIs
            // are delivered.
            getContentResolver().registerContentObserver(imageUri, false, mObserver);
            getContentResolver().registerContentObserver(videoUri, false, mObserver);
            KLog.e("HSAlbumBackupService" + " 已注册图库监听");
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregisterContentObserver(Context context) {
        if (mObserver != null) {
            ContentResolver resolver = context.getContentResolver();
            resolver.unregisterContentObserver(mObserver);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(String message) {
        // "h100_offline" runs both branches: first it clears the connect mode, marks the device
        // offline and restarts the connection, then it disconnects the event detector and cancels
        // the decompress connection. "h100_online" reverses the last steps.
        if ("h100_offline".equals(message)) {
            HSApplication.CONNECT_MODE = null;
            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isOnline", false);
            // 触发重新连接
            XLog.e("ConnectDevice", "触发重新连接");
            ConnectDevice.getInstance().reStartConnect();
        }

        if ("h100_offline".equals(message)) {
            H100AllEventDetector.disconnect();
            DecompressManager.getInstance().cancelZipConnect();
            XLog.e("ConnectDevice", "收到H100离线");
        } else if ("h100_online".equals(message)) {
            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isOnline", true);
            H100AllEventDetector.connect();
            DecompressManager.getInstance().initLongConnect();
            XLog.e("ConnectDevice", "收到H100在线");
        }
    }

    public static void scheduleJob() {
        try {
            // The job is built and scheduled on the main looper, whichever thread calls
            // scheduleJob.
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(() -> {
                ComponentName componentName = new ComponentName(HSApplication.mContext, HeartBeatJob.class);
                // Uses the fixed job id 1, so scheduling again replaces any pending job with that
                // id; the job runs at least one second later once any network is available.
                JobInfo.Builder builder = new JobInfo.Builder(1, componentName);
                builder.setMinimumLatency(1000);
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                JobScheduler jobScheduler = (JobScheduler) HSApplication.mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null) {
                    jobScheduler.schedule(builder.build());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
