/*
 * Runs a full-screen audio player that shows and controls playback owned by HSAudioPlayerService.
 * onCreate reads the intent, builds the views, copies the shared file list and registers phone,
 * screen, storage and EventBus listeners. It then shows a no-network or mobile-data warning, or
 * starts and binds the service. Once bound, it registers itself for player events, restores the
 * saved repeat mode and polls the service every 50 ms to update the seek bar. Device and network
 * status arrive as EventBus strings that set isH100Online, h100DeviceState, isNeedReload and
 * playingTime, and later resumes read these flags to replay from the saved position.
 */
package com.selnelia.histor.ui.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.dlna.ui.HSCastScreenListActivity;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.HSLoginV3Activity;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.ui.receivers.HSPhoneStateListener;
import com.selnelia.histor.ui.receivers.HSSDCardChangeReceiver;
import com.selnelia.histor.ui.receivers.HSScreenStateListener;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.utils.AudioUtils;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.HSWIFIUtil;
import com.selnelia.histor.utils.HdmiCastUtil;
import com.selnelia.histor.utils.HikistorSharedPreference;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the service's EventCallback, so onEvent receives player events once
 * onServiceConnected has called addCallback.
 */
public class HSIJKAudioPlayerActivity extends HSCastScreenListActivity implements HSAudioPlayerService.EventCallback {
    /**
     * True while the loading overlay is shown; loadStart sets it and loadFinish clears it, and
     * several paths check it before calling loadFinish.
     */
    private boolean load = false;
    private AnimationDrawable animation;
    private RelativeLayout mLoadLayout;
    private ImageView mLoadImg;
    private ImageView mPlayPause;
    private TextView mPlayTime;
    private TextView mLength;
    private SeekBar mTimeline;
    /**
     * True while the user drags the seek bar, so the polling runnable does not overwrite the thumb
     * position mid-drag.
     */
    private boolean bTrackTouched = false;
    private boolean isSeekComplete = true;
    private RelativeLayout rlWarningLayout;
    private TextView tvWarningText;
    private TextView tvGoOn;
    private RelativeLayout rlNoNetworkLayout;
    private TextView tvCheckNetwork;
    private TextView tvRetry;
    private HSPhoneStateListener mPhoneStateListener;
    private HSScreenStateListener mScreenStateListener;
    private RelativeLayout rlBack;
    /**
     * Holds a string resource id from the "device" extra, compared with R.string.udisk,
     * R.string.h100 and R.string.device_h90.
     */
    private int device;
    /**
     * Set in onError and cleared in onPrepared; it decides whether the offline toast on play/pause
     * and the network-changing toast and seek-bar lock are shown.
     */
    private boolean hasErrored;
    private static final int H100_NORMAL = 0;
    private static final int H100_OFFLINE = 1;
    private static final int H100_CHANGING_NETWORK = 2;
    /**
     * Moves to OFFLINE in h100Offline, to CHANGING_NETWORK on "changenetwork", and back to NORMAL
     * on "h100_online" or "changesuccess".
     */
    private int h100DeviceState = H100_NORMAL;
    /**
     * Message code used to put off offline handling by 2000 ms after "no_network_connect"; any
     * other EventBus string cancels it.
     */
    private static final int NO_NETWORK = 2000;
    private HSSDCardChangeReceiver mHssdCardChangeReceiver;
    private boolean isReceiverRegistered;
    /**
     * Starts true in onCreate, becomes false in h100Offline and true again when an online or
     * change-success event arrives.
     */
    private boolean isH100Online = false;
    /**
     * Holds the result of bindService; it keeps connectService from binding twice and decides
     * whether unbindService is called.
     */
    private boolean isServiceConnected = false;
    /**
     * Set when the device goes offline or the network changes. onPlayPauseClick then replays from
     * playingTime, and goOnPlay keeps a user-paused track paused.
     */
    private boolean isNeedReload = false;
    /**
     * Last known playback position in the service's getTime units, saved before interruptions and
     * reused by playWithTime; completion resets it to 0.
     */
    private long playingTime = 0L;
    private boolean isTransferList = false;
    /**
     * Handles only NO_NETWORK, so the offline state is applied only if the 2000 ms delay passes
     * with no other status event.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NO_NETWORK:
                    h100Offline();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * True once the relogin dialog has been shown; handleTokenInvalid shows nothing while it is
     * set, and onResume uses it to retry playback after login.
     */
    private boolean isTokenInvalid;
    private TextView mArtist;
    private TextView mTitle;
    private ImageView mRepeat;
    /**
     * Error code that onError handles by retrying or asking for a relogin instead of only showing
     * a toast.
     */
    private static final int MEDIA_ERROR_IJK_PLAYER = -10000;

