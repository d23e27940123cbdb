package com.selnelia.histor.ui.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.VideoError;
import com.selnelia.histor.bean.VideoRecordBean;
import com.selnelia.histor.bean.h100.HSFrameListBean;
import com.selnelia.histor.bean.h100.HSModeType;
import com.selnelia.histor.dlna.ui.HSCastScreenListActivity;
import com.selnelia.histor.feedback.FeedbackPictureManager;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.filesmodel.h100i.remote.HSCategoryData;
import com.selnelia.histor.filesmodel.h100i.remote.HSReqLocCalculator;
import com.selnelia.histor.h100.NetUtils;
import com.selnelia.histor.h100.newVideo.helper.UIHelper;
import com.selnelia.histor.h100.newVideo.helper.VideoRecordHelper;
import com.selnelia.histor.kutil.DarkToast;
import com.selnelia.histor.logger.XLog;
import com.selnelia.histor.login.INSMSPhoneNumActivity;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.statistics.traffic.HSTrafficManager;
import com.selnelia.histor.ui.activities.HSFileActivity;
import com.selnelia.histor.ui.receivers.HSPhoneStateListener;
import com.selnelia.histor.ui.receivers.HSSDCardChangeReceiver;
import com.selnelia.histor.ui.receivers.HSScreenStateListener;
import com.selnelia.histor.ui.receivers.HSSmsStateListener;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.utils.AudioUtils;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.utils.HSFileUtil;
import com.selnelia.histor.utils.HSWIFIUtil;
import com.selnelia.histor.utils.HdmiCastUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StringDeviceUitl;
import com.selnelia.histor.utils.StringUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.histor.utils.UmAppUtil;
import com.selnelia.histor.utils.VideoLengthUtil;
import com.selnelia.histor.utils.VideoURLUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class HSAPlayerActivity extends HSCastScreenListActivity implements APlayerContract.IPlayerView, FeedbackPictureManager.ActivityInfoInf {
    /**
     * Log tag passed to every XLog call in this class.
     */
    public static String TAG = "APlayerActivity";
    /**
     * Message codes that only ViewHandler.handleMessage interprets. NO_NETWORK is 100 so that it
     * cannot clash with the small sequential codes.
     */
    private static final int VIDEO_PREPARED = 1, VIDEO_COMPLETED = 2, VIDEO_BUFFERING = 3, VIDEO_BUFFERING_END = 4;
    private static final int VIDEO_STATE_CHANGE = 5, REFRESH_POSITION = 6, READ_FRAME_ERROR = 7, AUTO_REFRESH_NET_SPEED = 8;
    private static final int SHOW_OVERLAY = 9, HIDDEN_OVERLAY = 10, REFRESH_SUBTITLE = 11, NO_NETWORK = 100;
    /**
     * The first two values are Handler delays in milliseconds: overlay auto-hide after 5000 and a
     * loading-label speed refresh after 10000. maxErrorWriteTime caps the buffering log entries
     * written per video at five; reset() sets the counter back to zero.
     */
    private static final int AUTO_HIDDEN_TIME = 5000, AUTO_REFRESH_NET_SPEED_TIME = 10000, maxErrorWriteTime = 5;

    RelativeLayout overlayTop, gestureRoot;
    ImageView info, prev, next, warningBack, castScreen;
    /**
     * These views are bound in initView. fileLength and resolutionTv are later reassigned to
     * whichever info dialog or info panel was built last, so VIDEO_PREPARED writes into that view.
     */
    TextView speed, title, playTime, durationTv, resolutionTv, positionAndDuration, load_tv, fileLength, noMoreTv;
    TextView episode, volumeText;
    LinearLayout llHorizontalDetail, llVerticalDetail;
    FrameLayout playerOverlayTime, play, noMoreVideo;
    TextView playNextTv;
    ImageView playNextIv;
    ImageView switchScreen, networkBack;
    SurfaceView aPlayerSurface;
    LottieAnimationView screenLock;
    LinearLayout playerOverlay, volumeLayout, brightLayout, verticalSpeed, horizontalSpeed;
    RelativeLayout progressLayout, loadLayout, warningLayout, networkLayout;
    TextView progressTv;
    View background, line, back;
    SeekBar playerSeekBar, volumeSeekBar, brightTv;
    TextView speed75V, speed100V, speed75H, speed100H, speed125H, speed150H, speed125V, speed150V, speed200V, speed200H;
    TextView audioTrack, subtitleTv;
    LottieAnimationView load_img, startPause;
    SubtitleChooseView subtitleChooseView;
    TextView subtitleText;
    TextView goOn, retry;
    /**
     * Set in activityInit and nulled in onDestroy. getVolume, getMaxVolume and saveRecord fetch it
     * again if it is missing.
     */
    private AudioManager audioManager;
    TrackView trackView;
    /**
     * Formatted duration, filled on VIDEO_PREPARED. The info views fall back to the file item's
     * stored length while this is empty or still holds the default string.
     */
    private String videoLength;

    /**
     * Runs every UI update that player callbacks, the buffering watchdog and the click handlers
     * queue. It is created in activityInit on the main thread, so its messages run there. It keeps
     * the activity only through a WeakReference, so queued messages cannot keep a finished
     * activity alive.
     */
    private static class ViewHandler extends Handler {
        private WeakReference<HSAPlayerActivity> weakReference;

        public ViewHandler(HSAPlayerActivity aPlayerActivity) {
            weakReference = new WeakReference<>(aPlayerActivity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // If the activity has been collected, the message is dropped instead of touching views
            // that no longer exist.
            if (weakReference == null) return;
            HSAPlayerActivity activity = weakReference.get();
            if (activity == null) return;
            switch (message.what) {
                // Posted four seconds after a no_network_connect event. It is acted on only if a
                // read error has happened in the meantime, so a short network drop during smooth
                // playback does not cover the video.
                case NO_NETWORK:   //没有网络 -> 显示没有网络
                    if (activity.hasError) {
                        activity.showNoNetwork();
                    }
                    break;
                case VIDEO_PREPARED:
                    // Caches the formatted duration so the info panels can show it without asking
                    // the player again.
                    activity.videoLength = VideoLengthUtil.stringForTime(activity.playerManager.getDuration());
                    // The fields of the full-screen info dialog are refreshed only while it is
                    // open, because resolution and duration were probably not known yet when it
                    // was built.
                    if (activity.mDialog != null && activity.mDialog.isShowing()) {
                        activity.resolutionTv.setText(activity.playerManager.getResolution());
                        activity.fileLength.setText(VideoLengthUtil.stringForTime(activity.playerManager.getDuration()));
                    }
                    activity.playTime.setText(VideoLengthUtil.stringForTime(activity.playerManager.getCurrentPosition()));
                    // Uses the duration field, which onVideoPrepared sets before it sends this
                    // message.
                    activity.durationTv.setText(VideoLengthUtil.stringForTime(activity.duration));
                    // Passing true only refreshes an info panel that is already visible; it never
                    // opens a new one.
                    activity.showInfoView(true);
                    activity.showOverLayout();
                    break;
                case VIDEO_COMPLETED:
                    // obj is the Boolean set by onVideoCompleted: true for a normal end, which may
                    // offer the next video, and false otherwise.
                    activity.playNextOrNoMore((Boolean) message.obj);
                    break;
                case VIDEO_BUFFERING:
                    //如果进度小于50%，认为是网络波动引起的异常; 且没处于 seeking 状态。
                    if (message.arg1 >= 50 && !activity.isSeeking && activity.needWriteLog && activity.curErrorWriteTime < maxErrorWriteTime) {
                        //写入日志
                        try {
                            // The counter goes up before the write, so an entry that fails still
                            // counts toward the cap of five.
                            activity.curErrorWriteTime++;
                            activity.needWriteLog = false;
                            VideoError videoError = new VideoError();
                            videoError.videoInfo.errType = 0;
                            videoError.videoInfo.videoName = activity.mFileItem.getExtraName();
                            videoError.videoInfo.videoDuration = VideoLengthUtil.stringForTime(activity.playerManager.getDuration());
                            videoError.videoInfo.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                            videoError.videoInfo.videoSize = HSFileUtil.formatFromSizeByByte(activity.mFileItem.getFileSize());
                            videoError.videoInfo.netSpeed = String.valueOf(message.obj);
                            FileUtil.writeVideoErr2File(videoError);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The loading overlay shows no matter whether a log was written, with the
                    // network speed string as its text.
                    activity.showLoading(String.valueOf(message.obj));
                    break;
                case VIDEO_BUFFERING_END:
                    activity.hiddenLoading();
                    break;
                case VIDEO_STATE_CHANGE:
                    // The Lottie icon is always switched. It is animated only while the control
                    // bar is visible; otherwise only the asset is set, so the icon is right when
                    // the bar next appears.
                    if (message.arg1 == 4) { //播放中
                        activity.hiddenPauseView();
                        if (activity.playerOverlay.getVisibility() == View.VISIBLE) {
                            activity.startPause.setAnimation("start.json");
                            activity.startPause.playAnimation();
                        } else {
                            activity.startPause.setAnimation("start.json");
                        }
                    } else if (message.arg1 == 3 && message.arg2 == 4) {  //由播放转为暂停
                        // needShowMidPlaying is false once the user is leaving through back, so
                        // the pause that onPause triggers does not flash the centre play button.
                        if (activity.needShowMidPlaying) {
                            activity.showPauseView();
                        }

                        if (activity.playerOverlay.getVisibility() == View.VISIBLE) {
                            activity.startPause.setAnimation("pause.json");
                            activity.startPause.playAnimation();
                        } else {
                            activity.startPause.setAnimation("pause.json");
                        }
                    }
                    break;
                case REFRESH_POSITION:
                    // Self-repeating one-second loop. It is stopped by removeMessages during
                    // buffering, seek-bar dragging, gesture seeking, completion and token expiry,
                    // and started again after seeks and buffering end.
                    activity.currentPosition = activity.playerManager.getCurrentPosition();
                    activity.viewHandler.sendEmptyMessageDelayed(REFRESH_POSITION, 1000);
                    // While no duration is known, the labels show zero and an unknown total, and
                    // the duration is read again on each tick until the player reports a positive
                    // value.
                    if (activity.duration <= 0) {
                        activity.playTime.setText(VideoLengthUtil.stringForTime(0));
                        activity.playerSeekBar.setProgress(0);
                        activity.playerSeekBar.setSecondaryProgress(0);
                        activity.duration = activity.playerManager.getDuration();
                        activity.positionAndDuration.setText(VideoLengthUtil.stringForTime(0) + " / " + VideoLengthUtil.stringForTime(-1));
                    } else {
                        int percent = 0;
                        try {
                            // The value parsed from config key 31 is scaled below like a playback
                            // position. If it is missing or not a number it stays 0, so no
                            // secondary progress is drawn.
                            percent = Integer.parseInt(activity.playerManager.getConfig(31));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The seek bar's max is 1000, so progress is the position in thousandths
                        // of the duration. For example, duration 120000 and position 30000 give
                        // ceil(250.0) = 250.
                        activity.playerSeekBar.setProgress((int) Math.ceil(1000f / activity.duration * activity.currentPosition));
                        int secondaryProgress = (int) Math.ceil(1000f / activity.duration * percent);
                        // Values above 980 snap to a full bar, so a nearly complete buffer shows
                        // as complete instead of leaving a thin gap at the end.
                        activity.playerSeekBar.setSecondaryProgress(secondaryProgress > 980 ? 1000 : secondaryProgress);
                        activity.playTime.setText(VideoLengthUtil.stringForTime(activity.currentPosition));
                        activity.positionAndDuration.setText(VideoLengthUtil.stringForTime(activity.currentPosition) + " / " + VideoLengthUtil.stringForTime(activity.duration));
                    }
                    break;
                case READ_FRAME_ERROR:  //读取视频帧错误
                    // Reached from onVideoCompleted with an unrecognised end state and from the
                    // buffering watchdog. obj is the error code string.
                    XLog.d(TAG, "  READ_FRAME_ERROR  :  " + message.obj);
                    try {
                        VideoError videoError = new VideoError();
                        videoError.videoInfo.errType = 1;
                        videoError.videoInfo.videoName = activity.mFileItem.getExtraName();
                        videoError.videoInfo.videoDuration = VideoLengthUtil.stringForTime(activity.playerManager.getDuration());
                        videoError.videoInfo.videoSize = HSFileUtil.formatFromSizeByByte(activity.mFileItem.getFileSize());
                        videoError.videoInfo.errCode = (String) message.obj;
                        videoError.videoInfo.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                        FileUtil.writeVideoErr2File(videoError);     //写入日志
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The speed label goes back to its default text, because a reopened video
                    // starts again at normal speed.
                    activity.speed.setText(activity.getResources().getString(R.string.speed));
                    // hasError is read by the NO_NETWORK, h100_offline and changenetwork handling,
                    // which only react visibly once playback has failed.
                    activity.hasError = true;
                    // The checks run in order: no network, then device offline, then expired token
                    // (skipped on the device's own network), and only then a server lookup of the
                    // file. The first cause that matches decides what the user sees, and the
                    // method returns.
                    if (!NetUtils.isNetworkAvailable(activity) && VideoURLUtil.isHInnerVideo(activity.mVideoPath)) {  //判断是否有网络-> 显示无网络
                        activity.showNoNetwork();
                        return;
                    }
                    if (!activity.isH100Online) {
                        new DarkToast(activity).toast(R.string.device_fff_line);
                        return;
                    }
                    if (VideoURLUtil.isHInnerVideo(activity.mVideoPath) && !NetUtils.isConnectByZENVIVIO(activity) && !AudioUtils.isTokenValid()) {
                        activity.handleTokenInvalid();
                        return;
                    }

                    if (VideoURLUtil.isHInnerVideo(activity.mVideoPath)) {
                        // Takes everything after the first "path=" in the URL, which is the
                        // encoded device path the query endpoint expects.
                        final String path = activity.mVideoPath.split("path=")[1];
                        // Asks the device whether the file still exists. No scheduler is given, so
                        // the result arrives on whatever thread the HTTP callback uses.
                        activity.queryIfFileExists(path).subscribe(new Observer<Integer>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Integer statusCode) {
                                // For these two codes the file is gone. The saved record for the
                                // path is deleted and not written again (needSaveRecord false),
                                // and listeners get the saveRecord event so they reload.
                                if (statusCode == -2005 || statusCode == -2009) {   //文件不存在
                                    XLog.i(TAG, "文件确实不存在");
                                    activity.needSaveRecord = false;
                                    VideoRecordHelper.deleteSpecificPathVideoRecord(activity, path);
                                    EventBus.getDefault().post("saveRecord");
                                    activity.noMoreTv.setText(R.string.cur_video_not_exist);
                                    activity.noMoreVideo.setVisibility(View.VISIBLE);
                                    activity.showBlackBackground();
                                    activity.hiddenLoading();
                                } else if (statusCode == -1118) {   //没有外部存储权限
                                    activity.needSaveRecord = false;
                                    activity.showDialogNoExternalPermission();
                                } else {
                                    activity.noMoreTv.setText(R.string.file_play_error);
                                    activity.noMoreVideo.setVisibility(View.VISIBLE);
                                    activity.showBlackBackground();
                                    activity.hiddenLoading();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
                        // Device-hosted videos stop here; the observer alone decides the outcome,
                        // so the generic error below is never shown for them.
                        return;
                    }
                    // Local files get no error overlay. The screen closes only when it was opened
                    // from the transfer list.
                    if (VideoURLUtil.isLocalVideo(activity.mVideoPath)) {
                        if (activity.isTransferList)
                            activity.finish();
                        return;
                    }
                    // Any other source gets the generic error overlay over a black background.
                    activity.noMoreTv.setText(R.string.file_play_error);
                    activity.noMoreVideo.setVisibility(View.VISIBLE);
                    activity.showBlackBackground();
                    activity.hiddenLoading();
                    break;
                case AUTO_REFRESH_NET_SPEED:
                    // The speed is refreshed only while the loading text is on screen; a message
                    // that arrives after buffering ended changes nothing.
                    if (activity.load_tv.getVisibility() == View.VISIBLE) {
                        XLog.d(TAG, "  AUTO_REFRESH_NET_SPEED  :  " + activity.playerManager.getNetSpeed());
                        activity.load_tv.setText(activity.playerManager.getNetSpeed());
                    }
                    break;
                case SHOW_OVERLAY:
                    activity.showOverLayout();
                    break;
                case HIDDEN_OVERLAY:
                    activity.hiddenOverLayout();
                    break;
                case REFRESH_SUBTITLE:
                    // obj is the subtitle text from onSubtitleRefresh, passed through the handler
                    // so the TextView is set on the main thread.
                    activity.subtitleText.setText((String) message.obj);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Read from the intent. It hides the cast button and its divider, and makes a local-file read
     * error close the screen.
     */
    private boolean isTransferList = false;
    /**
     * True when the intent's index extra is 2. It decides whether navigation uses
     * getAllItemForOperations or getFileItemList, and how the URL is built.
     */
    private boolean isFromVideoList = false;
    /**
     * True when the intent carries a singleFileItem. The previous and next buttons are then
     * hidden, and the position from the intent is not read.
     */
    private boolean isSingleItem = false;
    /**
     * The cast setup from the parent class runs once, on the first tap of the cast button.
     */
    private boolean isInitCastScreen = false;
    private boolean screenLockEnable = false;//是否锁定屏幕方向
    /**
     * Set by handleTokenInvalid so that only one re-login dialog appears. onResume uses it to know
     * that the URL must be rebuilt with a new token.
     */
    private boolean isTokenInvalid = false;   //token是否失效
    /**
     * Updated from h100_online and h100_offline events. judgeNetworkStatus and the read-error path
     * check it before opening a device video.
     */
    private boolean isH100Online = true;
    private boolean hasError = false;   //视频是否有错
    /**
     * Besides the resume checks, this flag guards the watchdog timer, so only one timer is started
     * per buffering episode.
     */
    private boolean isBuffering = false;   //是否处于buffering状态
    /**
     * Cleared by no_network_connect and changenetwork, set again by changesuccess.
     * judgeNetworkStatus consults it for device-hosted videos.
     */
    private boolean hasNetwork = true;
    /**
     * Set back to true each time a video is prepared. Cleared when the file turns out to be
     * missing or unreadable, so a bad entry is not written back.
     */
    private boolean needSaveRecord = true;  //是否需要保存视频播放记录
    private boolean needShowMidPlaying = true;//暂停时是否显示中间的播放键
    /**
     * When set, saveRecord stores a play time of 0 and marks the video finished, so the next open
     * starts from the beginning.
     */
    private boolean isCompleted = false;   //是否播放完成

    /**
     * Both values use the player's time unit. duration comes from onVideoPrepared or from the
     * refresh loop once the player reports it.
     */
    private int currentPosition;   // 播放的位置
    private int duration;  // 总时长

    /**
     * Replaced by a new Timer each time buffering starts, and cancelled on prepare, completion,
     * buffering end, watchdog timeout and destroy.
     */
    private Timer timer = new Timer();
    /**
     * volatile because onVideoBuffering writes it and the watchdog TimerTask reads it on the
     * Timer's own thread.
     */
    private volatile int bufferingPercent = 0;

    /**
     * Speed as the text tag of a speed option view. "1.0" means normal and is what reset()
     * restores.
     */
    private String currentSpeed = "1.0";
    private HSFileItem mFileItem;
    private PowerManager.WakeLock wakeLock;
    ViewHandler viewHandler;
    private int windowWidth;
    private int windowHeight;
    /**
     * A string resource id used as a device-kind key in the info views and in the SD-card
     * receiver. It defaults to R.string.h100 for a single item and to 0 otherwise.
     */
    private int device;
    /**
     * Index of the current video in the list chosen by isFromVideoList. onPreviousOrNextClick
     * moves it, and it is sent along when casting.
     */
    private int position;
    private ArrayList<HSFrameListBean> frameList;
    /**
     * Snapshots of the app-wide lists taken in loadData and handed to the request classes in
     * dynamicLoadData.
     */
    private List<HSFileItemForOperation> headerIdList;
    /**
     * The URL or local path given to the player. For device-hosted videos it holds gateway, token
     * and encoded path, and it is rebuilt when any of them change.
     */
    private String mVideoPath;
    /**
     * Gateway base used for every URL built here. changesuccess replaces it and rewrites
     * mVideoPath to match.
     */
    private String originalSaveGateWay;
    private HSReqLocCalculator reqLocCalculator;
    /**
     * Becomes true when the prepared video reports audio tracks, so the track button shows in
     * landscape. reset() clears it.
     */
    private boolean needShowTrack = false;              //是否需要显示音轨
    /**
     * The current track and subtitle choices are copied into the video's record by saveRecord and
     * restored by applyRecordFromDisk. An internal and an external subtitle never both hold a
     * value.
     */
    private int currentAudioTrack = 0;
    private String currentInternalSubtitle = "";
    private String currentExternalSubtitle = "";
    /**
     * Set when a running audio service was stopped in activityInit. Opening the video is then
     * delayed by 300 ms.
     */
    private boolean isNeedDelay = false;
    /**
     * Loaded lazily from VideoRecordHelper and kept sorted newest first, with at most five entries
     * after each saveRecord.
     */
    private List<VideoRecordBean> recordBeanList;

    /**
     * The presenter that owns playback. It is created in activityInit and calls back into the
     * IPlayerView methods below.
     */
    APlayerContract.IPlayerPresenter playerManager;
    PlayerGestureHelper gestureHelper;
    GestureDetector gestureDetector;

    /**
     * Count of buffering log entries written for this video, compared with maxErrorWriteTime.
     */
    private int curErrorWriteTime = 0;
    private boolean isSeeking = false;   //是否处于seek状态
    private boolean needWriteLog = false;   //是否需要写日志

    /**
     * The full-screen info dialog, if showInfo has built one. VIDEO_PREPARED checks whether it is
     * showing.
     */
    private Dialog mDialog;
    private HSSDCardChangeReceiver mHSSdCardChangeReceiver;
    private HSScreenStateListener mScreenStateListener;
    private HSPhoneStateListener mPhoneStateListener;
    private HSSmsStateListener mSmsStateListener;

    /**
     * Shared click handler for the overlay buttons, told apart by view id.
     */
    private View.OnClickListener onClickListener = view -> {
        // Any tap restarts the five-second countdown that hides the controls.
        viewHandler.removeMessages(HIDDEN_OVERLAY);
        viewHandler.sendEmptyMessageDelayed(HIDDEN_OVERLAY, 5000);
        switch (view.getId()) {
            case R.id.back_touch:
                // Cleared before finishing so that the pause in onPause does not show the centre
                // play button.
                needShowMidPlaying = false;
                finish();
                break;
            case R.id.player_cast_screen:
                hiddenOverLayout();
                if (!isInitCastScreen) {
                    init();
                    isInitCastScreen = true;
                }

                // Casting needs the Wi-Fi condition that isSadp checks; otherwise a dialog asks
                // the user to turn on Wi-Fi and nothing is cast.
                if (!new HSWIFIUtil(this).isSadp()) {
                    HdmiCastUtil.showOpenWifiDialog(this);
                    return;
                }

                // The cast list gets the current progress, the total time, the list position, the
                // source list (index 2 for the video list, else 0) and the current file item.
                Bundle bundle = new Bundle();
                bundle.putInt("progress", playerManager.getCurrentPosition());
                bundle.putInt("totaltime", playerManager.getDuration());
                bundle.putInt("position", position);
                if (isFromVideoList) {
                    bundle.putInt("index", 2);
                } else {
                    bundle.putInt("index", 0);
                }
                bundle.putBoolean("isSingleItem", isSingleItem);
                bundle.putSerializable("singleFileItem", mFileItem);
                showCastScreenDevices(this, "video", bundle, null);
                break;
            case R.id.lottieAnimationView:
                // A state of 0 leads to opening the video again. Otherwise the tap toggles between
                // playing and paused, and the loading overlay comes back if buffering was still in
                // progress when paused.
                if (playerManager.getCurrentState() == 0) {
                    playerManager.openVideo(mVideoPath);
                } else if (playerManager.isPlaying()) {
                    hiddenLoading();
                    pause();
                    startPause.playAnimation();
                } else if (playerManager.isPaused()) {
                    if (isBuffering) {
                        showLoading(getString(R.string.loading));
                    }
                    hiddenPauseView();
                    playerManager.start();
                }
                break;
            case R.id.mid_play_button:
                // After a normal end, playNextOrNoMore turns this button into a "next video"
                // button, so in state 0 it moves forward one item instead of resuming.
                if (playerManager.getCurrentState() == 0) {
                    onPreviousOrNextClick(1);
                    hiddenPauseView();
                } else if (playerManager.isPaused()) {
                    if (isBuffering) {
                        showLoading(getString(R.string.loading));
                    }
                    hiddenPauseView();
                    playerManager.start();
                }
                break;
            case R.id.prev:
                onPreviousOrNextClick(-1);
                UmAppUtil.onPreVideoClick();
                break;
            case R.id.next:
                onPreviousOrNextClick(1);
                UmAppUtil.onNextVideoClick();
                break;
            case R.id.switch_screen:
                // Switches between fixed landscape and fixed portrait based on the orientation
                // that was last requested, not the one currently shown.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    HSAPlayerActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    HSAPlayerActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case R.id.speed:
                hiddenOverLayout();
                // The speed panel slides in from the right in landscape (240 dp) and from the
                // bottom in portrait (375 dp), matching the two panel layouts.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    verticalSpeed.setVisibility(View.VISIBLE);
                    translationXAnimate(verticalSpeed, UIHelper.dip2px(240), 0, true);
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    horizontalSpeed.setVisibility(View.VISIBLE);
                    translationYAnimate(horizontalSpeed, UIHelper.dip2px(375), 0, true);
                }
                break;
            case R.id.track:
                hiddenOverLayout();
                translationXAnimate(trackView, UIHelper.dip2px(300), 0, true);
                trackView.setVisibility(View.VISIBLE);
                break;
            case R.id.subtitle:
                hiddenOverLayout();
                translationXAnimate(subtitleChooseView, UIHelper.dip2px(300), 0, true);
                subtitleChooseView.setVisibility(View.VISIBLE);
                break;
            case R.id.player_overlay_info:
                UmAppUtil.onEventDetailInfo(2);
                hiddenOverLayout();
                showInfoView(false);  //显示详情信息
                break;
            case R.id.player_network_back:   //无网络时的返回按钮
            case R.id.player_warning_back:
                finish();
                break;
            case R.id.retry:   //重试网络
                if (NetUtils.isNetworkAvailable(HSAPlayerActivity.this)) {
                    if (NetUtils.isWifiNetwork(HSAPlayerActivity.this) || !VideoURLUtil.isHInnerVideo(mVideoPath)) {
                        networkLayout.setVisibility(View.GONE);
                        playerManager.openVideo(mVideoPath);
                    } else {
                        showWarning();
                    }
                }
                break;
            case R.id.go_on:
                HSApplication.useMobileForVideo = true;
                warningLayout.setVisibility(View.GONE);
                goOnPlay();
                break;
            case R.id.iv_screen_rotate:  //锁定/解锁屏幕方向
                // The centre play button is hidden for 300 ms while the lock animation plays, then
                // shown again.
                if (play.getVisibility() == View.VISIBLE) {
                    play.setVisibility(View.GONE);
                    viewHandler.postDelayed(() -> play.setVisibility(View.VISIBLE), 300);
                }
                // Unlocking gives orientation back to the sensor and brings the controls back at
                // once.
                if (screenLockEnable) {
                    screenLockEnable = false;
                    screenLock.setAnimation("lock_open.json");
                    screenLock.playAnimation();
                    viewHandler.sendEmptyMessage(SHOW_OVERLAY);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                } else {
                    // Locking hides every control except the lock button. The orientation stays in
                    // the current landscape or portrait family and may still flip within it by
                    // sensor.
                    screenLockEnable = true;
                    screenLock.setAnimation("lock_close.json");
                    screenLock.playAnimation();
                    viewHandler.removeMessages(HIDDEN_OVERLAY);
                    overlayTop.setVisibility(View.GONE);
                    playerOverlay.setVisibility(View.GONE);
                    playerOverlayTime.setVisibility(View.GONE);
                    viewHandler.sendEmptyMessageDelayed(HIDDEN_OVERLAY, 5000);
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                }
                break;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Steps run in order: layout, EventBus registration, immersive mode, then activityInit,
        // which loads the data and builds the views and player. Only after that can the path,
        // gateway and network be checked, and the video is opened last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hsaplayer);
        EventBus.getDefault().register(this);
        XLog.d(TAG, "onCreate");
        hideBottomUIMenu();
        activityInit();
        // An empty path means loadData found no usable item, so the screen closes without creating
        // a video.
        if (TextUtils.isEmpty(mVideoPath)) {
            XLog.e(TAG, " mVideoPath  is  null ");
            finish();
            return;
        }
        // A device-hosted URL cannot be rebuilt later without a gateway, so the screen closes at
        // once.
        if (VideoURLUtil.isHInnerVideo(mVideoPath) && TextUtils.isEmpty(originalSaveGateWay)) {
            XLog.e(TAG, "data error ---> no saveGateWay");
            finish();
            return;
        }
        // Returns before anything is opened; the retry button on the no-network layout opens the
        // video later.
        if (!NetUtils.isNetworkAvailable(this) && VideoURLUtil.isHInnerVideo(mVideoPath)) {
            showNoNetwork();
            return;
        }
        // The warning covers the screen, and the video opens only after the user agrees.
        boolean waitForMobileConsent = false;
        if (!NetUtils.isWifiNetwork(this) && VideoURLUtil.isHInnerVideo(mVideoPath) && !HSApplication.useMobileForVideo) {
            showWarning();
            waitForMobileConsent = true;
        } else if (!NetUtils.isWifiNetwork(this) && VideoURLUtil.isHInnerVideo(mVideoPath) && HSApplication.useMobileForVideo) {
            new DarkToast(this).toast(R.string.mobile_network_warning);
        }
        //音频服务刚停止时延迟打开视频
        if (!waitForMobileConsent) {
            // Posting, even with zero delay, lets onCreate finish before the player opens. The 300
            // ms delay is used only when activityInit stopped an audio service.
            viewHandler.postDelayed(() -> {
                playerManager.openVideo(mVideoPath);
                isNeedDelay = false;
            }, isNeedDelay ? 300 : 0);
        }
        UmAppUtil.onVideoClick("video_play");
        // The visible window size is kept for the portrait subtitle padding worked out in
        // onConfigurationChanged.
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        windowHeight = rect.height();
        windowWidth = rect.width();
        // Started here and stopped in onDestroy, so traffic is tracked only while the player
        // screen exists.
        HSTrafficManager.getInstance().startTimerTask();
    }

    /**
     * On API 17 and 18 the navigation and status bars are hidden. From KitKat on, IMMERSIVE_STICKY
     * is added so the bars hide again by themselves after the user swipes them in.
     */
    protected void hideBottomUIMenu() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Fills mFileItem, mVideoPath, position, device and the list flags from the intent and the
     * shared app lists. There are three sources: a single serialized item, the plain file list
     * indexed by position, or the video operation list, whose URL is always built from the
     * gateway.
     */
    private void loadData() {
        XLog.d(TAG, "loadData");
        // Clears position and completion so a record saved before a video is prepared does not
        // carry values from an earlier video.
        currentPosition = 0;
        isCompleted = false;

        headerIdList = HSApplication.getInstance().getAllItemForOperations();
        frameList = HSApplication.getInstance().getmFrameList();
        // The gateway is read once here and then reused for every URL, until a changesuccess event
        // replaces it.
        originalSaveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        Intent intent = getIntent();
        isTransferList = intent.getBooleanExtra("isTransferList", false);
        // Only the value 2 selects the operation list; any other or missing index uses the plain
        // file list.
        isFromVideoList = intent.getIntExtra("index", 0) == 2;
        device = intent.getIntExtra("device", R.string.h100);

        if (intent.hasExtra("singleFileItem")) {
            isSingleItem = true;
            mFileItem = (HSFileItem) intent.getSerializableExtra("singleFileItem");
            XLog.d(TAG, "is   singleFileItem     mFileItem == " + (mFileItem == null));
            // A missing item leaves mVideoPath null, and onCreate then closes the screen.
            if (mFileItem == null) return;
            mVideoPath = mFileItem.getFilePath();
            // Items opened from the history list may hold an old device URL whose token or gateway
            // is stale, so device paths are rebuilt with the current gateway and token.
            if (intent.getBooleanExtra("isFromVideoRecord", false)) {
                if (VideoURLUtil.isLocalVideo(mVideoPath)) {
                    XLog.e(TAG, "singleFileItem mVideoPath" + mVideoPath);
                } else if (VideoURLUtil.isHInnerVideo(mVideoPath)) {
                    // For example, a stored
                    // ".../file?access_token=old&action=download&path=%2Fa.mp4" keeps only
                    // "%2Fa.mp4". That part is encoded only when StringUtil says it is not already
                    // URL-encoded, so it is never encoded twice.
                    if (mVideoPath.contains("path=")) {
                        mVideoPath = mVideoPath.split("path=")[1];
                    }
                    try {
                        // A non-null album id is added as album_id, the same way on every path
                        // that builds a device URL.
                        if (mFileItem.getAlbumId() != null) {
                            mVideoPath = originalSaveGateWay + "/rest/1.0/file" + "?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + (StringUtil.hasUrlEncoded(mVideoPath) ? mVideoPath : URLEncoder.encode(mVideoPath, "UTF-8")) + "&album_id=" + mFileItem.getAlbumId();
                        } else {
                            mVideoPath = originalSaveGateWay + "/rest/1.0/file" + "?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + (StringUtil.hasUrlEncoded(mVideoPath) ? mVideoPath : URLEncoder.encode(mVideoPath, "UTF-8"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A history entry that is neither local nor a device URL is treated as a raw
                    // device path: it is encoded and wrapped into a download URL.
                    try {
                        mVideoPath = originalSaveGateWay + "/rest/1.0/file" + "?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + URLEncoder.encode(mVideoPath, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Outside history, a path without an http scheme is taken as a device path: it is
                // URL-encoded first and then placed after path= in a download URL.
                if (!mVideoPath.startsWith("http")) {
                    XLog.e(TAG, "encode  path =  " + mVideoPath);
                    try {
                        mVideoPath = URLEncoder.encode(mVideoPath, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    if (mFileItem.getAlbumId() != null) {
                        mVideoPath = originalSaveGateWay + "/rest/1.0/file" + "?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + mVideoPath + "&album_id=" + mFileItem.getAlbumId();
                    } else {
                        mVideoPath = originalSaveGateWay + "/rest/1.0/file" + "?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + mVideoPath;
                    }
                }
            }
            XLog.d(TAG, "mVideoPath  == " + mVideoPath);
        } else {
            position = intent.getIntExtra("position", 0);
            // This overwrites the R.string.h100 default read above with 0 when the intent has no
            // device extra.
            device = intent.getIntExtra("device", 0);
            XLog.d(TAG, "isFromVideoList  == " + isFromVideoList);
            if (!isFromVideoList) {
                // An empty shared list returns early, leaving mVideoPath null so onCreate closes
                // the screen. An out-of-range position does the same, because mFileItem stays
                // null.
                if (HSApplication.getInstance().getFileItemList().size() == 0) return;
                if (position < HSApplication.getInstance().getFileItemList().size()) {
                    mFileItem = HSApplication.getInstance().getFileItemList().get(position);
                }
                if (mFileItem != null) mVideoPath = mFileItem.getFilePath();
            } else {
                List<HSFileItemForOperation> itemForOperations = HSApplication.getInstance().getAllItemForOperations();
                if (itemForOperations == null || itemForOperations.size() == 0) {
                    finish();
                    return;
                }
                // The index is not checked against the list size here.
                mFileItem = itemForOperations.get(position).getFileItem();
                if (mFileItem != null) {
                    String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                    try {
                        mVideoPath = saveGateWay + "/rest/1.0/file" + "?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + URLEncoder.encode(mFileItem.getFilePath(), "UTF-8");
                        XLog.e(TAG, "====path==" + mVideoPath);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            XLog.d(TAG, "mVideoPath  == " + mVideoPath);
        }

    }

    /**
     * Returns the index of the record for the current video, or -1. For two device URLs only the
     * part after "&path=" is compared, so a changed token or gateway does not create a duplicate
     * record.
     */
    private int checkSamePath() {
        for (int i = 0; i < recordBeanList.size(); i++) {
            if (VideoURLUtil.isHInnerVideo(recordBeanList.get(i).getPath()) &&
                    VideoURLUtil.isHInnerVideo(mVideoPath) && recordBeanList.get(i).getPath().split("&path=")[1].equals(mVideoPath.split("&path=")[1])) {
                return i;
            } else if (mVideoPath.equals(recordBeanList.get(i).getPath())) {
                return i;

            }
        }
        return -1;
    }


    /**
     * Updates or adds the current video's record in memory only; saveRecordToDisk persists it.
     * Local and surveillance videos are never recorded, and nothing happens before a file item and
     * path exist.
     */
    public void saveRecord() {         //保存记录
        if (mFileItem == null || mVideoPath == null) return;
        if (VideoURLUtil.isLocalVideo(mVideoPath)) return;
        if (VideoURLUtil.isSurveillanceVideo(this, mVideoPath)) return;
        if (recordBeanList == null) recordBeanList = VideoRecordHelper.obtainAll(this);

        VideoRecordBean recordBean;

        // A new record is added at the end. The sort below then moves it by modify time, which is
        // set to now, so it ends up first.
        int index = checkSamePath();
        if (index < 0) {
            recordBean = new VideoRecordBean();
            recordBeanList.add(recordBean);
        } else {
            recordBean = recordBeanList.get(index);
        }

        // Cloud videos also store the item id, so applyRecordFromDisk can match them by id even if
        // the URL changes.
        if (VideoURLUtil.isCloudVideo(mVideoPath)) {
            recordBean.setId(mFileItem.getId());
        }
        recordBean.setPath(mVideoPath);
        // Negative values that the player may report before preparation are clamped to 0 so the
        // record never holds them.
        currentPosition = currentPosition >= 0 ? currentPosition : 0;
        duration = duration >= 0 ? duration : 0;
        if (isCompleted) {
            recordBean.setIfWatchFinished(true);
            recordBean.setPlayTime(0);
        } else {
            recordBean.setPlayTime(currentPosition);
            recordBean.setIfWatchFinished(false);
        }
        recordBean.setVideoName(mFileItem.getFileName());
        recordBean.setTotalTime(duration);
        // The volume and window brightness are saved with the record so they can be restored the
        // next time this video opens.
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager != null)
            recordBean.setStreamVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        recordBean.setScreenBrightness(getWindow().getAttributes().screenBrightness);
        recordBean.setModifyTime(System.currentTimeMillis());
        recordBean.setFileItem(mFileItem);
        recordBean.setAudioTrack(currentAudioTrack);
        recordBean.setInternalSubtitle(currentInternalSubtitle);
        recordBean.setExternalSubtitle(currentExternalSubtitle);
        XLog.d(TAG, "recordBean  : " + new Gson().toJson(recordBean));
        // Sorts by modify time, newest first. For example, times 300, 100 and 200 become 300, 200,
        // 100.
        Collections.sort(recordBeanList, (o1, o2) -> {
            if (o1.getModifyTime() == o2.getModifyTime()) {
                return 0;
            } else if (o1.getModifyTime() < o2.getModifyTime()) {
                return 1;
            }else {
                return -1;
            }
        });
        // Only the five most recent entries are kept; older ones are dropped before the list is
        // written.
        if (recordBeanList.size() > 5) {
            recordBeanList = recordBeanList.subList(0, 5);
        }
    }

    /**
     * Persists all records and posts the saveRecord event so other screens reload their history.
     * It does nothing after a missing-file or permission error has cleared needSaveRecord.
     */
    public void saveRecordToDisk() {
        if (needSaveRecord){
            saveRecord();
            VideoRecordHelper.insertAll(this, recordBeanList);
            EventBus.getDefault().post("saveRecord");
        }

    }

    /**
     * Called from onVideoPrepared. It looks for a record of the current video and restores
     * brightness, volume, position, audio track and subtitle, then always starts playback, whether
     * or not a record matched.
     */
    public void applyRecordFromDisk() {
        if (recordBeanList == null) {
            recordBeanList = VideoRecordHelper.obtainAll(this);
        }
        if (recordBeanList.size() != 0)
            for (int i = 0; i < recordBeanList.size(); i++) {
                // Device URLs match on the part after "&path="; other videos match on the whole
                // path, or, for cloud videos, on the item id. Only the first match is applied.
                if (VideoURLUtil.isHInnerVideo(recordBeanList.get(i).getPath()) &&
                        VideoURLUtil.isHInnerVideo(mVideoPath) && recordBeanList.get(i).getPath().split("&path=")[1].equals(mVideoPath.split("&path=")[1])) {
                    VideoRecordBean recordBean = recordBeanList.get(i);
                    XLog.d(TAG, "applyRecordFromDisk  :  " + new Gson().toJson(recordBean));
                    // Brightness and volume are restored before seeking, so playback resumes with
                    // the settings it had.
                    setBrightness(recordBean.getScreenBrightness(), true);
                    setVolume(recordBean.getStreamVolume(), 0, false);
                    // A saved play time of 0 (never played, or watched to the end) means playback
                    // starts from the beginning with no seek.
                    if (recordBean.getPlayTime() != 0) {
                        isSeeking = true;
                        playerManager.seekTo(recordBean.getPlayTime());
                    }
                    if (recordBean.getAudioTrack() != 0) {
                        currentAudioTrack = recordBean.getAudioTrack();
                        playerManager.setAudioTrack(String.valueOf(currentAudioTrack));
                        trackView.setCurrentAudioTrack(recordBean.getAudioTrack());
                    }
                    if (!TextUtils.isEmpty(recordBean.getInternalSubtitle())) {
                        playerManager.setInternalSubtitle(recordBean.getInternalSubtitle());
                        subtitleChooseView.setCurrentInternalSubtitle(recordBean.getInternalSubtitle());
                    } else if (!TextUtils.isEmpty(recordBean.getExternalSubtitle())) {
                        subtitleChooseView.setCurrentExternalSubtitle(recordBean.getExternalSubtitle());
                    } else if (playerManager.getSubtitleList().size() > 0) {   //保存的是没有字幕的情况
                        currentInternalSubtitle = "0";
                        playerManager.setInternalSubtitle("0");
                        subtitleChooseView.setCurrentInternalSubtitle("0");
                    }

                    break;
                } else if (recordBeanList.get(i).getPath().equals(mVideoPath)
                        || (VideoURLUtil.isCloudVideo(recordBeanList.get(i).getPath()) && mFileItem.getId() == recordBeanList.get(i).getId())) {
                    VideoRecordBean recordBean = recordBeanList.get(i);
                    XLog.d(TAG, "applyRecordFromDisk  :  " + new Gson().toJson(recordBean));
                    setBrightness(recordBean.getScreenBrightness(), true);
                    setVolume(recordBean.getStreamVolume(), 0, false);
                    if (recordBean.getPlayTime() != 0) {
                        isSeeking = true;
                        playerManager.seekTo(recordBean.getPlayTime());
                    }
                    if (recordBean.getAudioTrack() != 0) {
                        currentAudioTrack = recordBean.getAudioTrack();
                        playerManager.setAudioTrack(String.valueOf(currentAudioTrack));
                        trackView.setCurrentAudioTrack(recordBean.getAudioTrack());
                    }
                    if (!TextUtils.isEmpty(recordBean.getInternalSubtitle())) {
                        playerManager.setInternalSubtitle(recordBean.getInternalSubtitle());
                        subtitleChooseView.setCurrentInternalSubtitle(recordBean.getInternalSubtitle());
                    } else if (!TextUtils.isEmpty(recordBean.getExternalSubtitle())) {
                        subtitleChooseView.setCurrentExternalSubtitle(recordBean.getExternalSubtitle());
                    } else if (playerManager.getSubtitleList().size() > 0) {   //保存的是没有字幕的情况
                        currentInternalSubtitle = "0";
                        playerManager.setInternalSubtitle("0");
                        subtitleChooseView.setCurrentInternalSubtitle("0");
                    }

                    break;
                }
            }

        // Starts playback even when no record matched, because opening the video does not start it
        // by itself here.
        playerManager.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The info dialog is closed because its full-screen layout was sized for the previous
        // orientation.
        hideDialog();
        translationXAnimate(verticalSpeed, 0, UIHelper.dip2px(240), false);
        translationYAnimate(horizontalSpeed, 0, UIHelper.dip2px(300), false);
        translationYAnimate(llVerticalDetail, 0, UIHelper.dip2px(300), false);
        translationXAnimate(llHorizontalDetail, 0, UIHelper.dip2px(300), false);
        translationXAnimate(trackView, 0, UIHelper.dip2px(300), false);  //音轨选择
        translationXAnimate(subtitleChooseView, 0, UIHelper.dip2px(300), false);
        int width = playerManager.getVideoWidth();
        int height = playerManager.getVideoHeight();
        XLog.d(TAG, "width : " + width + "  windowWidth  : " + windowWidth);

        // Landscape uses a single combined position label, shows the track and subtitle buttons,
        // and puts 22 sp subtitles with no padding.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {   //横屏
            showTrackAndSubtitle();
            background.setBackground(getResources().getDrawable(R.mipmap.def_vid_horizon));
            playTime.setVisibility(View.GONE);
            durationTv.setVisibility(View.GONE);
            subtitleText.setPadding(0, 0, 0, 0);
            subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            positionAndDuration.setVisibility(View.VISIBLE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            background.setBackground(getResources().getDrawable(R.mipmap.def_vid));
            playTime.setVisibility(View.VISIBLE);
            durationTv.setVisibility(View.VISIBLE);
            positionAndDuration.setVisibility(View.GONE);
            audioTrack.setVisibility(View.GONE);
            subtitleTv.setVisibility(View.GONE);
            // The subtitle is lifted to the bottom of the letterboxed picture. For a 1080x1920
            // window and a 1920x1080 video, newHeight = 1080*1080/1920 = 607 and the bottom
            // padding is (1920-607)/2 = 656.
            if (width > 0 && height > 0) {
                int newHeight = windowWidth * height / width;

                if (newHeight < windowHeight) {
                    subtitleText.setPadding(0, 0, 0, (windowHeight - newHeight) / 2);
                    subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                }
            }
        }
    }

    /**
     * The subtitle button always shows, but the audio track button only once the prepared video
     * reported tracks.
     */
    private void showTrackAndSubtitle() {
        if (needShowTrack)
            audioTrack.setVisibility(View.VISIBLE);
        subtitleTv.setVisibility(View.VISIBLE);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void activityInit() {
        loadData();
        initView();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // A running audio service is stopped so it does not compete with the video, and onCreate
        // delays the first open.
        if (HSApplication.getmService() != null) {   //停止音频服务,并延迟打开视频
            HSApplication.getmService().stopSelf();
            HSApplication.setmService(null);
            isNeedDelay = true;
        }
        playerManager = new HSAPlayerManager(this, this, aPlayerSurface);
        gestureHelper = new PlayerGestureHelper(this, playerManager);
        gestureDetector = new GestureDetector(this, gestureHelper.getOnGestureListener());
        gestureDetector.setIsLongpressEnabled(true);
        gestureDetector.setOnDoubleTapListener(gestureHelper.getOnDoubleTapListener());
        gestureRoot.setClickable(true);
        // A progress gesture is only previewed while the finger moves. The seek happens once, when
        // the finger lifts, and then the gesture panels are hidden.
        gestureRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (gestureHelper.getCurMode() == PlayerGestureHelper.MODE_PROGRESS) {   //进度手势
                        isSeeking = true;
                        playerManager.seekTo(gestureHelper.getEndPosition());
                    }

                    gestureHelper.setCurMode(PlayerGestureHelper.MODE_NONE);
                    onGestureModeChange(PlayerGestureHelper.MODE_NONE);
                }
                // All touches also go to the GestureDetector, which returns whether the event was
                // used.
                return gestureDetector.onTouchEvent(event);
            }
        });

        viewHandler = new ViewHandler(this);
        showOverLayout();
        registerListener();
        registerAudioFocus();
        registerReceiver();
    }

    /**
     * Per-video state is cleared before another video opens, so position, speed, track and log
     * counters do not carry over. Subtitle choices are not cleared here.
     */
    private void reset() {   //重置所有默认参数   更换视频时调用
        currentPosition = 0;
        duration = 0;
        isCompleted = false;
        currentSpeed = "1.0";
        needShowTrack = false;
        currentAudioTrack = 0;
        needWriteLog = false;
        isSeeking = false;
        curErrorWriteTime = 0;
    }
    /**
     * Binds every view, wires the click and seek-bar listeners, and sets the initial visibility
     * from the flags loadData filled.
     */
    private void initView() {
        //全屏
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
        aPlayerSurface = findViewById(R.id.aplayer_surface);
        background = findViewById(R.id.black_background);
        overlayTop = (RelativeLayout) findViewById(R.id.player_overlay_top);
        title = (TextView) findViewById(R.id.player_overlay_title);
        if (mFileItem != null) title.setText(mFileItem.getFileName());
        episode = (TextView) findViewById(R.id.player_overlay_episode);
        castScreen = findViewById(R.id.player_cast_screen);
        info = findViewById(R.id.player_overlay_info);
        back = findViewById(R.id.back_touch);
        line = findViewById(R.id.line);
        back.setOnClickListener(onClickListener);
        castScreen.setOnClickListener(onClickListener);
        info.setOnClickListener(onClickListener);
        gestureRoot = (RelativeLayout) findViewById(R.id.root_layout);
        volumeLayout = (LinearLayout) findViewById(R.id.gesture_volume_layout);
        volumeText = (TextView) findViewById(R.id.gesture_iv_player_volume);
        volumeSeekBar = (SeekBar) findViewById(R.id.volume_seekbar);
        brightLayout = (LinearLayout) findViewById(R.id.gesture_bright_layout);
        brightTv = (SeekBar) findViewById(R.id.gesture_tv_bright_percentage);
        progressLayout = (RelativeLayout) findViewById(R.id.gesture_progress_layout);
        progressTv = (TextView) findViewById(R.id.gesture_tv_progress_time);
        screenLock = (LottieAnimationView) findViewById(R.id.iv_screen_rotate);
        screenLock.setOnClickListener(onClickListener);
        playerOverlay = (LinearLayout) findViewById(R.id.player_overlay);
        playerOverlayTime = (FrameLayout) findViewById(R.id.fl_player_overlay);
        playTime = (TextView) findViewById(R.id.player_overlay_time);
        playerSeekBar = (SeekBar) findViewById(R.id.player_overlay_seekbar);
        // A resolution of 1000 steps; the refresh loop, setPosition and the seek listener all
        // scale positions to 0..1000.
        playerSeekBar.setMax(1000);
        durationTv = (TextView) findViewById(R.id.player_overlay_length);
        startPause = (LottieAnimationView) findViewById(R.id.lottieAnimationView);

        play = (FrameLayout) findViewById(R.id.mid_play_button);
        playNextIv = (ImageView) findViewById(R.id.mid_play_next);
        playNextTv = findViewById(R.id.play_next_tv);
        noMoreVideo = (FrameLayout) findViewById(R.id.no_more_video);
        noMoreTv = findViewById(R.id.no_more_tv);
        prev = (ImageView) findViewById(R.id.prev);
        next = (ImageView) findViewById(R.id.next);
        switchScreen = (ImageView) findViewById(R.id.switch_screen);
        speed = (TextView) findViewById(R.id.speed);

        subtitleTv = (TextView) findViewById(R.id.subtitle);
        speed.setOnClickListener(onClickListener);
        subtitleTv.setOnClickListener(onClickListener);
        audioTrack = (TextView) findViewById(R.id.track);
        audioTrack.setOnClickListener(onClickListener);
        startPause.setOnClickListener(onClickListener);
        play.setOnClickListener(onClickListener);
        prev.setOnClickListener(onClickListener);
        next.setOnClickListener(onClickListener);
        switchScreen.setOnClickListener(onClickListener);
        positionAndDuration = (TextView) findViewById(R.id.position_duration);
        playerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The value is worked out in long, because duration times progress can overflow an
                // int: 3600000 * 1000 = 3.6e9.
                long newPosition = ((long) playerManager.getDuration() * seekBar.getProgress()) / 1000;
                playTime.setText(VideoLengthUtil.stringForTime((int) newPosition));
                positionAndDuration.setText(VideoLengthUtil.stringForTime((int) newPosition) + " / " + VideoLengthUtil.stringForTime(duration));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While the thumb is dragged, the refresh loop and the auto-hide stop, so neither
                // moves the thumb nor hides the bar under the finger.
                viewHandler.removeMessages(REFRESH_POSITION);
                viewHandler.removeMessages(HIDDEN_OVERLAY);
                seekBar.setThumb(ContextCompat.getDrawable(HSAPlayerActivity.this, R.drawable.layer_cycle_7));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks once, on release. For example, progress 250 of a 120000 duration seeks to
                // 30000. The loop and the auto-hide then restart.
                long newPosition = (playerManager.getDuration() * (long)seekBar.getProgress()) / 1000;
                isSeeking = true;
                playerManager.seekTo((int) newPosition);
                seekBar.setThumb(ContextCompat.getDrawable(HSAPlayerActivity.this, R.drawable.shape_cycle_7));
                viewHandler.sendEmptyMessageDelayed(REFRESH_POSITION, 1000);
                viewHandler.sendEmptyMessageDelayed(HIDDEN_OVERLAY, 5000);
            }
        });

        loadLayout = findViewById(R.id.loading_layout);
        load_img = findViewById(R.id.iv_loading);
        load_tv = findViewById(R.id.loading_text);
        warningLayout = findViewById(R.id.warning_layout);
        goOn = findViewById(R.id.go_on);
        goOn.setOnClickListener(onClickListener);
        networkLayout = findViewById(R.id.no_network_layout);
        retry = findViewById(R.id.retry);
        retry.setOnClickListener(onClickListener);
        networkBack = findViewById(R.id.player_network_back);
        networkBack.setOnClickListener(onClickListener);
        warningBack = findViewById(R.id.player_warning_back);
        warningBack.setOnClickListener(onClickListener);
        horizontalSpeed = (LinearLayout) findViewById(R.id.horizontal_speed);
        speed75H = horizontalSpeed.findViewById(R.id.speed75);
        speed100H = horizontalSpeed.findViewById(R.id.speed100);
        speed125H = horizontalSpeed.findViewById(R.id.speed125);
        speed150H = horizontalSpeed.findViewById(R.id.speed150);
        speed200H = horizontalSpeed.findViewById(R.id.speed200);
        speed75H.setOnClickListener(speedOnClickListener);
        speed100H.setOnClickListener(speedOnClickListener);
        speed125H.setOnClickListener(speedOnClickListener);
        speed150H.setOnClickListener(speedOnClickListener);
        speed200H.setOnClickListener(speedOnClickListener);
        verticalSpeed = (LinearLayout) findViewById(R.id.vertical_speed);
        speed75V = verticalSpeed.findViewById(R.id.speed75);
        speed100V = verticalSpeed.findViewById(R.id.speed100);
        speed125V = verticalSpeed.findViewById(R.id.speed125);
        speed150V = verticalSpeed.findViewById(R.id.speed150);
        speed200V = verticalSpeed.findViewById(R.id.speed200);
        speed75V.setOnClickListener(speedOnClickListener);
        speed100V.setOnClickListener(speedOnClickListener);
        speed125V.setOnClickListener(speedOnClickListener);
        speed150V.setOnClickListener(speedOnClickListener);
        speed200V.setOnClickListener(speedOnClickListener);
        trackView = (TrackView) findView(R.id.track_view);
        trackView.setPlayerView(this);
        subtitleChooseView = findViewById(R.id.subtitle_choose_view);
        subtitleChooseView.setPlayerView(this);
        subtitleText = findViewById(R.id.subtitle_text);
        subtitleText.getPaint().setFakeBoldText(true);
        // Subtitle visibility follows the saved switch and defaults to visible.
        boolean isSubtitleVisible = (boolean) SharedPreferencesUtil.getH100Param(this, "subtitle_switch", true);
        if (isSubtitleVisible) {
            subtitleText.setVisibility(View.VISIBLE);
        } else {
            subtitleText.setVisibility(View.GONE);
        }
        llHorizontalDetail = findViewById(R.id.ll_horizontal_detail);
        llVerticalDetail = findViewById(R.id.ll_vertical_detail);

        if (isSingleItem) {
            prev.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
        }
        if (isTransferList) {
            castScreen.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

    }

    /**
     * Applies the speed option the user tapped. Nothing changes if it is already the current
     * speed, but the label is updated in every case.
     */
    private View.OnClickListener speedOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (!currentSpeed.equals(v.getTag())) {
                    currentSpeed = (String) v.getTag();
                    if (!"1.0".equals(currentSpeed)) {
                        new DarkToast(HSAPlayerActivity.this).toast(String.format(getResources().getString(R.string.change_speed_tips), currentSpeed));
                    } else {
                        new DarkToast(HSAPlayerActivity.this).toast(getResources().getString(R.string.change_to_normal_speed));
                    }
                    // The player takes speed as an integer percentage string; for example, a tag
                    // of "1.25" becomes "125" and "0.75" becomes "75".
                    playerManager.setSpeed(String.valueOf((int) (Float.valueOf(currentSpeed) * 100)));
                    refreshAllSpeedView();
                    verticalSpeed.setVisibility(View.GONE);
                    horizontalSpeed.setVisibility(View.GONE);
                }
                speed.setText(((TextView) v).getText());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The mobile-data consent screen; only one of the warning, no-network and loading layouts is
     * visible at a time.
     */
    private void showWarning() {
        loadLayout.setVisibility(View.GONE);
        warningLayout.setVisibility(View.VISIBLE);
        networkLayout.setVisibility(View.GONE);
    }

    private void showNoNetwork() {
        networkLayout.setVisibility(View.VISIBLE);
        warningLayout.setVisibility(View.GONE);
        loadLayout.setVisibility(View.GONE);
    }

    /**
     * For device-hosted videos it refuses to open while there is no network or the device is
     * offline: playback stops, and the no-network layout or an offline toast is shown. Other
     * sources always pass.
     */
    private boolean judgeNetworkStatus(String path) {
        if (VideoURLUtil.isHInnerVideo(path)) {
            if (!hasNetwork) {
                hiddenLoading();
                showNoNetwork();
                playerManager.stop();
                return false;
            }
            if (!isH100Online) {
                hiddenLoading();
                playerManager.stop();
                new DarkToast(this).toast(R.string.device_fff_line);
                return false;
            }
        }
        return true;
    }

    @SuppressLint("WakelockTimeout")
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The wake lock is created once and reused; onPause releases it each time.
        if (wakeLock == null) {
            try {
                wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, HSAPlayerActivity.class.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        wakeLock.acquire();
        if (isTokenInvalid) {
            // If the token is still invalid, the flag is cleared first, because handleTokenInvalid
            // shows its dialog only while the flag is false.
            if (VideoURLUtil.isHInnerVideo(mVideoPath) && !AudioUtils.isTokenValid()) {
                isTokenInvalid = false;
                handleTokenInvalid();
                return;
            }
            String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
            if (ToolUtils.isEmpty(saveGateWay)) {
                XLog.e(TAG, "saveGateway is empty");
                finish();
                return;
            } else {
                // The relative path is kept from the old URL, and gateway and token are replaced
                // to form the new URL.
                if (VideoURLUtil.isHInnerVideo(mVideoPath)) {
                    if (mFileItem.getAlbumId() != null) {
                        mVideoPath = originalSaveGateWay + "/rest/1.0/file" + "?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + getRelativePath(mVideoPath) + "&album_id=" + mFileItem.getAlbumId();
                    } else {
                        mVideoPath = originalSaveGateWay + "/rest/1.0/file" + "?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + getRelativePath(mVideoPath);
                    }
                }
            }
            // Cleared only after reopening, so a failed rebuild above leaves the flag set for the
            // next resume.
            playerManager.openVideo(mVideoPath);
            isTokenInvalid = false;
            if (HSApplication.getJobSchesuler() != null && HSApplication.getJobSchesuler().suspendFlag) {
                HSApplication.getJobSchesuler().resume();
            }
        }
    }

    @Override
    protected void onPause() {
        // The record is saved before pausing, so the position stored is the one at the moment the
        // screen left the foreground.
        super.onPause();
        MobclickAgent.onPause(this);
        saveRecordToDisk();
        if (wakeLock != null) {
            wakeLock.release();
        }

        if (playerManager != null) {
            pause();
        }
    }

    /**
     * All pauses go through here, so the centre play button appears unless the user is leaving.
     */
    private void pause() {
        playerManager.pause();
        if (needShowMidPlaying) showPauseView();
    }

    /**
     * Returns what follows the download marker. For example,
     * "...?access_token=t&action=download&path=%2Fv.mp4&album_id=3" gives "%2Fv.mp4&album_id=3",
     * album part included.
     */
    private String getRelativePath(String video) {
        return video.split("&action=download&path=")[1];
    }

    /**
     * The speed option whose tag equals currentSpeed is marked in both the landscape and the
     * portrait panel: blue text, a dot drawable and 78 dp right padding. The other options get
     * grey text and 50 dp padding.
     */
    private void refreshAllSpeedView() {
        for (int i = 0; i < verticalSpeed.getChildCount(); i++) {
            TextView childAt = (TextView) verticalSpeed.getChildAt(i);
            if (currentSpeed.equals(childAt.getTag())) {
                childAt.setTextColor(getResources().getColor(R.color.C_6BB1FF));
                Drawable drawableLeft = getResources().getDrawable(R.drawable.blue_selected_point);
                drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
                childAt.setCompoundDrawables(drawableLeft, null, null, null);
                childAt.setCompoundDrawablePadding(UIHelper.dip2px(20));
                childAt.setPadding(UIHelper.dip2px(50), UIHelper.dip2px(15), UIHelper.dip2px(78), UIHelper.dip2px(15));
            } else {
                childAt.setCompoundDrawables(null, null, null, null);
                childAt.setTextColor(getResources().getColor(R.color.c_ff999999));
                childAt.setPadding(UIHelper.dip2px(50), UIHelper.dip2px(15), UIHelper.dip2px(50), UIHelper.dip2px(15));
            }
        }
        for (int i = 0; i < horizontalSpeed.getChildCount(); i++) {
            TextView childAt = (TextView) horizontalSpeed.getChildAt(i);
            if (currentSpeed.equals(childAt.getTag())) {
                childAt.setTextColor(getResources().getColor(R.color.C_6BB1FF));
                Drawable drawableLeft = getResources().getDrawable(R.drawable.blue_selected_point);
                drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
                childAt.setCompoundDrawables(drawableLeft, null, null, null);
                childAt.setCompoundDrawablePadding(UIHelper.dip2px(20));
                childAt.setPadding(UIHelper.dip2px(50), UIHelper.dip2px(15), UIHelper.dip2px(78), UIHelper.dip2px(15));
            } else {
                childAt.setCompoundDrawables(null, null, null, null);
                childAt.setTextColor(getResources().getColor(R.color.c_ff999999));
                childAt.setPadding(UIHelper.dip2px(50), UIHelper.dip2px(15), UIHelper.dip2px(50), UIHelper.dip2px(15));
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void showInfo(boolean isClear) {
        if (isClear) {
            if (mDialog == null || !mDialog.isShowing()) {
                return;
            }
            mDialog.dismiss();
        }
        String date;
        String filePath = mFileItem.getFilePath();
        String fileName = mFileItem.getFileName();
        date = ToolUtils.isEmpty(String.valueOf(mFileItem.getModifyDate())) ? "" : ToolUtils.dateToString(mFileItem.getModifyDate(), "yyyy-MM-dd HH:mm:ss");
        String size = HSFileUtil.formatFromSizeByByte(mFileItem.getFileSize());
        // The shown path depends on the device kind: text after the last "drives" (six characters
        // skipped) for w100, the decoded part after "&path=" for h100, and the file URL with its
        // own size format for ezcloud.
        switch (device) {
            case R.string.w100:
                try {
                    String decodedPath = URLDecoder.decode(mFileItem.getFilePath(), "UTF-8");
                    filePath = decodedPath.substring(decodedPath.lastIndexOf("drives") + 6);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                date = ToolUtils.isEmpty(String.valueOf(mFileItem.getModifyDate())) ? "" : ToolUtils.dateToString(mFileItem.getModifyDate(), "yyyy-MM-dd HH:mm:ss");
                break;
            case R.string.h100:
                try {
                    filePath = URLDecoder.decode(mFileItem.getFilePath(), "UTF-8");
                    if (filePath.contains("&path=")) {
                        filePath = filePath.substring(filePath.lastIndexOf("&path=") + 6);
                    }
                    filePath = StringUtil.covertPath(HSAPlayerActivity.this, filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                date = ToolUtils.isEmpty(String.valueOf(mFileItem.getModifyDate())) ? "" : ToolUtils.dateToString(mFileItem.getModifyDate(), "yyyy-MM-dd HH:mm:ss");
                break;
            case R.string.ezcloud:
                filePath = mFileItem.getFileUrl();
                size = HSFileUtil.formatEZCLoudFromSize(mFileItem.getFileSize());
                break;
            default:

                break;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.video_full_screen_dialog, null);
        ImageView close = view.findViewById(R.id.close);
        TextView date_tv = view.findViewById(R.id.date);
        fileLength = view.findViewById(R.id.file_length);
        resolutionTv = view.findViewById(R.id.resolution);
        final String dateStr;
        // Shows a "getting" placeholder until the player knows the resolution; VIDEO_PREPARED
        // fills it in later.
        if (TextUtils.isEmpty(playerManager.getResolution())) {
            resolutionTv.setText(getString(R.string.video_resolution) + getString(R.string.obtaining1));
        } else {
            resolutionTv.setText(getString(R.string.video_resolution) + playerManager.getResolution());
        }
        // Local paths are labelled with a creation date and remote ones with a file date.
        if (!mVideoPath.startsWith("http")) {
            dateStr = getString(R.string.create_date);
        } else {
            dateStr = getString(R.string.file_data);
        }
        // The player's duration is preferred; the stored length is used only while videoLength is
        // empty or still the default.
        String length = calculateVideoLength(mFileItem.getVideoLength());
        if (TextUtils.isEmpty(videoLength) || videoLength.equals(getString(R.string.video_length_default))) {
            videoLength = length;
        }
        fileLength.setText(getString(R.string.video_length) + videoLength);
        TextView suffix = view.findViewById(R.id.tv_file_type);
        // The type is the lowercase text after the last dot, or the whole name when there is no
        // dot.
        String substring = mFileItem.getFileName().substring(mFileItem.getFileName().lastIndexOf(".") + 1).toLowerCase();
        suffix.setText(getString(R.string.video_type) + substring);
        TextView info = view.findViewById(R.id.info);
        TextView parameters = view.findViewById(R.id.parameters);
        TextView path2 = view.findViewById(R.id.path);
        date_tv.setText(ToolUtils.isEmpty(date) ? "" : dateStr + date);
        info.setText(ToolUtils.isEmpty(fileName) ? "" + getString(R.string.file_name)
                : getString(R.string.file_name) + fileName);
        parameters.setText(getString(R.string.file_size) + size);
        path2.setText(getString(R.string.img_path) + StringUtil.covertPath(HSAPlayerActivity.this, filePath));

        mDialog = new Dialog(this, R.style.Dialog);     //创建dialog
        mDialog.setContentView(view);
        Window window = mDialog.getWindow();
        mDialog.setCanceledOnTouchOutside(false);
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.alpha = 0.7f;
            mDialog.onWindowAttributesChanged(layoutParams);

            mDialog.show();
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
    }

    /**
     * -1 marks an unknown length and gives the default string. Other values are multiplied by 1000
     * into the unit stringForTime gets from the player; for example, 90 becomes 90000.
     */
    private String calculateVideoLength(long videoLength) {
        if (videoLength == -1) {
            return getString(R.string.video_length_default);
        } else {
            long l = videoLength * 1000;
            return VideoLengthUtil.stringForTime((int) l);
        }
    }

    /**
     * Slides in the info panel for the current orientation: from the right in landscape, from
     * below in portrait. With isClear it only refreshes a panel that is already visible.
     */
    private void showInfoView(boolean isClear) {
        if (isClear &&
                llHorizontalDetail.getVisibility() == View.GONE
                && llVerticalDetail.getVisibility() == View.GONE) {
            return;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            llHorizontalDetail.setVisibility(View.VISIBLE);
            translationXAnimate(llHorizontalDetail, UIHelper.dip2px(300), 0, true);
            showInfoView(llHorizontalDetail);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            llVerticalDetail.setVisibility(View.VISIBLE);
            translationYAnimate(llVerticalDetail, UIHelper.dip2px(300), 0, true);
            showInfoView(llVerticalDetail);
        }
    }

    /**
     * Fills the given panel with name, length, size, resolution, type, path and time, using the
     * same per-device path and size rules as showInfo.
     */
    private void showInfoView(View view) {
        String filePath = mFileItem.getFilePath();
        String fileName = mFileItem.getFileName();
        String date = ToolUtils.isEmpty(String.valueOf(mFileItem.getModifyDate())) ? "" : ToolUtils.dateToString(mFileItem.getModifyDate(), "yyyy-MM-dd HH:mm:ss");
        String size = HSFileUtil.formatFromSizeByByte(mFileItem.getFileSize());
        switch (device) {
            case R.string.w100:
                try {
                    String decodedPath = URLDecoder.decode(mFileItem.getFilePath(), "UTF-8");
                    filePath = decodedPath.substring(decodedPath.lastIndexOf("drives") + 6);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                date = ToolUtils.isEmpty(String.valueOf(mFileItem.getModifyDate())) ? "" : ToolUtils.dateToString(mFileItem.getModifyDate(), "yyyy-MM-dd HH:mm:ss");
                break;
            case R.string.h100:
                try {
                    filePath = URLDecoder.decode(mFileItem.getFilePath(), "UTF-8");
                    if (filePath.contains("&path=")) {
                        filePath = filePath.substring(filePath.lastIndexOf("&path=") + 6);
                    }
                    filePath = StringUtil.covertPath(HSAPlayerActivity.this, filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                date = ToolUtils.isEmpty(String.valueOf(mFileItem.getModifyDate())) ? "" : ToolUtils.dateToString(mFileItem.getModifyDate(), "yyyy-MM-dd HH:mm:ss");
                break;
            case R.string.ezcloud:
                filePath = mFileItem.getFileUrl();
                size = HSFileUtil.formatEZCLoudFromSize(mFileItem.getFileSize());
                break;
            default:

                break;
        }

        TextView name = view.findViewById(R.id.name);
        // These fields now point at this panel's views, so VIDEO_PREPARED updates the panel and
        // not an older dialog.
        fileLength = view.findViewById(R.id.length);
        TextView size_tv = view.findViewById(R.id.size);
        resolutionTv = view.findViewById(R.id.dimen);
        TextView type = view.findViewById(R.id.type);
        TextView path2 = view.findViewById(R.id.path);
        TextView time = view.findViewById(R.id.time);
        name.setText(TextUtils.isEmpty(fileName) ? "" : fileName);
        String length = calculateVideoLength(mFileItem.getVideoLength());
        if (TextUtils.isEmpty(videoLength) || videoLength.equals(getString(R.string.video_length_default))) {
            videoLength = length;
        }
        fileLength.setText(videoLength);
        size_tv.setText(size);
        if (TextUtils.isEmpty(playerManager.getResolution())) {
            resolutionTv.setText(R.string.obtaining1);
        } else {
            resolutionTv.setText(playerManager.getResolution());
        }
        String substring = mFileItem.getFileName().substring(mFileItem.getFileName().lastIndexOf(".") + 1).toLowerCase();
        type.setText(substring);
        path2.setText(StringUtil.covertPath(HSAPlayerActivity.this, filePath));
        time.setText(TextUtils.isEmpty(date) ? "" : date);
    }

    /**
     * Moves i steps (-1 or 1) through the current list: it saves the current record, resets
     * per-video state, builds the new URL and opens it. Items that are restricted or empty are
     * skipped by calling again with the same step from the new position.
     */
    private void onPreviousOrNextClick(int i) {
        XLog.d(TAG, "onPreviousOrNextClick  :  " + i);
        int size;
        if (!isFromVideoList) {
            if (HSApplication.getInstance().getFileItemList().size() == 0) {
                XLog.e(TAG, "==fileItems size = " + HSApplication.getInstance().getFileItemList().size());
                return;
            }
            size = HSApplication.getInstance().getFileItemList().size();
        } else {
            size = HSApplication.getInstance().getAllItemForOperations().size();
        }
        // Running past either end stops with a toast and leaves the current video alone.
        if (position + i >= size) {
            new DarkToast(this).toast(R.string.last_video);
            return;
        }
        if (position + i < 0) {
            new DarkToast(this).toast(R.string.first_video);
            return;
        }
        noMoreVideo.setVisibility(View.GONE);
        // The outgoing video's record is saved before reset() clears position and duration.
        saveRecordToDisk();
        reset();
        refreshAllSpeedView();

        if (!isFromVideoList) {
            List<HSFileItem> fileList = HSApplication.getInstance().getFileItemList();
            // Adding size keeps the operand non-negative. For example, position 0, size 5 and i =
            // 1 give (0+5+1)%5 = 1.
            position = (position + size + i) % size;
            mFileItem = fileList.get(position);
            XLog.i(TAG, "视频模块收到了传来的整个视频列表,所点击的fileItem.getFilePath = " + mFileItem.getFilePath());
            if (ToolUtils.remoteRestrictionTip(mFileItem)) {
                onPreviousOrNextClick(i);
                return;
            }
            mVideoPath = mFileItem.getFilePath();
            // Only device URLs are rebuilt with the current gateway and token; local and other
            // paths are used as they are.
            mVideoPath = !VideoURLUtil.isHInnerVideo(mVideoPath) ? mVideoPath : (mFileItem.getAlbumId() != null ?
                    originalSaveGateWay + "/rest/1.0/file" + "?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + getRelativePath(mVideoPath) + "&album_id=" + mFileItem.getAlbumId() :
                    originalSaveGateWay + "/rest/1.0/file" + "?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + getRelativePath(mVideoPath));

            title.setText(mFileItem.getFileName());
            // A refused check leaves the title already changed, but nothing is opened.
            if (!judgeNetworkStatus(mVideoPath)) {
                return;
            }
            playerManager.openVideo(mVideoPath);
        } else {
            // A category data request for the current position is started before moving, because
            // the operation list is shared and filled by such requests.
            dynamicLoadData(position);
            List<HSFileItemForOperation> fileItemForOperationLis = HSApplication.getInstance().getAllItemForOperations();
            position = (position + size + i) % size;
            HSFileItemForOperation fileItemForOperation = fileItemForOperationLis.get(position);
            if (fileItemForOperation == null || fileItemForOperation.getFileItem() == null) {
                onPreviousOrNextClick(i);
                return;
            }
            mFileItem = fileItemForOperation.getFileItem();
            if (ToolUtils.remoteRestrictionTip(mFileItem)) {
                onPreviousOrNextClick(i);
                return;
            }
            mVideoPath = mFileItem.getFilePath();
            String videoUrl = null;
            // Items with an album id reuse the relative part of their stored URL; the others
            // encode the raw file path.
            if (mFileItem.getAlbumId() != null) {
                videoUrl = originalSaveGateWay + "/rest/1.0/file" + "?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" +  getRelativePath(mVideoPath) + "&album_id=" + mFileItem.getAlbumId();
            } else {
                try {
                    videoUrl = originalSaveGateWay + "/rest/1.0/file" + "?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + URLEncoder.encode(mFileItem.getFilePath(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            XLog.d(TAG, "mVideoPath  :  " + mVideoPath);
            // The raw path is logged first, then replaced by the built URL.
            mVideoPath = videoUrl;
            title.setText(mFileItem.getFileName());
            if (!judgeNetworkStatus(mVideoPath)) {
                return;
            }
            playerManager.openVideo(mVideoPath);
        }
    }

    /**
     * The request calculator is created once and reused. Each call starts a new HSCategoryData
     * request for video files in time mode, for the current device serial and the given position.
     */
    private void dynamicLoadData(int position) {
        if (reqLocCalculator == null) {
            reqLocCalculator = new HSReqLocCalculator(headerIdList, frameList, HSModeType.TimeMode.getModeType());
        }
        new HSCategoryData(HSApplication.mContext, reqLocCalculator, headerIdList, frameList).setParams(HSDeviceInfo.CURRENT_SN, HSFileManager.FileTypeFilter.VIDEO, HSModeType.TimeMode.getModeType(), "0000").setPosition(position).start();
    }

    /**
     * Gaining audio focus resumes playback; any kind of focus loss pauses it.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (playerManager != null)
                        playerManager.start();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (playerManager != null)
                        pause();
                    break;
            }
        }
    };

    /**
     * Follows the system auto-rotate switch: sensor orientation when it is on, no sensor when it
     * is off. This also replaces any orientation set by the lock button.
     */
    private ContentObserver rotationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            int rotation = Settings.System.getInt(getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 0);
            if (rotation == 1) {
                XLog.e("zyqorien", "允许屏幕自动旋转");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                XLog.e("zyqorien", "屏幕不允许旋转了");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            }
        }
    };

    /**
     * Watches the auto-rotate setting and pauses playback on every phone call state, on an
     * incoming SMS and when the screen turns off. Each pause happens only while the video is
     * playing.
     */
    private void registerListener() {

        getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true,
                rotationObserver);
        mPhoneStateListener = new HSPhoneStateListener(this);
        mPhoneStateListener.register(new HSPhoneStateListener.CallStateListener() {
            @Override
            public void onCallIDLE() {
                if (playerManager != null && playerManager.isPlaying()) {
                    pause();
                }
            }

            @Override
            public void onCallOUT() {
                if (playerManager != null && playerManager.isPlaying()) {
                    pause();
                }
            }

            @Override
            public void onCallOFFHOOK() {
                if (playerManager != null && playerManager.isPlaying()) {
                    pause();
                }
            }

            @Override
            public void onCallRING() {
                if (playerManager != null && playerManager.isPlaying()) {
                    pause();
                }
            }
        });

        mSmsStateListener = new HSSmsStateListener(this);
        mSmsStateListener.register(new HSSmsStateListener.MessageListener() {
            @Override
            public void onReceived() {
                if (playerManager != null && playerManager.isPlaying()) {
                    pause();
                }
            }
        });

        mScreenStateListener = new HSScreenStateListener(this);
        mScreenStateListener.register(new HSScreenStateListener.ScreenStateListener() {

            @Override
            public void onScreenOn() {

            }

            @Override
            public void onScreenOff() {
                if (playerManager != null && playerManager.isPlaying()) {
                    pause();
                }
            }

            @Override
            public void onUserPresent() {

            }
        });
    }

    /**
     * Requests lasting focus on the music stream; afChangeListener gets later changes, and
     * onDestroy abandons the focus.
     */
    private void registerAudioFocus() {
        if (audioManager == null) {
            audioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
        }
        audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * When the receiver reports false and the video comes from a USB disk, the screen closes,
     * because the file is no longer reachable.
     */
    private void registerReceiver() {
        mHSSdCardChangeReceiver = new HSSDCardChangeReceiver() {
            @Override
            public void changeNetStatus(boolean flag) {
                if (flag) {
                    XLog.e("HSIJKVideoPlayerActivity", "flag ==true");
                } else {
                    if (device == R.string.udisk) {
                        finish();
                    }
                }
            }
        };
        HSApplication.getInstance().registerReceiver(this, mHSSdCardChangeReceiver);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(final String event) {
        XLog.e(TAG, "onMainThread" + event);
        if (!"no_network_connect".equals(event)) {
            if (viewHandler != null) {
                viewHandler.removeMessages(NO_NETWORK);
            }
        }
        if(!VideoURLUtil.isHInnerVideo(mVideoPath)) return;
        switch (event) {
            case "h100_online":
                isH100Online = true;
                break;
            case "h100_offline":
                XLog.e(TAG, "H100_OFFLINE");
                isH100Online = false;
                // The offline toast shows only while playback is failing, not yet playing, or
                // buffering, and only when the network itself is up, so the no-network case is not
                // reported twice.
                if ((hasError || !playerManager.isInPlaybackState() || isBuffering) && hasNetwork) {
                    hiddenLoading();
                    new DarkToast(this).toast(R.string.device_fff_line);
                }
                return;
            // Hides the gesture panels for a screenshot, then falls through to the default branch,
            // which logs the event.
            case "ScreenShotMessage":
                volumeLayout.setVisibility(View.GONE);
                brightLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
            default:
                XLog.e(TAG, "未处理的消息 : " + event);
                break;
            // The position loop stops and playback pauses before the re-login dialog shows.
            case "token_invalid":
                if (viewHandler != null && playerManager != null) {
                    viewHandler.removeMessages(REFRESH_POSITION);
                    pause();
                }
                XLog.e(TAG, "TOKEN INVALID");
                handleTokenInvalid();
                break;
            // The no-network screen comes after four seconds; any other event in that window
            // cancels it.
            case "no_network_connect":
                hasNetwork = false;
                if (viewHandler != null) {
                    viewHandler.sendEmptyMessageDelayed(NO_NETWORK, 4000);
                }
                break;
            // Marks the network as down; the "changing network" loading text shows only if
            // playback had already failed.
            case "changenetwork":
                XLog.e(TAG, "CHANGE_NETWEORK");
                hasNetwork = false;
                if (hasError) {
                    showLoading(getString(R.string.network_changing));
                }
                break;
            case "changesuccess":
                XLog.e(TAG, "CHANGE_NETWEORK_SUCCESS");
                hasNetwork = true;
                String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                // Nothing is reopened when the gateway is empty or unchanged.
                if (TextUtils.isEmpty(saveGateWay) || saveGateWay.equals(originalSaveGateWay)) {
                    XLog.e(TAG, "saveGateway is same");
                    return;
                } else {
                    XLog.e(TAG, "saveGateway has changed");
                    // Only the gateway part of the URL is swapped; token and path stay. The new
                    // gateway becomes the base for later URL building.
                    String newPath = mVideoPath.replace(originalSaveGateWay, saveGateWay);
                    originalSaveGateWay = saveGateWay;
                    mFileItem.setFilePath(newPath);
                    mVideoPath = newPath;
                    // Off Wi-Fi, playback goes on only if the user already agreed to mobile data;
                    // otherwise it pauses behind the consent screen.
                    if (!NetUtils.isWifiNetwork(this)) {
                        if (HSApplication.useMobileForVideo) {
                            new DarkToast(this).toast(R.string.mobile_network_warning);
                            goOnPlay();
                        } else {
                            pause();
                            showWarning();
                        }
                    } else {
                        goOnPlay();
                    }
                }
                break;
        }
    }

    /**
     * Shows one re-login dialog per expiry. Re-login clears the stored token and opens the login
     * screen, and onResume then reopens the video. Cancel closes the player.
     */
    private void handleTokenInvalid() {
        XLog.e(TAG, "token失效");
        if (isTokenInvalid) return;
        isTokenInvalid = true;

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(R.string.confirm_relogin);
        builder.setPositiveButton(R.string.re_login,
                (dialog, which) -> {
                    SharedPreferencesUtil.setPersistentData(HSApplication.getContext(), "token", "");
                    INSMSPhoneNumActivity.start(HSAPlayerActivity.this, 4);
                    dialog.dismiss();
                });
        builder.setNegativeButton(R.string.cancel,
                (dialog, which) -> {
                    dialog.dismiss();
                    HSAPlayerActivity.this.finish();
                });
        try {
            // Nothing is shown while the activity is finishing; any exception from showing is only
            // printed.
            if (!isFinishing()) {
                builder.create().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        saveRecordToDisk();
        playerManager.destroy();
        EventBus.getDefault().unregister(this);
        try {
            timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Passing null removes every pending message and posted runnable, so nothing runs against
        // the destroyed views.
        viewHandler.removeCallbacksAndMessages(null);
        if (rotationObserver != null)
            getContentResolver().unregisterContentObserver(rotationObserver);
        if (audioManager != null) {
            audioManager.abandonAudioFocus(afChangeListener);
            audioManager = null;
        }
        if (mScreenStateListener != null) {
            mScreenStateListener.unregister();
            mScreenStateListener = null;
        }
        if (mPhoneStateListener != null) {
            mPhoneStateListener.unregister();
            mPhoneStateListener = null;
        }
        if (mSmsStateListener != null) {
            mSmsStateListener.unregister();
            mSmsStateListener = null;
        }
        if (mHSSdCardChangeReceiver != null) {
            unregisterReceiver(mHSSdCardChangeReceiver);
            mHSSdCardChangeReceiver = null;
        }

        HSTrafficManager.getInstance().stopTimerTask();
        ToolUtils.clearImageAllCache(this, HSAPlayerManager.VIDEO_CACHE_DIR);
    }

    //videoViewListener begin


    @Override
    public void onVideoPrepared() {
        // Resets per-video state for the newly prepared video and stops the buffering watchdog. It
        // sets up tracks, subtitles and padding, queues the VIDEO_PREPARED UI update, restarts the
        // position loop, and finally restores the saved settings, which also starts playback.
        XLog.d(TAG, "onVideoPrepared ");
        // Recording is enabled again, because a missing-file or permission error on an earlier
        // item may have turned it off.
        needSaveRecord = true;
        hasError = false;
        currentPosition = 0;
        duration = playerManager.getDuration();
        isCompleted = false;
        playerSeekBar.setEnabled(true);
        try {
            timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        isBuffering = false;

        // needShowTrack is set only when tracks exist, so showTrackAndSubtitle shows the button
        // only then.
        ArrayList<String> audioTrackList = playerManager.getAudioTrackList();
        if (audioTrackList.size() > 0) {
            needShowTrack = true;
            trackView.initData(audioTrackList);
        }
        int width = playerManager.getVideoWidth();
        int height = playerManager.getVideoHeight();
        // This uses the decor view's current size, unlike the frame measured in onCreate that
        // onConfigurationChanged uses.
        int windowWidth = getWindow().getDecorView().getWidth();
        int windowHeight = getWindow().getDecorView().getHeight();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            subtitleText.setPadding(0, 0, 0, 0);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            if (width > 0 && height > 0) {
                int newHeight = windowWidth * height / width;

                if (newHeight < windowHeight) {
                    subtitleText.setPadding(0, 0, 0, (windowHeight - newHeight) / 2);
                }
            }
        }

        ArrayList<String> subtitleList = playerManager.getSubtitleList();
        // The subtitle chooser defaults to internal subtitle "0"; applyRecordFromDisk may then
        // override it.
        subtitleChooseView.setInnerList(subtitleList, mVideoPath);
        subtitleChooseView.setCurrentInternalSubtitle("0");
        viewHandler.sendEmptyMessage(VIDEO_PREPARED);
        // Any queued tick is removed before one is sent, so only one refresh loop runs.
        viewHandler.removeMessages(REFRESH_POSITION);
        viewHandler.sendEmptyMessage(REFRESH_POSITION);
        applyRecordFromDisk();

    }

    @Override
    public void onVideoCompleted(String endState) {
        XLog.d(TAG, "onVideoCompleted   :  " + endState);
        videoCompletedUIChange();
        playerSeekBar.setEnabled(false);
        try {
            timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        isBuffering = false;
        viewHandler.removeMessages(REFRESH_POSITION);
        showBlackBackground();
        // Only "0x0" resets the position and sets isCompleted, so only a normal end is saved as
        // watched to the end.
        switch (endState) {
            case "0x0":
                Message next = Message.obtain();
                next.what = VIDEO_COMPLETED;
                currentPosition = 0;
                isCompleted = true;
                next.obj = true;
                viewHandler.sendMessage(next);
                break;
            case "0x1":
                Message count = Message.obtain();
                count.what = VIDEO_COMPLETED;
                count.obj = false;
                viewHandler.sendMessage(count);
                break;
            default:
                hiddenLoading();
                Message hanble = Message.obtain();
                hanble.what = READ_FRAME_ERROR;
                hanble.obj = endState;
                viewHandler.sendMessage(hanble);
                break;
        }

        // The record is updated in memory only; it is written to disk later on pause, on destroy
        // or on switching videos.
        if (needSaveRecord) {
            saveRecord();
        }
        hiddenSpeedOrTrack();
    }

    /**
     * Puts the time labels into their unknown state and empties the progress bar. The icon is set
     * to the pause asset without being animated.
     */
    private void videoCompletedUIChange() {
        playTime.setText(VideoLengthUtil.stringForTime(-1));
        durationTv.setText(VideoLengthUtil.stringForTime(-1));
        positionAndDuration.setText(VideoLengthUtil.stringForTime(-1) + " / " + VideoLengthUtil.stringForTime(-1));
        speed.setText(getResources().getString(R.string.speed));
        playerSeekBar.setProgress(0);
        playerSeekBar.setSecondaryProgress(0);
        startPause.setAnimation("pause.json");
    }

    @Override
    public void onVideoStateChange(int currentState, int preState) {
        XLog.d(TAG, "onVideoStateChange   currentState : " + currentState + "   preState : " + preState);
        Message message = Message.obtain();
        message.what = VIDEO_STATE_CHANGE;
        message.arg1 = currentState;
        message.arg2 = preState;
        viewHandler.sendMessage(message);
    }

    @Override
    public void onSeekCompleted() {
        isSeeking = false;
        viewHandler.sendEmptyMessageDelayed(REFRESH_POSITION, 1000);
    }

    @Override
    public void onVideoBuffering(final int percent, String netSpeed) {
        XLog.d(TAG, "onVideoBuffering   percent : " + percent + "   speed : " + netSpeed);
        bufferingPercent = percent;
        // A new timer starts only at the beginning of a buffering episode; later updates change
        // only bufferingPercent.
        if (!isBuffering) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                // The task's counters survive between ticks. The first tick always differs from -1
                // and sets the baseline; each tick with an unchanged value adds one.
                private int oldPercent = -1;
                private int num = 0;

                @Override
                public void run() {
                    int latestPercent = bufferingPercent;
                    if (oldPercent == latestPercent) {
                        num++;
                    } else {
                        oldPercent = latestPercent;
                        num = 0;
                    }
                    // The error fires on the 61st tick with no change, about 61 seconds after the
                    // last change. The task then cancels its own timer.
                    if (num > 60) {
                        Message readFrameError = Message.obtain();
                        readFrameError.what = READ_FRAME_ERROR;
                        readFrameError.obj = "0x80000003";
                        viewHandler.sendMessage(readFrameError);
                        timer.cancel();
                    }
                }
            }, 0, 1000);
        }
        // A dip below 50 percent arms needWriteLog, so the handler logs the episode once buffering
        // passes 50 again.
        if (percent < 50) {
            needWriteLog = true;
        }
        // While buffering, the position loop stops and the speed text is refreshed once after ten
        // seconds. Reaching 100 percent ends the episode and restarts the loop a second later.
        if (percent < 100) {     //没有缓冲完成
            isBuffering = true;
            Message obtain = Message.obtain();
            obtain.obj = netSpeed;
            obtain.arg1 = percent;
            obtain.what = VIDEO_BUFFERING;
            viewHandler.removeMessages(REFRESH_POSITION);
            viewHandler.sendMessage(obtain);
            viewHandler.removeMessages(AUTO_REFRESH_NET_SPEED);
            viewHandler.sendEmptyMessageDelayed(AUTO_REFRESH_NET_SPEED, AUTO_REFRESH_NET_SPEED_TIME);
        } else {
            try {
                timer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            isBuffering = false;
            viewHandler.sendEmptyMessage(VIDEO_BUFFERING_END);
            viewHandler.removeMessages(REFRESH_POSITION);
            viewHandler.sendEmptyMessageDelayed(REFRESH_POSITION, 1000);
        }
    }

    @Override
    public void showBlackBackground() {
        background.setVisibility(View.VISIBLE);
    }

    @Override
    public void hiddenBlackBackground() {
        background.setVisibility(View.GONE);
    }

    @Override
    public void showLoading(String text) {
        // The centre play button and the end-of-list overlay are hidden so they do not sit on top
        // of the spinner. The animation is cancelled first, so it starts again from its beginning.
        hiddenPauseView();
        noMoreVideo.setVisibility(View.GONE);
        loadLayout.setVisibility(View.VISIBLE);
        load_tv.setVisibility(View.VISIBLE);
        load_tv.setText(text);
        load_img.cancelAnimation();
        load_img.playAnimation();
    }

    @Override
    public void hiddenLoading() {
        load_img.cancelAnimation();
        loadLayout.setVisibility(View.GONE);
        load_tv.setVisibility(View.GONE);
    }
    //videoViewListener end

    //playerViewListener begin

    @Override
    public boolean isOverLayoutShowing() {
        return overlayTop.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showOverLayout() {
        screenLock.setVisibility(View.VISIBLE);
        if (screenLockEnable) {
            overlayTop.setVisibility(View.GONE);
            playerOverlay.setVisibility(View.GONE);
            playerOverlayTime.setVisibility(View.GONE);
        } else {
            overlayTop.setVisibility(View.VISIBLE);
            playerOverlay.setVisibility(View.VISIBLE);
            playerOverlayTime.setVisibility(View.VISIBLE);
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showTrackAndSubtitle();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            subtitleTv.setVisibility(View.GONE);
            audioTrack.setVisibility(View.GONE);
        }
        viewHandler.removeMessages(HIDDEN_OVERLAY);
        viewHandler.sendEmptyMessageDelayed(HIDDEN_OVERLAY, AUTO_HIDDEN_TIME);
    }

    @Override
    public void hiddenOverLayout() {
        overlayTop.setVisibility(View.GONE);
        playerOverlay.setVisibility(View.GONE);
        playerOverlayTime.setVisibility(View.GONE);
        screenLock.setVisibility(View.GONE);
        viewHandler.removeMessages(HIDDEN_OVERLAY);
    }

    @Override
    public boolean getScreenLockEnable() {
        return this.screenLockEnable;
    }

    @Override
    public Point getGestureRootWidthAndHeight() {
        return new Point(gestureRoot.getWidth(), gestureRoot.getHeight());
    }

    @Override
    public void onGestureModeChange(int type) {
        switch (type) {
            case PlayerGestureHelper.MODE_NONE:   //无手势
                volumeLayout.setVisibility(View.GONE);
                brightLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                break;
            case PlayerGestureHelper.MODE_VOLUME:   //音量
                volumeLayout.setVisibility(View.VISIBLE);
                break;
            case PlayerGestureHelper.MODE_BRIGHTNESS:   //亮度
                brightLayout.setVisibility(View.VISIBLE);
                break;
            case PlayerGestureHelper.MODE_PROGRESS:   //进度
                if (playerSeekBar.isEnabled()) {
                    progressLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public float getBrightness() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        float curBrightness = lp.screenBrightness;
        if (curBrightness < 0) {
            try {
                curBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                curBrightness = 0;
            }
            return curBrightness / 255f;
        }
        return curBrightness;
    }

    @Override
    public int getVolume() {
        if (audioManager == null)
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        } else {
            return 0;
        }
    }

    @Override
    public int getMaxVolume() {
        if (audioManager == null)
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } else {
            return 1;
        }
    }

    @Override
    public void setVolume(int value, int percent, boolean needToSeekBar) {
        if (needToSeekBar)
            volumeSeekBar.setProgress(percent);
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setBrightness(float value, boolean needToSeekBar) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = value;
        getWindow().setAttributes(lp);
        if (needToSeekBar)
            brightTv.setProgress((int) (lp.screenBrightness * 100));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setPosition(int value, boolean needToSeekBar) {
        progressTv.setText(VideoLengthUtil.stringForTime(value));
        viewHandler.removeMessages(REFRESH_POSITION);
        int progress = (int) Math.ceil(1000f / duration * value);
        progress = progress > 980 ? 1000 : progress;
        playerSeekBar.setProgress(progress);
        playTime.setText(VideoLengthUtil.stringForTime(value));
        positionAndDuration.setText(VideoLengthUtil.stringForTime(value) + " / " + VideoLengthUtil.stringForTime(duration));
    }

    @Override
    public boolean isSpeedOrTrackShowing() {
        return verticalSpeed.getVisibility() == View.VISIBLE || horizontalSpeed.getVisibility() == View.VISIBLE
                || trackView.getVisibility() == View.VISIBLE || subtitleChooseView.getVisibility() == View.VISIBLE || llVerticalDetail.getVisibility() == View.VISIBLE
                || llHorizontalDetail.getVisibility() == View.VISIBLE;
    }

    @Override
    public void hiddenSpeedOrTrack() {
        translationXAnimate(verticalSpeed, 0, UIHelper.dip2px(240), false);
        translationYAnimate(horizontalSpeed, 0, UIHelper.dip2px(300), false);
        translationYAnimate(llVerticalDetail, 0, UIHelper.dip2px(300), false);
        translationXAnimate(llHorizontalDetail, 0, UIHelper.dip2px(300), false);
        translationXAnimate(trackView, 0, UIHelper.dip2px(300), false);  //音轨选择
        translationXAnimate(subtitleChooseView, 0, UIHelper.dip2px(300), false);
        showOverLayout();
    }

    @Override
    public void onAudioTrackClick(int checkedId) {
        playerManager.setAudioTrack(String.valueOf(checkedId));
        currentAudioTrack = checkedId;
    }

    @Override
    public void onInternalSubtitleSet(String position) {
        playerManager.setInternalSubtitle(position);
        currentInternalSubtitle = position;
        currentExternalSubtitle = "";
    }

    @Override
    public void onExternalSubtitleSet(String path) {
        playerManager.setExternalSubtitle(path);
        currentExternalSubtitle = path;
        currentInternalSubtitle = "";
    }

    @Override
    public void onSubtitleSwitchClick(boolean are) {
        if (are) {
            subtitleText.setVisibility(View.VISIBLE);
        } else {
            subtitleText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSubtitleRefresh(String subtitle) {
        Message message = viewHandler.obtainMessage();
        message.obj = subtitle;
        message.what = REFRESH_SUBTITLE;
        viewHandler.sendMessage(message);
    }

    @Override
    public void showPauseView() {
        play.setVisibility(View.VISIBLE);
        playNextIv.setImageResource(R.drawable.start_play_btn);
        playNextTv.setVisibility(View.GONE);
    }

    @Override
    public void hiddenPauseView() {
        play.setVisibility(View.GONE);
    }

    //playerViewListener end

    private void translationXAnimate(final View view, int from, int to, boolean isShow) {
        // A hide call on a view that is already GONE is skipped. A show call starts from the given
        // offset; a hide call sets the view to GONE once its 350 ms animation ends.
        if (!isShow && view.getVisibility() == View.GONE) {
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", from, to);
        animator.setDuration(350);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        if (!isShow) {   //隐藏动画结束后隐藏view
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.GONE);
                }
            });
        }
        animator.start();
    }

    private void translationYAnimate(final View view, int from, int to, boolean isShow) {
        // Same as translationXAnimate, but slides on the vertical axis for the portrait panels.
        if (!isShow && view.getVisibility() == View.GONE) {
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", from, to);
        animator.setDuration(350);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        if (!isShow) {   //隐藏动画结束后隐藏view
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.GONE);
                }
            });
        }
        animator.start();
    }

    @Override
    public void onBackPressed() {
        needShowMidPlaying = false;
        super.onBackPressed();

    }

    //IActivityInfo begin
    @Override
    public boolean getActivityInfo_2() {
        // Reports the screen-lock state to the feedback picture manager interface.
        return screenLockEnable;
    }
    //IActivityInfo end

    /**
     * 跳转前检查是否存在播放需要,如果存在则需要显示下一集悬浮按钮显示
     **/
    private void playNextOrNoMore(boolean needShow) {
        // After a normal end, either shows the end-of-list message or turns the centre button into
        // "play next", depending on whether another item follows in the current list.
        int size;
        if (!isFromVideoList) {
            size = HSApplication.getInstance().getFileItemList().size();
        } else {
            size = HSApplication.getInstance().getAllItemForOperations().size();
        }
        if (needShow) {
            if (position + 1 >= size) {
                noMoreVideo.setVisibility(View.VISIBLE);
                noMoreTv.setText(R.string.no_more_videos);
            } else {
                play.setVisibility(View.VISIBLE);
                playNextIv.setImageResource(R.drawable.next_play_btn);
                playNextTv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the loading overlay and opens mVideoPath again from the start; the saved position is
     * restored in onVideoPrepared.
     */
    private void goOnPlay() {
        XLog.e(TAG, "goOnPlay,  currentPosition ==" + currentPosition);
        showLoading(getString(R.string.loading));
        playerManager.openVideo(mVideoPath);
    }

    /**
     * Emits one status code from the device's get_info call for the path. The three codes the
     * read-error path handles are passed on as they are; any other response emits -1. An HTTP
     * failure completes without a value, so the subscriber then shows nothing.
     */
    private Observable<Integer> queryIfFileExists(final String filePath) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> e) {
                // filePath is used exactly as taken from the playback URL, so it is still in its
                // encoded form.
                String url = originalSaveGateWay + "/rest/1.0/file"
                        + "?access_token=" + ToolUtils.getH100Token()
                        + "&action=get_info&path=" + filePath;

                HSH100OKHttp.getInstance().get(HSAPlayerActivity.this, url, null, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        // A response with none of the handled codes, or with no code at all, falls
                        // through to emit -1.
                        if (response.has("code")) {
                            try {
                                int code = response.getInt("code");
                                if (code == -2009 || code == -2005 || code == -1118) {
                                    e.onNext(code);
                                    e.onComplete();
                                    return;
                                }
                            } catch (JSONException e1) {
                                // On a parse failure, -1 is emitted before the error is signalled.
                                e.onNext(-1);
                                e1.printStackTrace();
                                e.onError(e1);
                            }
                        }
                        e.onNext(-1);
                        e.onComplete();
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        e.onComplete();
                    }
                });

            }
        });
    }

    /**
     * Explains the missing storage permission. Confirming reloads the saved device list, opens the
     * device file screen on top with CLEAR_TOP, and closes the player.
     */
    private void showDialogNoExternalPermission() {
        DialogUtil.memoryMessage(this, 0, StringDeviceUitl.getStringByDevice(R.string.no_external_permission, -1),
                (dialog, which) -> {
                    HSApplication.mDeviceList = SharedPreferencesUtil.getDeviceList(HSAPlayerActivity.this, "deviceList");
                    Intent intent3 = new Intent(HSAPlayerActivity.this, HSFileActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent3.putExtra("index", 0);
                    intent3.putExtra("currentItem", R.string.h100);
                    intent3.putIntegerArrayListExtra("mDeviceList", HSApplication.mDeviceList);
                    startActivityForResult(intent3, 2);
                    dialog.dismiss();
                    DialogUtil.unReactiveDialog = null;
                    finish();
                });
    }

}
