/*
 * Acts as the launch screen. It drops a duplicate launcher instance, requests runtime permissions
 * where needed, and then initialises EZOpenSDK and the startup data. initData chooses the next
 * screen and stores it in whereToGo: the SMS login screen when no token is saved, the shared-file
 * flow for send intents, or the outcome of a login sync. It then calls showImage, which either
 * shows a cached ad with a three-second countdown driven by CountTask or moves on at once. Both
 * routes reach goToMainActivity, which clears task data after a version change and then runs
 * whereToGo.
 */
package com.selnelia.histor.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.videogo.openapi.EZOpenSDK;
import com.selnelia.histor.R;
import com.selnelia.histor.backup.WechatBackupDataManager;
import com.selnelia.histor.bean.HSAdBean;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.ConnectDevice;
import com.selnelia.histor.h100.contacts.manager.ContactsManager;
import com.selnelia.histor.kutil.SP;
import com.selnelia.histor.login.INSMSPhoneNumActivity;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.login.intelbean.LoginBean;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.network.server.HSWebServerManager;
import com.selnelia.histor.transferlist.internalcopy.db.HSInternalTaskDao;
import com.selnelia.histor.transferlist.transferPart.db.HSTransferFolderItemTaskDao;
import com.selnelia.histor.transferlist.transferPart.db.HSTransferTaskDao;
import com.selnelia.histor.ui.thirdshare.ThirdShareManager;
import com.selnelia.histor.utils.AdUtil;
import com.selnelia.histor.utils.HSFileUtil;
import com.selnelia.histor.utils.PermissionUtil;
import com.selnelia.histor.utils.RegionUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HSWelcomeActivity extends Activity {
    String TAG = getClass().getSimpleName();
    /**
     * Milliseconds added to the current uptime in initData to form jumpTime, so the login screen
     * opens no earlier than one second after initData ran.
     */
    public static final int SPLASH_DISPLAY_LENGHT = 1000;
    private ImageView img;
    private RelativeLayout rlAd;
    private ImageView imgAd;
    private TextView tvSkip;
    /**
     * The countdown timer and its task are always cancelled as a pair, and showImage cancels any
     * old pair before it creates a new one.
     */
    private Timer mTimer;
    private CountTask mCountTask;
    private Locale mLocale;
    /**
     * Set in initData or in the login sync callbacks before showImage is called, and run by
     * redirectToMainActivity; if it is still null at that point, nothing navigates.
     */
    private Runnable whereToGo;
    private static final int GET_CLOUD_INFO = 0;
    private boolean isEZCloudPhotoBackupChecked; // 是否已检查电梯云手机相册备份状态。
    private boolean isEZCloudContactBackupChecked; // 是否已检查电梯云手机联系人备份状态。
    private boolean isH100ContactBackupChecked; // 是否已检查H100手机联系人备份状态。
    private String h100ContactAutoBackupPeriod; // H100手机联系人自动备份周期
    private String h100ContactLastBackupTime; // H100手机联系人上次自动备份时间
    private boolean isLoginEZCloud = false;
    private boolean isOpenEZCloud = false;
    /**
     * An absolute SystemClock.uptimeMillis timestamp, because Handler.postAtTime measures its
     * target time on that same clock.
     */
    private static long jumpTime;
    /**
     * Seconds left on the ad countdown. showImage sets it to 3, and CountTask decrements it on the
     * UI thread; reaching 0 triggers navigation.
     */
    private int CountDown = 0;
    /**
     * Set by stopTimerTask on an ad click, a back press or onStop, so that onResume continues to
     * the next screen when the user returns.
     */
    private boolean isClickAd = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this activity is not the task root and was started by a launcher MAIN intent, it
        // finishes at once so a second splash is not stacked on top of an existing task.
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_welcome);
        ToolUtils.upLoadCrashFiles();
        // Runs on every launch before the permission check, so it still happens when permissions
        // are refused.
        SharedPreferencesUtil.setH100Param(HSApplication.mContext, "isOnline", true);
        HSDeviceManager.getInstance().clearSaveGateway();
        // Only READ_PHONE_STATE is checked. If it is missing, the whole set is requested with
        // request code 1, and initData waits for onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //请求读取手机状态及存储权限，并判断sdk版本号
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                // From API 28 the request also includes fine location and Wi-Fi state.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_WIFI_STATE},1);
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE},1);
                }
            } else {
                // The SDK is initialised before initData on each of the three start paths: here,
                // the pre-M branch, and the permission callback.
                EZOpenSDK.initLib(getApplication(), "YOUR_EZVIZ_APP_KEY");
                initData();
            }

        } else {
            EZOpenSDK.initLib(getApplication(), "YOUR_EZVIZ_APP_KEY");
            initData();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // A countdown stopped by leaving the screen is not restarted; the splash goes straight on
        // to the next screen.
        if (isClickAd) {
            goToMainActivity();
        }
    }

    @Override
    public void onBackPressed() {
        // The countdown stops and the task moves to the background instead of finishing, so on
        // return onResume sees isClickAd and navigates.
        stopTimerTask();
        try {
            moveTaskToBack(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Through stopTimerTask this also sets isClickAd, so coming back to the screen resumes
        // navigation instead of a stalled countdown.
        stopTimerTask();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Binds the views, fixes the jump deadline, chooses the next step and starts background work.
     * It must run only after the SDK is initialised and permissions are handled.
     */
    private void initData() {
        img = findViewById(R.id.img);
        rlAd = findViewById(R.id.rl_ad);
        imgAd = findViewById(R.id.img_ad);
        tvSkip = findViewById(R.id.tv_skip);

        tvSkip.setOnClickListener(v -> {
            // Disabling the button and cancelling the timer stop a second tap or a later CountTask
            // tick from running the navigation a second time.
            tvSkip.setEnabled(false);
            if (mTimer != null) {
                mTimer.cancel();
            }
            if (mCountTask != null) {
                mCountTask.cancel();
            }
            goToMainActivity();
        });

        mLocale = getResources().getConfiguration().locale;
        KLog.i("language--------", mLocale.getLanguage() + "------" + mLocale.getCountry());

        // Example: an uptime of 50,000 ms gives a jumpTime of 51,000, so the login start is posted
        // for 51,000 even if showImage finishes at 50,200.
        jumpTime = SystemClock.uptimeMillis() + SPLASH_DISPLAY_LENGHT;
        String token = SharedPreferencesUtil.getPersistentData(this, "token", "");
        if (TextUtils.isEmpty(token)) {
            // With no saved token, whereToGo posts a start of INSMSPhoneNumActivity at jumpTime
            // and finishes this activity.
            whereToGo = () -> new Handler().postAtTime(() -> {
                INSMSPhoneNumActivity.start(this, 0);
                finish();
            }, jumpTime);
            showImage();
        } else {
            // With a token, login info is synced first. showImage runs only inside the callbacks,
            // so the ad and countdown wait for the sync result.
            LoginBean.Syncer syncer = new LoginBean.Syncer(this, true);
            syncer.syncLoginInfo(new LoginBean.Callback() {
                @Override
                public void onSuc(LoginBean loginBean) {
                    whereToGo = () -> {
                        // A single or multiple send intent with at least one known device goes to
                        // processThirdShare. Otherwise the normal success jump runs, and a device
                        // connection starts only if the synced data lists devices.
                        if ((Intent.ACTION_SEND.equals(getIntent().getAction()) || Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction()))
                                && HSDeviceInfo.getDevicesList().size() > 0) {
                            processThirdShare();
                        } else {
                            syncer.usualSucJump(loginBean);
                            if (loginBean.getData().getDeviceList().size() > 0) {
                                ConnectDevice.getInstance().startConnect(true);
                            }
                        }
                    };
                    showImage();
                }

                @Override
                public void onFail(int err, String msg) {
                    // On failure the same share check applies. Otherwise the failure jump runs,
                    // and the connection decision uses the locally held device list instead of a
                    // server response.
                    whereToGo = () -> {
                        if ((Intent.ACTION_SEND.equals(getIntent().getAction()) || Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction()))
                                && HSDeviceInfo.getDevicesList().size() > 0) {
                            processThirdShare();
                        } else {
                            syncer.usualFailJump();
                            if (HSDeviceInfo.getDevicesList().size() > 0) {
                                ConnectDevice.getInstance().startConnect(true);
                            }
                        }
                    };
                    showImage();
                }
            });
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.histor.eventNoticeConnection.longConnectionBuild");
        try{
            // 终端类型：1 为平板，2 为手机
            if(AdUtil.isPad(HSApplication.getContext())) {
                // Exceptions from the ad query are caught so that they cannot stop the rest of
                // startup.
                AdUtil.queryAdInfo(HSApplication.getContext(), 1, 1);
            } else {
                AdUtil.queryAdInfo(HSApplication.getContext(), 1, 2);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        initAccount();
        // The contact auto-backup check is deferred by 2000 ms on a main-thread Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initContactAutoBack();
            }
        }, 2000);
        WechatBackupDataManager.getInstance().init();
    }

    /**
     * 加载图片
     */
    private void showImage() {
        // The cached ad is used only when its stored JSON is non-empty and the region check
        // passes; otherwise navigation proceeds at once.
        String localAdJson = SharedPreferencesUtil.getParam(this, "LocalAdListBean", "");
        if(!TextUtils.isEmpty(localAdJson)&&RegionUtil.isChineseMainLand())
        {
            try {
                // Parsing into a JSONObject first makes malformed text throw JSONException and
                // take the direct path; Gson then maps the re-serialised string.
                JSONObject jsonObject = new JSONObject(localAdJson);
                KLog.e("cym7",localAdJson+"\n"+jsonObject.toString());
                HSAdBean.DataBean.AdvertListBean localAdListBean = new Gson().fromJson(jsonObject.toString(), HSAdBean.DataBean.AdvertListBean.class);
                if(localAdListBean!=null) {
                    img.setVisibility(View.GONE);
                    Glide.with(this)
                            .load(localAdListBean.getLocalPath())
                            .dontAnimate()
                            .into(imgAd);
                    imgAd.setOnClickListener(new View.OnClickListener() {//点击图片
                        @Override
                        public void onClick(View v) {
                            try {
                                // The target app URL is tried first in a new task. Any exception
                                // falls back to the web URL. Either success calls stopTimerTask,
                                // so returning from the ad resumes navigation through onResume.
                                Uri uri = Uri.parse(localAdListBean.getTargetAppUrl());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                stopTimerTask();
                            } catch (Exception e) {
                                e.printStackTrace();
                                KLog.e("找不到打开广告的应用");
                                try {
                                    Uri uri = Uri.parse(localAdListBean.getTargetUrl());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                    stopTimerTask();
                                }catch (Exception e1){
                                    e1.printStackTrace();
                                    KLog.e("找不到打开广告的浏览器");
                                }
                            }
                        }
                    });
                    // The label starts at "… 3s", and the timer's first tick fires after 1000 ms
                    // with later ticks every 1000 ms.
                    CountDown = 3;
                    tvSkip.setText(getString(R.string.operation_jump) + " " + CountDown + "s");
                    tvSkip.setVisibility(View.VISIBLE);
                    rlAd.setVisibility(View.VISIBLE);
                    //启动 线程
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    if (mCountTask != null) {
                        mCountTask.cancel();
                    }
                    mTimer = new Timer();
                    mCountTask = new CountTask();
                    mTimer.schedule(mCountTask, 1000, 1000);
                }else {
                    goToMainActivity();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                goToMainActivity();
            }
        }else {
            goToMainActivity();
        }
    }

    @SuppressLint("CheckResult")
    private void initAccount() {
        String account = SP.get("phone", "");
        String sessionId = SP.get("sessionId", "");
        // This runs only when both phone and sessionId are saved. A response code of 200 stores
        // the returned values, and any other code clears both so later launches skip this login.
        // On an error the stored values stay and the error is only logged.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(sessionId)) {
            // 登录
            HSWebServerManager.login()
                    .subscribe(accountBean -> {
                        if (accountBean.getCode() == 200) {
                            SP.set("phone", accountBean.getData().getAccount());
                            SP.set("sessionId", accountBean.getData().getSessionId());
                        } else {
                            SP.set("phone", "");
                            SP.set("sessionId", "");
                        }
                    }, throwable -> KLog.i("account", throwable));
        }
    }

    /**
     * Collects URIs from EXTRA_STREAM for SEND and SEND_MULTIPLE, or from the data URI for VIEW.
     * URIs that cannot be turned into a local path or a file item are dropped silently. Example:
     * for three URIs with one unresolvable, two items are added and the main screen opens. A
     * SecurityException during resolution ends with the unsupported toast.
     */
    private void processThirdShare() {
        Intent intent = getIntent();
        Uri pendingUri = null;
        ArrayList<Uri> paths = new ArrayList<>();
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            pendingUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (pendingUri == null) {
                ToastUtil.showShortToast(R.string.third_share_not_support);
                finish();
            } else {
                paths.add(pendingUri);
            }

        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            paths = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (paths == null || paths.size() < 1) {
                ToastUtil.showShortToast(R.string.third_share_not_support);
                finish();
            }
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            pendingUri = intent.getData();
            if (pendingUri == null) {
                ToastUtil.showShortToast(R.string.third_share_not_support);
                finish();
            } else {
                paths.add(pendingUri);
            }
        }

        ThirdShareManager thirdShareManager = ThirdShareManager.getInstance();
        try {
            if (paths != null && paths.size() > 0) {
                for (Uri uri : paths) {
                    String localPath = HSFileUtil.uri2Path(this, uri);
                    if (localPath != null) {
                        HSFileItemForOperation fileItem = HSFileUtil.localPath2FileItemForOperation(localPath);
                        if (fileItem != null) {
                            thirdShareManager.addFileItem(fileItem);
                        }
                    }
                }
                List<HSFileItemForOperation> fileItems = thirdShareManager.getFileItems();
                if (fileItems.size() > 0) {
                    // The manager is flagged as holding a task before the main screen opens with
                    // CLEAR_TOP, so that screen can pick up the queued items.
                    thirdShareManager.setHaveTask(true);
                    Intent toMainIntent = new Intent(this, MainActivitySecondVer.class);
                    toMainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(toMainIntent);
                    finish();
                } else {
                    ToastUtil.showShortToast(R.string.third_share_not_support);
                    finish();
                }
            }
        } catch (SecurityException e) {
            // 不能获取路径
            ToastUtil.showShortToast(R.string.third_share_not_support);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops the timer thread from posting ticks to a destroyed activity.
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mCountTask != null) {
            mCountTask.cancel();
        }
    }

    /**
     * 初始化 H100 通讯录自动备份标志位
     */
    private void initContactAutoBack() {
        // The period is stored in days and the last time in epoch milliseconds, both as strings;
        // if either is empty, the check is skipped.
        h100ContactAutoBackupPeriod = SharedPreferencesUtil.getH100ContactParam(this, "contact_autobackup_period", "");
        h100ContactLastBackupTime = SharedPreferencesUtil.getH100ContactParam(this, "contact_autobackup_lasttime", "");
        if (null != h100ContactAutoBackupPeriod && !"".equals(h100ContactAutoBackupPeriod)
                && null != h100ContactLastBackupTime && !"".equals(h100ContactLastBackupTime)) {
            // Long.valueOf makes the product a long, so it cannot overflow an int. Example: for a
            // period of "7", a last backup 8 days ago exceeds 7 × 86,400,000 ms and a sync runs.
            if (System.currentTimeMillis() - Long.valueOf(h100ContactLastBackupTime) > Long.valueOf(h100ContactAutoBackupPeriod) * 24 * 60 * 60 * 1000) {
                // 联系人同步
                if (PermissionUtil.hasPermission(this, Manifest.permission.WRITE_CONTACTS)) {
                    ContactsManager.startContacSync(this, ContactsManager.MODE_SYNC, SharedPreferencesUtil.getH100ContactParam(this, "contact_current_id", ""));
                    SharedPreferencesUtil.setH100ContactParam(this, "contact_autobackup_lasttime", System.currentTimeMillis() + "");
                }
            }
        }
    }

    private void goToMainActivity() {
        // The null check covers a call made before initData has bound the views.
        if (null != tvSkip) {
            tvSkip.setEnabled(false);
        }
        redirectToMainActivity();
    }

    private void redirectToMainActivity() {
        int versionCode = getVersionCode(this);
        // The stored default is 0, so a fresh install also counts as newer. Example: stored 41 and
        // installed 42 clears the three task tables and the video_record preferences, then stores
        // 42 so the next launch skips the clearing.
        int oldVersionCode = (int) SharedPreferencesUtil.getH100Param(this, "versionCode", 0);
        if (versionCode > oldVersionCode) {
            // 当前为新版本，可能是全新安装，也可能是升级。升级时将清空所有 task 数据库
            HSTransferTaskDao.getInstance().deleteAll();
            HSInternalTaskDao.getInstance().deleteAll();
            HSTransferFolderItemTaskDao.getInstance().deleteAll();
            SharedPreferences preferences = getSharedPreferences("video_record", MODE_PRIVATE);
            preferences.edit().clear().commit();
        }
        SharedPreferencesUtil.setH100Param(this, "versionCode", versionCode);
        // The current serial number is restored before whereToGo runs, so the next screen sees it.
        HSDeviceInfo.CURRENT_SN = SharedPreferencesUtil.getPersistentData(this, "currentSN", "");
        if (whereToGo != null) {
            whereToGo.run();
        }
    }

    // 权限申请的回调
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If any permission is denied, a dialog is shown and initData is not called, so the splash
        // stays put.
        if (!PermissionUtil.hasAllPermissionsGranted(grantResults)) {
            PermissionUtil.showMissingPermissionDialog(this);
        }else{
            EZOpenSDK.initLib(getApplication(), "YOUR_EZVIZ_APP_KEY");
            initData();
        }
    }

    /**
     * Returns 0 when the package lookup fails, which never exceeds the stored default of 0, so no
     * clearing happens in that case.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private void stopTimerTask() {
        // Shared by the ad click, the back press and onStop; setting the flag is what lets
        // onResume carry navigation on.
        isClickAd = true;
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mCountTask != null) {
            mCountTask.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is routed to onBackPressed and consumed, so the default finish
                // never runs.
                onBackPressed();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 自定义TimerTask
     */
    private class CountTask extends TimerTask {
        @Override
        public void run() {
            try {
                // Each tick hops to the UI thread, so CountDown and tvSkip are only touched there.
                // Example: from 3, the label reads 2s after 1 s and 1s after 2 s, and navigation
                // starts after 3 s.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The guard keeps the count from going negative; a tick that finds it
                        // already at 0 navigates at once.
                        if (CountDown > 0) {
                            CountDown--;
                        }if (CountDown == 0){
                            if (mTimer != null) {
                                mTimer.cancel();
                            }
                            if (mCountTask != null) {
                                mCountTask.cancel();
                            }
                            goToMainActivity();
                        }else {
                            tvSkip.setText(getString(R.string.operation_jump) + " "+ CountDown + "s");
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