    private HSAudioPlayerService mService;
    private Intent serviceIntent;
    private ImageView ivCast;
    private View lineCast;
    /**
     * The base class's cast-screen init() runs lazily on the first cast click, and onDestroy calls
     * destroy() only when this is set.
     */
    private boolean isInitCastScreen = false;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {

            // getService can return null; in that case none of the setup below runs and mService
            // stays null.
            mService = HSAudioPlayerService.getService(binder);
            if (mService == null) {
                KLog.e("wzy6", "AudioService Connected failed");
                return;
            } else {
                KLog.e("wzy6", "AudioService Connected");
                mService.addCallback(HSIJKAudioPlayerActivity.this);
                // The instance is also stored in HSApplication so a later launch from the window
                // player, and showWarning, can reuse it.
                HSApplication.setmService(mService);
            }
            if (mService != null) {
                // A fresh launch starts the item at position. When reopened from the window player
                // the service is already playing, so only the UI attaches.
                if (!fromWindowPlayer) {
                    mService.firstPlay(position);
                } else {
                    KLog.e("wzy6", "onConnected: fromWindowPlayer");
                }
                // Starts the 50 ms progress polling; the runnable reschedules itself.
                handler.postDelayed(runnable, 50);
                mTimeline.setOnSeekBarChangeListener(mTimelineListener);
                // The repeat mode is stored under "AudioRepeatType": 0, 1 and 2 select the cycle,
                // single-cycle and random icons, and any other value falls back to 0.
                int type = (int) HikistorSharedPreference.getParam(HSIJKAudioPlayerActivity.this, "AudioRepeatType", 0);
                switch (type) {
                    case 0:
                        mRepeat.setImageResource(R.mipmap.m_cycle);
                        mService.setRepeatType(0);
                        break;
                    case 1:
                        mRepeat.setImageResource(R.mipmap.m_single_cycle);
                        mService.setRepeatType(1);
                        break;
                    case 2:
                        mRepeat.setImageResource(R.mipmap.m_random);
                        mService.setRepeatType(2);
                        break;
                    default:
                        mRepeat.setImageResource(R.mipmap.m_cycle);
                        mService.setRepeatType(0);
                        break;
                }
                // Syncs the button with the service's real state, because firstPlay may still be
                // preparing.
                if (mService.isPlaying()) {
                    mPlayPause.setImageResource(R.mipmap.m_pause);
                } else {
                    mPlayPause.setImageResource(R.mipmap.m_play);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            KLog.e("wzy6", "AudioService Disconnected");
            mService = null;
            HSApplication.setmService(null);
        }
    };

    /**
     * Handles every button in the layout; each click ends with refreshInfo, so the UI is resynced
     * even when an action is refused.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Resolved once per click. It is null when there is no current media, and isH100Audio
            // then reports false.
            String filePath = getAudioPath();
            switch (v.getId()) {
                // Back unbinds without stopping the service, so audio keeps playing after finish()
                // for the window player.
                case R.id.back:
                    playInWindowPlayer();
                    finish();
                    break;
                case R.id.cast:
                    if (!isInitCastScreen) {
                        init();
                        isInitCastScreen = true;
                    }
                    // Casting needs Wi-Fi. Without it only the open-Wi-Fi dialog is shown.
                    if (!new HSWIFIUtil(HSIJKAudioPlayerActivity.this).isConnectWifi()) {
                        HdmiCastUtil.showOpenWifiDialog(HSIJKAudioPlayerActivity.this);
                        break;
                    }
                    // Nothing to cast until the service is bound (e.g. the mobile-data warning waits).
                    if (mService == null) {
                        break;
                    }
                    // The bundle carries position, length, play state, origin and list index to
                    // the cast device list. Local playback is then paused and its time kept in
                    // playingTime for a later resume.
                    Bundle bundle = new Bundle();
                    bundle.putInt("progress", (int) mService.getTime());
                    bundle.putInt("totaltime", (int) HSApplication.getmService().getLength());
                    bundle.putBoolean("isPlaying", mService.isPlaying());
                    bundle.putBoolean("fromWindowPlayer", fromWindowPlayer);
                    bundle.putInt("position", position);
                    showCastScreenDevices(HSIJKAudioPlayerActivity.this, "audio", bundle, null);
                    mService.setPause(true);
                    playingTime = mService.getTime();
                    break;
                // Unlike back, close stops polling, unbinds and stops the service and clears the
                // global reference, so playback ends.
                case R.id.close:
                    handler.removeCallbacks(runnable);
                    if (HSApplication.getmService() != null) {
                        disconnectService();
                        HSApplication.setmService(null);
                    }
                    finish();
                    break;
                case R.id.go_on:
                    // The consent flag is app-wide, so later mobile-network checks in this and
                    // future launches skip the warning.
                    HSApplication.useMobile = true;
                    goOnPlay();
                    break;
                case R.id.retry:
                    // Acts only when a network is up: on Wi-Fi or for a non-H100 path it binds,
                    // otherwise it shows the mobile-data warning; with no network the no-network
                    // layout stays.
                    if (isNetworkAvailable()) {
                        if (isWifiNetwork() || !isH100Audio(filePath)) {
                            loadStart();
                            connectService();
                        } else {
                            showWarning();
                        }
                    }
                    break;
                case R.id.play_pause:
                    // For H100 paths a control acts only when online and in the NORMAL or an
                    // unknown state. OFFLINE and CHANGING_NETWORK show a toast instead, and the
                    // OFFLINE toast appears only after an error.
                    if (isH100Audio(filePath)) {
                        if (isH100Online) {
                            switch (h100DeviceState) {
                                case H100_NORMAL:
                                    onPlayPauseClick();
                                    break;
                                case H100_OFFLINE:
                                    if (hasErrored) {
                                        ToastUtil.showShortToast(getString(R.string.device_fff_line));
                                    }
                                    break;
                                case H100_CHANGING_NETWORK:
                                    ToastUtil.showShortToast(getString(R.string.network_changing));
                                    break;
                                default:
                                    onPlayPauseClick();
                                    break;
                            }
                        } else {
                            ToastUtil.showShortToast(getString(R.string.device_fff_line));
                        }
                    } else {
                        onPlayPauseClick();
                    }
                    break;
                case R.id.previous:
                    if (isH100Audio(filePath)) {
                        if (isH100Online) {
                            switch (h100DeviceState) {
                                case H100_NORMAL:
                                    onPreviousClick(v);
                                    refreshInfo();
                                    break;
                                case H100_OFFLINE:
                                    ToastUtil.showShortToast(getString(R.string.device_fff_line));
                                    break;
                                case H100_CHANGING_NETWORK:
                                    ToastUtil.showShortToast(getString(R.string.network_changing));
                                    break;
                                default:
                                    onPreviousClick(v);
                                    refreshInfo();
                                    break;
                            }
                        } else {
                            ToastUtil.showShortToast(getString(R.string.device_fff_line));
                        }
                    } else {
                        onPreviousClick(v);
                        refreshInfo();
                    }
                    break;
                case R.id.next:
                    if (isH100Audio(filePath)) {
                        if (isH100Online) {
                            switch (h100DeviceState) {
                                case H100_NORMAL:
                                    onNextClick(v);
                                    refreshInfo();
                                    break;
                                case H100_OFFLINE:
                                    ToastUtil.showShortToast(getString(R.string.device_fff_line));
                                    break;
                                case H100_CHANGING_NETWORK:
                                    ToastUtil.showShortToast(getString(R.string.network_changing));
                                    break;
                                default:
                                    onNextClick(v);
                                    refreshInfo();
                                    break;
                            }
                        } else {
                            ToastUtil.showShortToast(getString(R.string.device_fff_line));
                        }
                    } else {
                        onNextClick(v);
                        refreshInfo();
                    }
                    break;
                case R.id.repeat:
                    onRepeatClick();
                    break;
                default:
                    break;
            }
            refreshInfo();
        }
    };
    /**
     * Copy of the app-level list taken in loadData; position indexes into it.
     */
    private List<HSFileItem> fileItems = new ArrayList<>();
    int position;
    boolean fromWindowPlayer = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);
        // The HTTP gateway is read up front; an empty gateway combined with an inner-drive path
        // closes the activity further down.
        String originalSaveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        Intent intent = getIntent();
        fromWindowPlayer = intent.getBooleanExtra("fromWindowPlayer", false);
        // No window player and an empty shared list mean there is nothing to play, so the activity
        // closes before any setup.
        if (!fromWindowPlayer && HSApplication.getInstance().getFileItemList().size() == 0) {
            KLog.e("wzy6", "data error ---> double click");
            finish();
            return;
        }
        // Read before initView because initView uses it to decide whether the cast button is
        // shown.
        device = intent.getIntExtra("device", 0);
        initView();
        loadData();
        mPhoneStateListener = new HSPhoneStateListener(this);
        // Ringing, off-hook and outgoing calls pause playback. Going idle resumes only when the
        // user had not paused (getPause false).
        mPhoneStateListener.register(new HSPhoneStateListener.CallStateListener() {
            @Override
            public void onCallOUT() {
                if (mService != null && mService.isPlaying()) {
                    mService.pause();
                }
                mPlayPause.setImageResource(R.mipmap.m_play);
            }

            @Override
            public void onCallIDLE() {
                if (mService != null && !mService.getPause()) {
                    if (mService != null && !mService.isPlaying()) {
                        mService.play();
                    }
                    mPlayPause.setImageResource(R.mipmap.m_pause);
                } else {
                    if (mService != null && mService.isPlaying()) {
                        mService.pause();
                    }
                    mPlayPause.setImageResource(R.mipmap.m_play);
                }

            }

            @Override
            public void onCallOFFHOOK() {
                if (mService != null && mService.isPlaying()) {
                    mService.pause();
                }
                mPlayPause.setImageResource(R.mipmap.m_play);

            }

            @Override
            public void onCallRING() {
                if (mService != null && mService.isPlaying()) {
                    mService.pause();
                }
                mPlayPause.setImageResource(R.mipmap.m_play);
            }
        });
        mScreenStateListener = new HSScreenStateListener(this);
        mScreenStateListener.register(new HSScreenStateListener.ScreenStateListener() {
            @Override
            public void onScreenOn() {
            }

            @Override
            public void onScreenOff() {
            }

            @Override
            public void onUserPresent() {
            }
        });
        registerReceiver();
        serviceIntent = new Intent(this, HSAudioPlayerService.class);
        EventBus.getDefault().register(this);
        // Assumes the device is online until an EventBus event says otherwise.
        isH100Online = true;
        String filePath = getAudioPath();
        if (isHInnerVideo(filePath) && ToolUtils.isEmpty(originalSaveGateWay)) {
            KLog.e("wzy6", "originalSaveGateWay is empty");
            finish();
            return;
        }


