/*
 * Hosts the main screen: a bottom bar with three tabs that swaps a home fragment, a file-browsing
 * fragment and a device fragment in one container, plus a shortcut file view that takes the home
 * fragment's place for a while. curFragment records what is on screen, and tab taps, back presses
 * and activity results are all routed by it. On creation the activity loads the current device SN,
 * syncs the device list, starts traffic and backup signalling, trims the cache and makes temp
 * folders. USB log events, arriving as an EventBus message or from a gateway request, pass a
 * per-device timestamp filter and start a disk-list lookup. A bubble is then shown, a timer hides
 * it three seconds later, and tapping it opens the file fragment on that disk.
 */
package com.selnelia.histor.main2;

import android.annotation.TargetApi;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.app.hubert.guide.listener.AnimationListenerAdapter;
import com.google.gson.Gson;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.backup.api.RequestApi;
import com.selnelia.histor.bean.HSActLoginBean;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.bean.h100.RecentNewsListBean;
import com.selnelia.histor.bean.h100.RecentNewsListBean.RecentNewsBean;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.CachePolicy.HSCachePolicyDao;
import com.selnelia.histor.h100.ConnectDevice;
import com.selnelia.histor.h100.ZenvivioConnect;
import com.selnelia.histor.h100.contacts.ui.ContactBackupActivity;
import com.selnelia.histor.h100.event.LatestNewsMessage;
import com.selnelia.histor.logger.XLog;
import com.selnelia.histor.login.INCaptureActivity;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.mvvm.all.HSFileItemsFragment;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.service.AlbumBackupIntentService;
import com.selnelia.histor.statistics.backup.HSBackupTriggerManager;
import com.selnelia.histor.statistics.traffic.HSTrafficManager;
import com.selnelia.histor.transferlist.transferPart.TaskStatusConnect;
import com.selnelia.histor.ui.audio.HSAudioPlayerService;
import com.selnelia.histor.ui.fragments.MyDeviceFragment;
import com.selnelia.histor.ui.receivers.HSNetChangeReceiver;
import com.selnelia.histor.utils.AdUtil;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StatusBarUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.histor.utils.UmAppUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The three interfaces let the pull-down header report when it opens and closes, and let
 * MainFragment ask for a shortcut path to be opened or for external device info to be fetched
 * again.
 */
public class MainActivitySecondVer extends AppCompatActivity implements MainPullExtendLayout.OnHeaderShownListener, MainFragment.GoToShortcutPath, MainFragment.ExternalDeviceInfo {
    public final static String LOAD_START = "LOAd_START";
    public final static String LOAD_FINISH = "LOAd_FINISH";
    /**
     * Static, so it is rebuilt on each onCreate and shared with any code that reads it.
     */
    public static ArrayList<Integer> mDeviceList;
    public boolean isFromLogin = false;
    private Context  context;
    private Timer mTimer;
    private CountTask mCountTask;
    /**
     * Delay in milliseconds before CountTask hides the external-device bubble.
     */
    private static  final int CLICK_MESSAGE_SHOWING_LENGTH=3000;
    private HSNetChangeReceiver netChangeReceiver;
    /**
     * Starts as an empty bean with no path, so a bubble tap before any disk lookup falls through
     * to the area or chooser branch. Every later assignment is non-null.
     */
    private HSH100DiskList.DiskListBean externalDeviceDiskBean = new HSH100DiskList.DiskListBean();
    /**
     * Newest USB log event accepted by ExternalDevice. Its log time is the lower bound for the
     * next event, and the bubble tap uses its log code.
     */
    private RecentNewsBean externalDeviceBean;
    private FrameLayout flPop;
    private TextView tvPop;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {     //防止崩溃： Activity状态恢复，造成fragment重叠，必须保证在super.onCreate()执行前执行，不触发fragment的恢复
            savedInstanceState.remove("android:support:fragments");
            savedInstanceState.remove("android:fragments");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_second_ver);

        // The order matters: switchTabSelection(0) plays indexAnimate, so the views must be bound
        // first. EventBus registration comes after both because events write to tvPop.
        initView();
        initData();
        initDevice();

        switchTabSelection(0);

        StatusBarUtil.setStatusBarColor(this, R.color.white);
        StatusBarUtil.StatusBarLightMode(this, true);
        EventBus.getDefault().register(this);
        registerReceiver();
    }
    private void registerReceiver()
    {
        // The connectivity receiver is registered at runtime only on N and above, and onDestroy
        // unregisters it only when this created it.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            netChangeReceiver=new HSNetChangeReceiver();
            registerReceiver(netChangeReceiver,new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }
    private void initView() {
        index = findViewById(R.id.index);
        indexAnimate = findViewById(R.id.index_animate);
        index.setOnClickListener(onClickListener);
        // Marks the home tab as selected to match the switchTabSelection(0) call that onCreate
        // makes afterwards.
        index.setSelected(true);
        doc = findViewById(R.id.doc);
        docAnimate = findViewById(R.id.doc_animate);
        doc.setOnClickListener(onClickListener);
        mine = findViewById(R.id.mine);
        mineAnimate = findViewById(R.id.mine_animate);
        mine.setOnClickListener(onClickListener);
        statusBar = findViewById(R.id.button_linear);
        flPop = findViewById(R.id.fl_pop);
        flPop.setOnClickListener(onClickListener);
        tvPop = findViewById(R.id.pop_text);
        shadow = findViewById(R.id.shadow);
    }

    private void initData() {
        // Falls back to an empty SN when none was saved. initDevice and the per-device popup
        // timestamp key both use this value.
        HSDeviceInfo.CURRENT_SN = SharedPreferencesUtil.getPersistentData(this, "currentSN", "");
        mDeviceList = new ArrayList<>();
        mDeviceList.add(R.string.h100);
        HSH100Util.getH100ConnInterface();

        // Compares sizes only: when the counts differ, the manager's list is cleared and filled
        // again from HSDeviceInfo. If the counts match, the contents are not checked.
        if (HSDeviceManager.getInstance().getDeviceList().size() != HSDeviceInfo.getDevicesList().size()) {
            HSDeviceManager.getInstance().clear();
            HSDeviceManager.getInstance().addDeviceList(HSDeviceInfo.getDevicesList());
        }

        //拉取广告数据
        AdUtil.queryAdInfo(HSApplication.getContext(), 2, 2);

        HSTrafficManager.getInstance();
        HSTrafficManager.judgeSendInfo(this);

        HSTrafficManager.getInstance();
        HSTrafficManager.judgeSendTrafficInfo(this);

        HSBackupTriggerManager.getInstance().initBackupTrigger();
        //发送备份触发信令
        HSBackupTriggerManager.getInstance();
        HSBackupTriggerManager.judgeSendBackupTriggerInfo(this);

        TaskStatusConnect.INSTANCE.initCurrentDeviceData();
        // Runs on its own thread, so a large cache folder does not hold up onCreate.
        checkCacheSize();

        // Creates the temp upload and backup folders under external storage when they are missing.
        // mkdirs also creates the parent histor folder.
        File uploadDir = new File(Environment.getExternalStorageDirectory() + "/histor/.tempUploadFile/");
        if (!uploadDir.exists()) {
            uploadDir.mkdirs();
        }

        File backupDir = new File(Environment.getExternalStorageDirectory() + "/histor/.tempBackupFile/");
        if (!backupDir.exists()) {
            backupDir.mkdirs();
        }
    }

    private void initDevice() {
        // Replaces a half-filled pending device that already has a SN with a fresh bean.
        // onNewIntent and onResume repeat this reset.
        if (null != HSDeviceInfo.ADDING_DEVICE && !ToolUtils.isEmpty(HSDeviceInfo.ADDING_DEVICE.getSn())) {
            HSDeviceInfo.ADDING_DEVICE = new HSDeviceBean();
        }

        // Reads the "is_from_login" extra. onNewIntent reads a different key, "isFromLogin".
        isFromLogin = getIntent().getBooleanExtra("is_from_login", false);

        // The device model is resolved only when at least one H101, H90 or H100 device is known.
        // Otherwise CURRENT_DEVICE keeps its old value.
        if(HSDeviceManager.getInstance().isDeviceExist("H101") || HSDeviceManager.getInstance().isDeviceExist("H90") || HSDeviceManager.getInstance().isDeviceExist("H100"))
        {

            HSDeviceBean deviceBean=HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);//通过当前的CURRENT_SN获取到当前选择的设备

            if(deviceBean!=null)
            {
                if(deviceBean.getModel()!=null)
                {
                    // Uses contains checks in this order. For example, a model "H100-A" skips the
                    // H90 check and maps to device_h100. A model that matches none of the three
                    // leaves CURRENT_DEVICE unchanged.
                    if(deviceBean.getModel().contains("H90"))
                    {
                        HSApplication.CURRENT_DEVICE=R.string.device_h90;
                    }
                    else if (deviceBean.getModel().contains("H100"))
                    {
                        HSApplication.CURRENT_DEVICE=R.string.device_h100;
                    }else if (deviceBean.getModel().contains("H101"))
                    {
                        HSApplication.CURRENT_DEVICE=R.string.device_h101;
                    }
                }
            }
        }



    }


    private HSFileItemsFragment fileFragment;
    private MainFragment mainFragment;
    private Fragment shortcutFragment;
    private MyDeviceFragment mineFragment;
    private LinearLayout index;
    private LinearLayout doc;
    private LinearLayout mine;
    private LinearLayout statusBar;
    private LottieAnimationView indexAnimate;
    private LottieAnimationView docAnimate;
    private LottieAnimationView mineAnimate;

    private View shadow;
    /**
     * The fragment now visible in id_container. Tab taps, back presses and onActivityResult are
     * all dispatched by it.
     */
    public Fragment curFragment;

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.index:    //首页
                    // When the shortcut view is showing, curFragment is shortcutFragment, so the
                    // tap does not return here and switchTabSelection(0) sends the user back to
                    // the home fragment.
                    if (curFragment != null && curFragment == mainFragment) {
                        return;
                    }

                    UmAppUtil.onNavClick("navigation_index");
                    switchTabSelection(0);

                    index.setSelected(true);
                    doc.setSelected(false);
                    stopLottieAnimate(docAnimate);
                    mine.setSelected(false);
                    stopLottieAnimate(mineAnimate);
                    // curId names the tab animation that should keep playing, so the delayed check
                    // in stopLottieAnimate will not reset it.
                    curId = indexAnimate.getId();
                    indexAnimate.playAnimation();

                    // Only the home tab shows the upload menu. The other tabs and the open header
                    // hide it.
                    mainFragment.showMainUploadMenu();
                    break;
                case R.id.fl_pop:
                    // Replaces any file fragment with one opened on the external disk: by path
                    // when the disk lookup filled one in, otherwise by area and log code, else
                    // the disk chooser.
                    // curFragment then equals fileFragment, so a later tap on the doc tab returns
                    // early and keeps this view.
                    if (null!=externalDeviceDiskBean) {

                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        if (curFragment != null) {
                            transaction.hide(curFragment);
                        }

                        String  diskPath=externalDeviceDiskBean.getDisk_path();

                        if (fileFragment != null) {
                            transaction.remove(fileFragment);
                        }

                        if (!TextUtils.isEmpty(diskPath))
                        {
                            fileFragment = HSFileItemsFragment.enterDisk(externalDeviceDiskBean, HSFileItemsFragment.Mode.DEFAULT);

                        } else if (null!=externalDeviceBean)
                        {
                            fileFragment = HSFileItemsFragment.enterAreaAndPullDisk(HSApplication.getInstance().getDiskList(), externalDeviceBean.getLogCode());
                        } else
                        {
                            fileFragment = HSFileItemsFragment.chooseDisk(HSApplication.getInstance().getDiskList());
                        }


                        transaction.add(R.id.id_container, fileFragment);
                        curFragment = fileFragment;

                        transaction.commit();



                        index.setSelected(false);
                        stopLottieAnimate(indexAnimate);
                        mine.setSelected(false);
                        stopLottieAnimate(mineAnimate);
                        doc.setSelected(true);
                        curId = docAnimate.getId();
                        docAnimate.playAnimation();


                        mainFragment.hideMainUploadMenu();
                    }
                    break;
                case R.id.doc:  //文档
                    // Returns without changes when the file fragment is already on screen,
                    // including after a bubble tap put it there.
                    if (curFragment != null && curFragment == fileFragment) {
                        return;
                    }

                    UmAppUtil.onNavClick("navigation_doc");
                    switchTabSelection(1);
                    index.setSelected(false);
                    stopLottieAnimate(indexAnimate);
                    mine.setSelected(false);
                    stopLottieAnimate(mineAnimate);
                    doc.setSelected(true);
                    curId = docAnimate.getId();
                    docAnimate.playAnimation();


                    mainFragment.hideMainUploadMenu();
                    break;
                case R.id.mine: //我的
                    if (curFragment != null && curFragment == mineFragment) {
                        return;
                    }

                    UmAppUtil.onNavClick("navigation_mine");
                    switchTabSelection(2);
                    index.setSelected(false);
                    stopLottieAnimate(indexAnimate);
                    doc.setSelected(false);
                    stopLottieAnimate(docAnimate);
                    mine.setSelected(true);
                    curId = mineAnimate.getId();
                    mineAnimate.playAnimation();

                    mainFragment.hideMainUploadMenu();
                    break;
            }
        }
    };

    /**
     * A non-zero frame means the animation has advanced, so it is stopped and rewound at once. At
     * frame 0 it may have been started this same tick, so after 10 ms it is rewound unless it has
     * become the current tab animation in the meantime.
     */
    private void stopLottieAnimate(final LottieAnimationView view) {
        if (view.getFrame() != 0) {
            view.cancelAnimation();
            view.setFrame(0);
        } else {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (view.getId() != curId) {
                        view.cancelAnimation();
                        view.setFrame(0);
                    }
                }
            }, 10L);
        }
    }

    /**
     * Holds the view id of the tab animation last started by a tap, or zero before any tap.
     */
    private int curId;

    /**
     * Hides whatever is on screen, then shows or lazily adds the fragment for tab 0 (home), 1
     * (files) or 2 (device), and commits with state loss allowed, so the call still works after
     * state has been saved.
     */
    private void switchTabSelection(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (curFragment != null) {
            transaction.hide(curFragment);
        }

        switch (index) {
            case 0:
                // A live shortcut view takes the home tab's place. Choosing home while it is
                // already shown returns to the home fragment through shortcutBackToMain.
                if (shortcutFragment != null) {
                    if (curFragment == shortcutFragment) {
                        shortcutBackToMain();
                    } else {
                        transaction.show(shortcutFragment);
                        curFragment = shortcutFragment;
                    }
                } else if (mainFragment == null) {
                    mainFragment = new MainFragment(this, this);
                    // Only the first home fragment goes on the back stack. The other tabs are
                    // added without it.
                    transaction.add(R.id.id_container, mainFragment).addToBackStack(null);
                    curFragment = mainFragment;

                    indexAnimate.playAnimation();
                } else {
                    transaction.show(mainFragment);
                    curFragment = mainFragment;
                }
                break;
            case 1:
                if (fileFragment == null) {
                    // The first visit to the file tab opens the disk chooser. Later visits show
                    // the same fragment again, keeping whatever disk or folder it was left on.
                    fileFragment = HSFileItemsFragment.chooseDisk(HSApplication.getInstance().getDiskList());
                    transaction.add(R.id.id_container, fileFragment);
                    curFragment = fileFragment;
                } else {
                    transaction.show(fileFragment);
                    curFragment = fileFragment;
                }
                break;
            case 2:
                if (mineFragment == null) {
                    mineFragment = new MyDeviceFragment();
                    transaction.add(R.id.id_container, mineFragment);
                } else {
                    transaction.show(mineFragment);
                    // Refreshes a device fragment that is shown again, since it may be stale after
                    // being hidden.
                    mineFragment.refreshDataAndView();
                }
                // Set after the if, so both the add and the show branches make the device fragment
                // current.
                curFragment = mineFragment;
                break;

        }

        transaction.commitAllowingStateLoss();
    }

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime = 0;

    @Override
    @TargetApi(21)
    public void onBackPressed() {
        // The visible fragment handles back first and returns true when it consumed the press, for
        // example by leaving a folder.
        if (!((IBackPress) curFragment).onBackPress()) {
            if (curFragment == shortcutFragment) {
                shortcutBackToMain();
            } else if (System.currentTimeMillis() - mExitTime > 2000) {
                MobclickAgent.onEvent(HSApplication.mContext, "safe_withdrawing");
                Toast.makeText(MainActivitySecondVer.this, getString(R.string.exit_app_tip), Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                // Before the process is killed, this stops audio playback and album backup,
                // cancels every scheduled job, releases the device connection and ends traffic
                // monitoring if stats may be read.
                stopPlayBackService();
                AlbumBackupIntentService.stopBackupService();

                if (HSApplication.getJobSchesuler() != null) {
                    JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    if (jobScheduler != null) {
                        jobScheduler.cancelAll();
                    }
                }
                ZenvivioConnect.getInstance().releaseConnect();
                if (HSTrafficManager.hasPermissionToReadNetworkStats(HSApplication.mContext)) {
                    HSTrafficManager.getInstance().trafficMonitorEnd(HSApplication.mContext);
                }

                finish();
                // Ends the whole process, not only this activity, so static state such as
                // mDeviceList and HSDeviceInfo is dropped.
                System.exit(0);
            }
        }
    }

    /**
     * Reverses setShortcutPath: the shortcut fragment is removed and the home fragment, which was
     * removed rather than hidden, is added back to the container.
     */
    public void shortcutBackToMain() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(shortcutFragment);
        shortcutFragment = null;
        curFragment = mainFragment;
        transaction.add(R.id.id_container, curFragment);
        transaction.commit();
    }

    /**
     * Stops the audio service through its intent, then, if the static handle is still set, also
     * calls stopSelf on it and clears the handle.
     */
    private void stopPlayBackService() {
        if (HSApplication.getmService() != null) {
            Intent intent = new Intent(this, HSAudioPlayerService.class);
            stopService(intent);
        }
        if (HSApplication.getmService() != null) {
            HSApplication.getmService().stopSelf();
            HSApplication.setmService(null);
        }
    }

    /**
     * True while the pull-down header is open. showHeader and hideHeader keep it in step with the
     * bottom bar's visibility.
     */
    public boolean isHeaderShowing = false;
    @Override
    public void showHeader() {
        // The bottom bar, its shadow and the upload menu are all hidden while the header covers
        // the screen.
        isHeaderShowing = true;
        statusBar.setVisibility(View.GONE);
        shadow.setVisibility(View.GONE);
        mainFragment.hideMainUploadMenu();
    }

    @Override
    public void hideHeader() {
        statusBar.setVisibility(View.VISIBLE);
        shadow.setVisibility(View.VISIBLE);
        mainFragment.showMainUploadMenu();
        isHeaderShowing = false;
    }

    /**
     * Toggles only the bottom bar and shadow. Unlike the header callbacks, these leave the upload
     * menu and isHeaderShowing alone.
     */
    public void showBottom() {
        statusBar.setVisibility(View.VISIBLE);
        shadow.setVisibility(View.VISIBLE);
    }

    public void hideBottom() {
        statusBar.setVisibility(View.GONE);
        shadow.setVisibility(View.GONE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so that getIntent returns the new intent; otherwise the extra would
        // be read from the intent that first created the activity.
        setIntent(intent);

        boolean isExiAfter = getIntent().getBooleanExtra("isFromLogin", false);
        KLog.w("life","isExiAfter "+isExiAfter);
        // After returning from login, this drops the connect mode and saved gateway and starts
        // connecting to the device again from scratch.
        if (isExiAfter) {
            if (null != HSDeviceInfo.ADDING_DEVICE && !ToolUtils.isEmpty(HSDeviceInfo.ADDING_DEVICE.getSn())) {
                HSDeviceInfo.ADDING_DEVICE = new HSDeviceBean();
            }
            HSApplication.CONNECT_MODE = null;
            HSDeviceManager.getInstance().clearSaveGateway();
            XLog.d("ConnectDevice","回到首页");
            ConnectDevice.getInstance().startConnect();
        }
    }

    @Override
    public void setShortcutPath(String path) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The home fragment is removed, not hidden, and the shortcut fragment takes its place.
        // curFragment is then the shortcut fragment, so back or a home-tab tap returns through
        // shortcutBackToMain.
        shortcutFragment = HSFileItemsFragment.enterPath(path, HSFileItemsFragment.Mode.SHORTCUT);
        curFragment = shortcutFragment;
        transaction.remove(mainFragment);
        transaction.add(R.id.id_container, shortcutFragment);

        transaction.commit();
    }


    private void showExternalDeviceConnectedPopupWindow() {
        // The bubble only animates in while this activity is in the foreground and the bubble is
        // not already visible. startTimerTask still runs in every case, restarting the
        // three-second hide.
        if (ToolUtils.isForeground(this, MainActivitySecondVer.class.getName())) {
            if (null != flPop && flPop.getVisibility() != View.VISIBLE) {
                flPop.setVisibility(View.VISIBLE);
                // Grows from nothing to full size around the bubble's horizontal centre and bottom
                // edge over 300 ms.
                ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1);
                scaleAnimation.setDuration(300);
                scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                scaleAnimation.setAnimationListener(new AnimationListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        flPop.clearAnimation();
                    }
                });

                flPop.startAnimation(scaleAnimation);

                KLog.e("cym7","弹出外接设备气泡提示");
            }
        }
        startTimerTask();
    }

    private void hideExternalDeviceConnectedPopupWindow() {
        if (null != flPop && flPop.getVisibility() == View.VISIBLE) {
            // Shrinks toward the same bottom-centre point over 400 ms. Visibility becomes GONE
            // only when the animation ends, so the shrink can be seen.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1);
            scaleAnimation.setDuration(400);
            scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            scaleAnimation.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animation animation) {
                    flPop.clearAnimation();
                    flPop.setVisibility(View.GONE);
                }
            });

            flPop.startAnimation(scaleAnimation);
            KLog.e("cym7", "隐藏外接设备气泡提示");
        }
    }
    /**
     * Runs on the Timer's background thread, so the hide is posted to the UI thread, which owns
     * the views.
     */
    private class  CountTask extends TimerTask{

        @Override
        public void run() {

            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        hideExternalDeviceConnectedPopupWindow();
                    }
                });
            }catch (Exception e)
            {
                e.printStackTrace();

            }

        }

    };


    /**
     * Only log codes 2101, 2102 and 2103 are passed on. Each matching entry goes through
     * ExternalDevice in list order, and the time filter there drops older ones.
     */
    private void judgeExternalDeviceInserted(List<RecentNewsBean> newsBeanList) {
        for (int i = 0; i < newsBeanList.size(); i++) {
            switch (newsBeanList.get(i).getLogCode()) {
                case 2101:
                case 2102:
                case 2103:
                    ExternalDevice(newsBeanList.get(i));
                    break;
                default:
                    break;
            }
        }
    }

    public void ExternalDevice(RecentNewsBean newsBean) {

        // The last accepted log time is stored per device under the current SN plus a fixed
        // suffix, and defaults to 0 when nothing is stored.
        Long mExternalDeviceInsertedTime=(Long) SharedPreferencesUtil.getH100Param(this,HSDeviceInfo.CURRENT_SN+"ExternalDeviceInserted", 0L);

        // An event must be newer than the stored time and newer than the event already held. For
        // example, with a stored time of 1000 and a held event at 1200, an event at 1200 returns
        // here, while one at 1300 is accepted and 1300 is stored.
        if (Long.valueOf(newsBean.getLogTime())>mExternalDeviceInsertedTime) {
            if (null!=externalDeviceBean&&
                    Long.valueOf(externalDeviceBean.getLogTime())>=Long.valueOf(newsBean.getLogTime())) {
                return;
            }

            externalDeviceBean=newsBean;

            KLog.e("cym7",externalDeviceBean.toString());
            String prompt = "";
            switch (externalDeviceBean.getLogCode())
            {
                case 2101:
                    // The prompt's format placeholder is filled with empty text, and a code
                    // outside the three cases leaves the prompt empty.
                    prompt=String.format(getString(R.string.inserted_code_2101),"");
                    break;
                case 2102:
                    prompt=String.format(getString(R.string.inserted_code_2102),"");
                    break;
                case 2103:
                    prompt=String.format(getString(R.string.inserted_code_2103),"");
                    break;
                default:
                    break;
            }

            tvPop.setText(prompt);

         try {
             if (null!=externalDeviceBean)
             {
                 // Saves the accepted log time, so the same event is filtered out when it arrives
                 // again from the gateway request or the EventBus.
                 SharedPreferencesUtil.setH100Param(MainActivitySecondVer.this,HSDeviceInfo.CURRENT_SN+"ExternalDeviceInserted",Long.valueOf(externalDeviceBean.getLogTime()));
                 KLog.e("cym7",Long.valueOf(externalDeviceBean.getLogTime()));

             }

         }catch (Exception e)
         {
             KLog.e("cym7",e.toString());
         }


            // Looks for the disk whose path equals the event's attr name. If no disk matches,
            // externalDeviceDiskBean is left empty, with no path. On failure the attr name is used as
            // the path, so the popup can still open it through enterDisk. The popup is shown
            // either way.
            RequestApi.getInstance().getDiskList(new RequestApi.DiskStatusCallback() {
                @Override
                public void onSuccess(int reqId, HSH100DiskList hsh100DiskList) {
                    KLog.e("getDiskList success");
                    // Reset before the search, so a disk matched for an earlier event is not
                    // reused when this event's attr name matches no path.
                    externalDeviceDiskBean = new HSH100DiskList.DiskListBean();
                    for (int i = 0; i < hsh100DiskList.getDisk_list().size(); i++) {
                        if (null!=externalDeviceBean&&hsh100DiskList.getDisk_list().get(i).getDisk_path().equals(externalDeviceBean.getAttrName())) {
                            externalDeviceDiskBean = hsh100DiskList.getDisk_list().get(i);
                            break;
                        }
                    }
                    // The bubble is shown only after the lookup returns, so a tap on it sees the
                    // final externalDeviceDiskBean.
                    showExternalDeviceConnectedPopupWindow();

                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    KLog.e(errorCode + " " + errorMsg);
                    if (null!=externalDeviceBean) {

                        externalDeviceDiskBean.setDisk_path(externalDeviceBean.getAttrName());
                    }
                    showExternalDeviceConnectedPopupWindow();

                }
            });

        }
    }

    private void checkCacheSize() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Clears the cache policy records and the cache folder contents once the folder
                // size reported by getFolderSize reaches this threshold. Smaller caches are left
                // alone.
                long cacheSize = FileUtil.getFolderSize(new File(FileConstants.CACHE_PATH));
                KLog.e("checkCacheSize", "已使用缓存大小: " + cacheSize);
                if (cacheSize >= 1843200000L) {
                    HSCachePolicyDao.getInstance().deleteAll();
                    ToolUtils.deleteFolderFile(FileConstants.CACHE_PATH, false);
                }
            }
        }.start();
    }
    /**
     * A cancelled Timer cannot schedule again, so each call cancels the previous timer and task
     * and creates new ones. This leaves one pending hide, 3000 ms after the latest call.
     */
    private void startTimerTask() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mCountTask != null) {
            mCountTask.cancel();
        }
        mTimer = new Timer();
        mCountTask = new CountTask();
        mTimer.schedule(mCountTask, CLICK_MESSAGE_SHOWING_LENGTH);
    }

    /**
     * Called from onDestroy so that no hide is posted to a destroyed activity.
     */
    private void stopTimerTask() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mCountTask != null) {
            mCountTask.cancel();
        }
    }

    @Override
    public void getExternalDeviceInfo() {
        // Dropping the held event removes the newer-than-current check, so only the stored
        // per-device time filters the fresh request's results.
        externalDeviceBean=null;
        doExternalDeviceInfoRequest();
    }

    /**
     * Delivered on the main thread with priority 100. A single pushed message is wrapped in a list
     * so it takes the same path as the polled log list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    public void receiveLatestNewsMessage(LatestNewsMessage message) {
        List<RecentNewsBean> newsListBean = new ArrayList<>();
        newsListBean.add(new RecentNewsBean(message));
        judgeExternalDeviceInserted(newsListBean);
    }

    private void doExternalDeviceInfoRequest() {
        // Without a token, or without a saved HTTP gateway, no request is sent.
        if (ToolUtils.isEmpty(ToolUtils.getH100Token())) {
            return;
        }
        final String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        // Asks the gateway's config endpoint for its USB log. The JSON reply is parsed with Gson
        // into RecentNewsListBean, and parse or handling errors are caught and printed.
        params.put("action", "get_usb_log");
        JsonResponseHandler jsonResponseHandler = new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                String json = response.toString();
                try {
                    Gson gson = new Gson();
                    RecentNewsListBean recentNewsListBean = gson.fromJson(json, RecentNewsListBean.class);
                    List<RecentNewsBean> newsListBean = recentNewsListBean.getLogList();
                    judgeExternalDeviceInserted(newsListBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                KLog.e(code + " " + msg);
            }
        };
        if (null != url && url.length() > 0) {
            HSH100OKHttp.getInstance().get(url + "/rest/1.1/config", params, jsonResponseHandler);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if (null != HSDeviceInfo.ADDING_DEVICE && !ToolUtils.isEmpty(HSDeviceInfo.ADDING_DEVICE.getSn())) {
            HSDeviceInfo.ADDING_DEVICE = new HSDeviceBean();
        }
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Hides the bubble at once without animation. A pending timer may still fire, but the hide
        // then finds the bubble not visible and does nothing.
        if (null != flPop) {
            flPop.clearAnimation();
            flPop.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        try {
            // Only the first requested permission decides which flow this result belongs to. If
            // every result is granted, the scanner opens; the first denial writes an error record,
            // uploads it and returns.
            if (permissions.length > 0 && "android.permission.CAMERA".equals(permissions[0]) && grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        HSActLoginBean hsActLoginBean = new HSActLoginBean();
                        hsActLoginBean.setModuleName("login");
                        hsActLoginBean.setClassName("MainActivitySecondVer");
                        hsActLoginBean.setLine(815);
                        hsActLoginBean.setErrorName("未取得相机权限");
                        hsActLoginBean.setErrorMsg("未取得相机权限");
                        hsActLoginBean.setErrorCode(1001);
                        FileUtil.writeActLoginErr2File(hsActLoginBean);
                        ToolUtils.upLoadActLoginFile();
                        return;
                    }
                }
                Intent intent = new Intent(MainActivitySecondVer.this, INCaptureActivity.class);
                startActivity(intent);
            }
            // The same all-granted check applies to contacts: success opens contact backup, and
            // any denial returns quietly.
            if (permissions.length > 0 && "android.permission.READ_CONTACTS".equals(permissions[0]) && grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                Intent intent = new Intent(MainActivitySecondVer.this, ContactBackupActivity.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if(netChangeReceiver!=null){
            unregisterReceiver(netChangeReceiver);
        }
        // Cancels the bubble timer so no hide is queued after the activity is gone.
        stopTimerTask();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only when the file or shortcut view is on screen. The home and
        // device fragments do not receive them here.
        if (curFragment != null && curFragment instanceof HSFileItemsFragment) {
            curFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

}