        // With no network and an H100 path, shows the no-network layout, pauses any existing
        // global service and returns before binding; retry or onResume can connect later.
        if (!isNetworkAvailable() && isH100Audio(filePath)) {
            showNoNetwork();
            if (HSApplication.getmService() != null) {
                mService = HSApplication.getmService();
                HSApplication.getmService().pause();
            }
            return;
        }
        // On a non-Wi-Fi network without mobile consent, shows the warning; otherwise starts and
        // binds the service.
        if (!isWifiNetwork() && isH100Audio(filePath) && !HSApplication.useMobile) {
            showWarning();
        } else {
            connectService();
        }
        List<String> filePaths = new ArrayList<>();
        for (int i = 0; i < fileItems.size(); i++) {
            String path = fileItems.get(i).getFilePath();
            // Keeps the text after "path=". For ".../f?id=1&path=/m/a.mp3" this gives "/m/a.mp3";
            // if the marker is missing, indexOf returns -1 and the substring starts at index 4.
            filePaths.add(path.substring(path.indexOf("path=") + 5, path.length()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // && binds tighter than ||, so this reads: the activity flag is set, or a bound service
        // reports an invalid token.
        if (this.isTokenInvalid || mService != null && mService.isTokenInvalid()) {
            // The flag is cleared first because handleTokenInvalid does nothing while it is true,
            // so the dialog would otherwise never reappear.
            if (isH100Audio(getAudioPath()) && !AudioUtils.isTokenValid()) {
                isTokenInvalid = false;
                handleTokenInvalid();
                return;
            } else {
                if (mService != null) {
                    // Resumes from the saved position when one exists, otherwise calls the
                    // no-argument replay.
                    if (this.playingTime > 0L) {
                        this.mService.playWithTime(this.playingTime);
                    } else {
                        this.mService.playWithTime();
                    }
                }
                this.isTokenInvalid = false;
                // Resumes the heartbeat service if it was suspended.
                if (HSApplication.getheartbeatService() != null && HSApplication.getheartbeatService().suspendFlag) {
                    HSApplication.getheartbeatService().resume();
                }
            }
        }
        // Not bound yet, so the same network decision as in onCreate applies.
        if (mService == null) {
            String filePath = getAudioPath();
            if (!isNetworkAvailable() && isH100Audio(filePath)) {
                showNoNetwork();
            } else if (!isWifiNetwork() && isH100Audio(filePath) && !HSApplication.useMobile) {
                showWarning();
            } else {
                connectService();
            }
        } else {
            // Bound but not playing, so returning to the foreground restarts playback from
            // playingTime.
            if (!mService.isPlaying()) {
                if (this.playingTime > 0L) {
                    this.mService.playWithTime(this.playingTime);
                } else {
                    this.mService.playWithTime();
                }
            }
            int type = (int) HikistorSharedPreference.getParam(HSIJKAudioPlayerActivity.this, "AudioRepeatType", 0);
            switch (type) {
                case 0:
                    mRepeat.setImageResource(R.mipmap.m_cycle);
                    mService.setRepeatType(0);
                    break;
                case 1:
                    mRepeat.setImageResource(R.mipmap.m_single_cycle);
                    mService.setRepeatType(1);
                    break;
                case 2:
                    mRepeat.setImageResource(R.mipmap.m_random);
                    mService.setRepeatType(2);
                    break;
                default:
                    mRepeat.setImageResource(R.mipmap.m_cycle);
                    mService.setRepeatType(0);
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * From the window player the path comes from the global service's current media, otherwise
     * from fileItems[position]. Any exception, such as a null service or a bad index, yields null.
     */
    private String getAudioPath() {
        String filePath = null;
        try {
            if (fromWindowPlayer) {
                filePath = HSApplication.getmService().getCurrentMedia().getFilePath();
            } else {
                filePath = fileItems.get(position).getFilePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    private void registerReceiver() {
        isReceiverRegistered = true;
        // When storage reports unavailable and this launch came from the U-disk list, the service
        // is stopped and the player closes.
        mHssdCardChangeReceiver = new HSSDCardChangeReceiver() {
            @Override
            public void changeNetStatus(boolean isAvailable) {
                if (!isAvailable && device == R.string.udisk) {
                    disconnectService();
                    finish();
                }
            }
        };
        HSApplication.getInstance().registerReceiver(this, mHssdCardChangeReceiver);
    }


    /**
     * Receives EventBus status strings on the main thread, but acts on them only when the current
     * path counts as H100.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(String result) {
        if (!result.equals("no_network_connect")) {
            // remove no network msg
            mHandler.removeMessages(NO_NETWORK);
        }
        String filePath = getAudioPath();
        if (isH100Audio(filePath)) {
            switch (result) {
                case "h100_offline":
                    h100Offline();
                    break;
                case "ZENVIVIO_RECONNECT_SUCCESS":
                    // Keeps the current position, then replays from it only when a gateway is
                    // saved.
                    if (mService != null && mService.getTime() > 0) {
                        playingTime = mService.getTime();
                    }
                    String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                    if (mService != null && !ToolUtils.isEmpty(saveGateway)) {
                        mService.playWithTime(playingTime);
                    }
                    break;
                case "changenetwork":
                    KLog.e("wzy6", "CHANGE_NETWEORK");
                    h100DeviceState = H100_CHANGING_NETWORK;
                    // The seek bar lock and toast apply only after an error has occurred.
                    if (hasErrored) {
                        mTimeline.setEnabled(false);
                        ToastUtil.showShortToast(getString(R.string.network_changing));
                    }
                    if (mService != null) {
                        if (mService.getTime() > 0) {
                            playingTime = mService.getTime();
                        }
                    }
                    isNeedReload = true;
                    break;
                case "h100_online":
                    KLog.e("wzy6", "ONLINE");
                    // falls through
                case "changesuccess":
                    KLog.e("wzy6", "CHANGE_NETWEORK_SUCCESS");
                    isH100Online = true;
                    h100DeviceState = H100_NORMAL;
                    mTimeline.setEnabled(true);
                    // After recovery, playback on a mobile network resumes only with consent;
                    // otherwise the warning is shown.
                    if (!isWifiNetwork()) {
                        if (HSApplication.useMobile) {
                            ToastUtil.showShortToast(getString(R.string.no_wifi_warning));
                            loadFinish();
                            goOnPlay();
                        } else {
                            showWarning();
                        }
                    } else {
                        loadFinish();
                        goOnPlay();
                    }
                    break;
                case "no_network_connect":
                    mHandler.sendEmptyMessageDelayed(NO_NETWORK, 2000);
                    break;
                // Saves the position and pauses before asking for a relogin.
                case "token_invalid":
                    if (mService != null && mService.getTime() > 0) {
                        playingTime = mService.getTime();
                    }
                    if (mService != null) {
                        mService.pause();
                    }
                    handleTokenInvalid();
                    break;
                default:
                    break;
            }
            refreshInfo();
        }
    }

    /**
     * Shows the relogin dialog at most once while isTokenInvalid is set. Relogin opens the login
     * screen with the current device as ADDING_DEVICE and leaves the flag set, so onResume retries
     * playback on return; cancel tears everything down as close does.
     */
    private void handleTokenInvalid() {
        KLog.e("wzy6", "token失效");

        if (!this.isTokenInvalid) {

            this.isTokenInvalid = true;
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage(R.string.confirm_relogin);
            builder.setPositiveButton(R.string.re_login, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(HSIJKAudioPlayerActivity.this, HSLoginV3Activity.class);
                    intent.putExtra("from", "expired");
                    intent.putExtra("type", HSLoginV3Activity.ShareState.INPUT_PASSWORD);
                    intent.putExtra("jumpToMain", false);
                    HSDeviceInfo.ADDING_DEVICE = HSDeviceInfo.getCurrentDevice();
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    handler.removeCallbacks(runnable);
                    if (HSApplication.getmService() != null) {
                        disconnectService();
                        HSApplication.setmService(null);
                    }
                    finish();
                }
            });
            builder.create().show();
        }

    }

    /**
     * Returns true only for an http URL whose decoded path after "&action=download&path=" starts
     * with "/drives/" but not "/drives/ssd". For example, "/drives/usb1/a.mp3" gives true and
     * "/drives/ssd/a.mp3" gives false.
     */
    private boolean isHInnerVideo(String path) {
        if (path != null) {
            boolean state = true;
            if (path.startsWith("http") && path.contains("&action=download&path=")) {
                String[] ss = path.split("&action=download&path=");
                try {
                    String filePath = URLDecoder.decode(ss[1], "UTF-8");
                    if (!filePath.startsWith("/drives/") || filePath.startsWith("/drives/ssd")) {
                        state = false;
                    }

                    return state;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Records the current position, hides the loader and marks a reload, so the next play resumes
     * from playingTime.
     */
    private void h100Offline() {

        KLog.e("wzy6", "H100_OFFLINE");
        isH100Online = false;
        if (mService != null && mService.getTime() > 0) {
            playingTime = mService.getTime();
        }
        if (load) {
            loadFinish();
        }
        isNeedReload = true;
        h100DeviceState = H100_OFFLINE;
    }

    private void showNoNetwork() {
        rlNoNetworkLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Adopts and pauses any global service, then replaces the loader and no-network layout with
     * the mobile-data warning.
     */
    private void showWarning() {
        if (HSApplication.getmService() != null) {
            mService = HSApplication.getmService();
            HSApplication.getmService().pause();
        }
        loadFinish();
        rlWarningLayout.setVisibility(View.VISIBLE);
        rlNoNetworkLayout.setVisibility(View.GONE);
    }


    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isAvailable());
    }

    /**
     * Any active non-mobile connection counts, not just Wi-Fi; no active network gives false.
     */
    private boolean isWifiNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.getType() != ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * If unbound, it binds and lets onServiceConnected start playback. If bound, a track the user
     * paused while a reload was pending stays paused; anything else replays from playingTime.
     */
    private void goOnPlay() {
        loadStart();
        if (!isServiceConnected) {
            connectService();
        } else {
            if (mService != null) {
                if (mService.getPause() && isNeedReload) {
                    loadFinish();
                    mPlayPause.setImageResource(R.mipmap.m_play);
                } else {
                    mPlayPause.setImageResource(R.mipmap.m_pause);
                    mService.playWithTime(playingTime);
                }
            }
        }
    }

    private void connectService() {
        if (!isServiceConnected) {
            // startService runs before the bind because the bind flags are 0, which would not
            // create the service, and it lets playback outlive the binding.
            startService(serviceIntent);
            isServiceConnected = bindService(serviceIntent, mServiceConnection, 0);
        }
    }

    /**
     * Does nothing when mService is null, so the service is stopped only through a known instance.
     */
    private void disconnectService() {
        if (mService != null) {
            mService.removeCallback(this);
            if (isServiceConnected) {
                isServiceConnected = false;
                unbindService(mServiceConnection);
            }
            stopService(serviceIntent);
        }
    }

    private void initView() {
        mPlayPause = (ImageView) findViewById(R.id.play_pause);
        ImageView mNext = (ImageView) findViewById(R.id.next);
        ImageView mPrevious = (ImageView) findViewById(R.id.previous);
        mRepeat = (ImageView) findViewById(R.id.repeat);
        mTitle = (TextView) findViewById(R.id.title);
        mArtist = (TextView) findViewById(R.id.artist);
        mPlayTime = (TextView) findViewById(R.id.time);
        mLength = (TextView) findViewById(R.id.length);
        mTimeline = (SeekBar) findViewById(R.id.timeline);
        ImageView mBack = (ImageView) findViewById(R.id.back);
        ImageView mClose = (ImageView) findViewById(R.id.close);
        mLoadLayout = (RelativeLayout) findViewById(R.id.load_layout);
        mLoadImg = (ImageView) findViewById(R.id.load_img);

        rlWarningLayout = (RelativeLayout) findViewById(R.id.warning_layout);
        tvWarningText = (TextView) findViewById(R.id.warning_text);
        tvGoOn = (TextView) findViewById(R.id.go_on);
        rlNoNetworkLayout = (RelativeLayout) findViewById(R.id.no_network_layout);
        tvCheckNetwork = (TextView) findViewById(R.id.check_network);
        tvRetry = (TextView) findViewById(R.id.retry);
        ivCast = (ImageView) findViewById(R.id.cast);
        lineCast = findViewById(R.id.line_cast);

        tvGoOn.setOnClickListener(onClickListener);
        tvRetry.setOnClickListener(onClickListener);
        mBack.setOnClickListener(onClickListener);
        mClose.setOnClickListener(onClickListener);
        mPlayPause.setOnClickListener(onClickListener);
        mNext.setOnClickListener(onClickListener);
        mPrevious.setOnClickListener(onClickListener);
        mRepeat.setOnClickListener(onClickListener);
        ivCast.setOnClickListener(onClickListener);
        // Parsed as (A && B) || isTransferList. The button is hidden when the device is neither
        // h100 nor h90 and the window-player H100 condition fails, or when isTransferList is set.
        if ((device != R.string.h100 && device != R.string.device_h90)
                && (!fromWindowPlayer || HSApplication.getmService() == null || !isH100Audio(HSApplication.getmService().getCurrentMedia().getFilePath()))
                || isTransferList) {
            ivCast.setVisibility(View.GONE);
            lineCast.setVisibility(View.GONE);
        } else {
            ivCast.setVisibility(View.VISIBLE);
            lineCast.setVisibility(View.VISIBLE);
        }

        // The loader is visible from the start; onPrepared or the error paths hide it. This also
        // creates the animation that loadFinish needs.
        loadStart();
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        if (rlBack != null) {
            rlBack.setPadding(0, ToolUtils.getStatusBarHeight(this), 0, 0);
        }
    }

    /**
     * Detaches from the service without stopping it, so playback continues elsewhere; onDestroy
     * also calls it.
     */
    private void playInWindowPlayer() {
        handler.removeCallbacks(runnable);
        if (mService != null) {
            mService.removeCallback(HSIJKAudioPlayerActivity.this);
        }
        if (isServiceConnected) {
            isServiceConnected = false;
            unbindService(mServiceConnection);
        }
    }

    /**
     * Cycles 0→1→2→0 and persists the result; with no bound service nothing changes.
     */
    private void onRepeatClick() {
        if (mService != null) {
            switch (mService.getRepeatType()) {
                case 0:
                    mService.setRepeatType(1);
                    mRepeat.setImageResource(R.mipmap.m_single_cycle);
                    break;
                case 1:
                    mService.setRepeatType(2);
                    mRepeat.setImageResource(R.mipmap.m_random);
                    break;
                case 2:
                    mService.setRepeatType(0);
                    mRepeat.setImageResource(R.mipmap.m_cycle);
                    break;
                default:
                    break;
            }
            HikistorSharedPreference.setParam(HSIJKAudioPlayerActivity.this, "AudioRepeatType", mService.getRepeatType());
        }
    }

    /**
     * Stores the service time under "position_in_song" and needs a bound service.
     */
    public void savePosition() {
        SharedPreferences sp = getSharedPreferences("surrentPosition", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("position_in_song", mService.getTime());
        editor.apply();

    }


    private void loadData() {
        Intent intent = getIntent();
        isTransferList = intent.getBooleanExtra("isTransferList", false);
        fromWindowPlayer = intent.getBooleanExtra("fromWindowPlayer", false);
        if (fromWindowPlayer) {
            KLog.e("wzy6", "loadData: fromWindowPlayer");
            if (HSApplication.getmService() != null) {
                mTitle.setText(HSApplication.getmService().getTitle());
                mArtist.setText(HSApplication.getmService().getArtist());
                // Converts the length to a string and back to Long, which yields the same value.
                mLength.setText(millisToString(Long.valueOf(HSApplication.getmService().getLength() + ""), false));
            }
            if (load) {
                loadFinish();
            }
        } else {
            if (HSApplication.getInstance().getFileItemList().size() != 0) {
                // position is taken only for a fresh launch; from the window player it keeps its
                // default of 0.
                position = intent.getIntExtra("position", 0);
                fileItems.clear();
                fileItems.addAll(HSApplication.getInstance().getFileItemList());
            } else {
                KLog.e("wzy6", "data error ---> double click");
                finish();
            }
        }

    }

    public void onNextClick(View view) {
        if (mService != null)
            mService.next(true);
    }

    public void onPreviousClick(View view) {
        if (mService != null)
            mService.previous(true);
    }

    /**
     * When unbound it applies the onCreate network gate. Playing pauses the track and marks it
     * user-paused; otherwise a pending reload first replays from playingTime, then play() runs.
     */
    private void onPlayPauseClick() {
        if (mService == null) {
            String filePath = getAudioPath();
            if (!isNetworkAvailable() && isH100Audio(filePath)) {
                showNoNetwork();
            } else if (!isWifiNetwork() && isH100Audio(filePath) && !HSApplication.useMobile) {
                showWarning();
            } else {
                connectService();
            }
        } else {
            if (mService.isPlaying()) {
                mPlayPause.setImageResource(R.mipmap.m_play);
                mService.pause();
                mService.setPause(true);
            } else {
                if (isNeedReload) {
                    mService.setPause(false);
                    mService.playWithTime(playingTime);
                    isNeedReload = false;
                }
                mPlayPause.setImageResource(R.mipmap.m_pause);
                mService.play();
                mService.setPause(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (isInitCastScreen) {
            destroy();
        }
        super.onDestroy();
        if (mService != null) {
            mService.removeCallback(this);
        }
        playInWindowPlayer();
        if (mScreenStateListener != null) {
            mScreenStateListener.unregister();
            mScreenStateListener = null;
        }
        if (mPhoneStateListener != null) {
            mPhoneStateListener.unregister();
            mPhoneStateListener = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        // Clears the shared list, so a later launch without a new list closes at the onCreate
        // check.
        HSApplication.getInstance().clearFileItemList();
        if (isReceiverRegistered) {
            unregisterReceiver(mHssdCardChangeReceiver);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Seeks only when the drag ends, using the final progress.
     */
    SeekBar.OnSeekBarChangeListener mTimelineListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            bTrackTouched = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            bTrackTouched = false;
            if (mService != null)
                mService.setTime(seekBar.getProgress());
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

    };

    int possibleSeek;

    Handler handler = new Handler();

    /**
     * Polls every 50 ms. Secondary progress is buffer percentage times total; for example, 0.5 ×
     * 200000 gives 100000. An exception, such as a null mService, skips postDelayed, so polling
     * stops.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                long totaltime = mService.getLength();
                mTimeline.setMax((int) totaltime);
                if (mService.getPlayTime() <= 0) {
                    possibleSeek = (int) mService.getTime();
                    // A negative time is clamped to 0 before it is shown on the bar.
                    if (possibleSeek < 0) possibleSeek = 0;
                    if (!bTrackTouched) {
                        mTimeline.setProgress(possibleSeek);
                        mTimeline.setSecondaryProgress((int) (mService.getBufferPercentage() * totaltime));
                    }
                    mPlayTime.setText(millisToString(mService.getTime(), false));
                } else {
                    if (!bTrackTouched) {
                        mTimeline.setProgress((int) mService.getTime());
                        mTimeline.setSecondaryProgress((int) (mService.getBufferPercentage() * totaltime));
                    }
                    mPlayTime.setText(millisToString((int) mService.getTime(), false));
                }
                handler.postDelayed(runnable, 50);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public void onTopBarClickLeft() {

    }

    @Override
    public void onTopBarClickRight() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        playInWindowPlayer();
        finish();
    }

    @Override
    public void update() {

    }

    /**
     * Dispatches service events by their type code. Each event goes back to PlayerEventPoll
     * afterwards, so it must not be kept after this method returns.
     */
    @Override
    public void onEvent(HSAudioPlayerService.PlayerEvent event) {
        if (event != null) {

            switch (event.getEventType()) {
                case 7:
                    onPrepared();
                    break;

                case 28:
                    onCompletion();
                    break;

                case 35:
                    refreshInfo();
                    break;

                case 14:
                    onSeekCompleted();
                    break;

                case 21:
                    onError(event);
                    break;
                case 42:
                    onAudioError();
                    break;
                default:
                    break;
            }

            PlayerEventPoll.returnEvent(event);
        }
    }

    private void onAudioError() {
        ToastUtil.showShortToast(R.string.audio_error);
        if (load) {
            loadFinish();
        }
    }

    /**
     * With no service, only the button is reset; otherwise max, title, artist, length and the play
     * icon are reloaded from the service.
     */
    private void refreshInfo() {
        if (mService == null) {
            mPlayPause.setImageResource(R.mipmap.m_play);
        } else {
            mTimeline.setMax((int) mService.getLength());
            mTitle.setText(mService.getTitle());
            mArtist.setText(mService.getArtist());
            mLength.setText(millisToString(mService.getLength(), false));
            if (mService.isPlaying()) {
                mPlayPause.setImageResource(R.mipmap.m_pause);
            } else {
                mPlayPause.setImageResource(R.mipmap.m_play);
            }
        }
    }

    private void onCompletion() {
        playingTime = 0;
        endReached();
    }

    /**
     * Shows a toast by the what code. The IJK code retries or asks for a relogin, and an unknown
     * what is decided by the extra code.
     */
    private void onError(HSAudioPlayerService.PlayerEvent event) {
        int what = event.getWhat();
        int extra = event.getExtra();
        KLog.e("wzy6", "Error: " + what + "," + extra);
        hasErrored = true;
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                ToastUtil.showShortToast(R.string.media_error_unknown);
                break;
            case MEDIA_ERROR_IJK_PLAYER:
                // Offline only shows a toast. Online saves the position and asks for a relogin
                // when an H100 path, not connected via the local gateway, has an invalid token;
                // otherwise it retries with goOnPlay.
                if (!isH100Online) {
                    ToastUtil.showShortToast(R.string.device_fff_line);
                } else {
                    if (mService.getTime() > 0) {
                        playingTime = mService.getTime();
                    }
                    if (load) {
                        loadFinish();
                    }
                    if (isH100Audio(getAudioPath()) && !isConnectByZENVIVIO() && !AudioUtils.isTokenValid()) {
                        handleTokenInvalid();
                    } else {
                        goOnPlay();
                    }
                }
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                ToastUtil.showShortToast(R.string.media_error_server_died);
                break;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                ToastUtil.showShortToast(R.string.media_error_not_valid_for_progressive_playback);
                break;
            default:
                switch (extra) {
                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        ToastUtil.showShortToast(R.string.media_error_unsupported);
                        break;
                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        ToastUtil.showShortToast(R.string.media_error_malformed);
                        break;
                    case MediaPlayer.MEDIA_ERROR_IO:
                        ToastUtil.showShortToast(R.string.media_error_io);
                        break;
                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        ToastUtil.showShortToast(R.string.media_error_time_out);
                        break;
                    default:
                        if (load) {
                            loadFinish();
                        }
                        ToastUtil.showShortToast(R.string.file_play_error);
                }
                break;
        }
    }

    /**
     * Resets the background to the loading animation each time and restarts it from the first
     * frame.
     */
    public void loadStart() {
        load = true;
        mLoadLayout.setVisibility(View.VISIBLE);
        rlWarningLayout.setVisibility(View.GONE);
        rlNoNetworkLayout.setVisibility(View.GONE);
        mLoadImg.setImageResource(0);
        mLoadImg.setBackgroundResource(R.drawable.loading);
        animation = (AnimationDrawable) mLoadImg.getBackground();
        if (animation.isRunning()) {
            animation.stop();
        }
        animation.start();
    }

    /**
     * Relies on loadStart having set the animation, which initView guarantees.
     */
    public void loadFinish() {
        load = false;
        mLoadLayout.setVisibility(View.GONE);
        rlWarningLayout.setVisibility(View.GONE);
        rlNoNetworkLayout.setVisibility(View.GONE);
        if (animation.isRunning()) {
            animation.stop();
        }
    }

    private void onSeekCompleted() {
        isSeekComplete = true;
    }

    /**
     * Starts playback and, when the service asks for a seek, jumps to playingTime.
     */
    private void onPrepared() {
        hasErrored = false;
        loadFinish();
        refreshInfo();
        mService.play();
        mService.setPause(false);
        if (isNeedSeek()) {
            mService.setTime(playingTime);
        }
        mPlayPause.setImageResource(R.mipmap.m_pause);
    }

    private boolean isNeedSeek() {
        return mService != null && mService.isNeedSeek();
    }

    /**
     * A completion with time 0 hides the loader and counts as not played. Single repeat (1) after
     * real playback does nothing here; every other case advances.
     */
    private void endReached() {
        if (mService != null) {
            boolean isPlay = true;
            if (mService.getTime() == 0) {
                if (load) {
                    loadFinish();
                }
                isPlay = false;
            }
            if (mService.getRepeatType() == 1 && isPlay) {
                // do nothing
            } else {
                playNextSong();
            }
        }
    }

    /**
     * Refuses to advance while an H100 path is offline; otherwise it clears the reload flag and
     * moves to the next track.
     */
    private void playNextSong() {
        String filePath = getAudioPath();
        if (isH100Audio(filePath) && !isH100Online) {
            ToastUtil.showShortToast(getString(R.string.device_fff_line));
            KLog.e("wzy6", " H100音乐播放异常: H100离线");
        } else {
            isNeedReload = false;
            mService.next();
        }
    }

    /**
     * 3725000 ms gives 3725 s, so sec=5, min=2 and hours=1, which yields "1:02:05", or "1h02min"
     * in text mode. 65000 gives "1:05", and -5000 gives "-0:05".
     */
    private String millisToString(long millis, boolean text) {
        boolean negative = millis < 0;
        millis = Math.abs(millis);

        millis /= 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        millis /= 60;
        int hours = (int) millis;

        String time;
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        format.applyPattern("00");
        if (text) {
            if (millis > 0) {
                time = (negative ? "-" : "") + hours + "h" + format.format(min) + "min";
            } else if (min > 0) {
                time = (negative ? "-" : "") + min + "min";
            } else {
                time = (negative ? "-" : "") + sec + "s";
            }
        } else {
            if (millis > 0) {
                time = (negative ? "-" : "") + hours + ":" + format.format(min) + ":" + format.format(sec);
            } else {
                time = (negative ? "-" : "") + min + ":" + format.format(sec);
            }
        }
        return time;
    }

    /**
     * True for any non-empty path, false for null or empty.
     */
    private boolean isH100Audio(String filePath) {
        return !TextUtils.isEmpty(filePath);
    }

    /**
     * True when the saved HTTP gateway contains the literal checked here and HSH100Util reports
     * support.
     */
    private boolean isConnectByZENVIVIO() {
        return null != HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP) &&
                HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP).contains("127.0.0.1") &&
                HSH100Util.isZenviVioSupport();
    }

    /**
     * Handles position and progress posted back from casting. Only a changed position restarts
     * that item and seeks to "process".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getCastScreenFile(Bundle bundle) {
        int curPosition = bundle.getInt("position");
        int curprocess = bundle.getInt("process");
        KLog.e("position: " + position + " playtime:" + curprocess);
        if (curPosition != position) {
            position = curPosition;
            if (mService != null) {
                mService.firstPlay(position);
                mService.setTime(curprocess);
            }
        }

    }
}
