/*
 * Plays one video full screen through an ijkplayer IjkVideoView, turning intent extras or the
 * shared HSApplication lists into either a direct path or a gateway download URL that carries the
 * current access token. onCreate reads the source, builds the views, then starts playback, shows a
 * mobile-data warning or shows a no-network panel, registering audio focus, system listeners and
 * receivers in each of those branches. Player callbacks drive a loading overlay, resume positions
 * and error recovery, while EventBus string events and broadcast receivers react to gateway
 * changes, token expiry and lost connections. A short playback history (position, volume,
 * brightness) lives in recordBeanList, is read from disk on the first prepare, is updated by
 * saveRecord and is written by saveRecordToDisk on pause, destroy and the recent-apps key.
 * Previous and next wrap around whichever list the launch mode selects, and casting and subtitles
 * plug in through the superclass and SubtitleLoderManager.
 */
package com.selnelia.histor.ui.video;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.drawerlayout.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.VideoRecordBean;
import com.selnelia.histor.bean.h100.HSFrameListBean;
import com.selnelia.histor.bean.h100.HSModeType;
import com.selnelia.histor.dlna.ui.HSCastScreenListActivity;
import com.selnelia.histor.feedback.FeedbackPictureManager;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.filesmodel.h100i.remote.HSCategoryData;
import com.selnelia.histor.filesmodel.h100i.remote.HSCategoryDataListener;
import com.selnelia.histor.filesmodel.h100i.remote.HSReqLocCalculator;
import com.selnelia.histor.h100.newVideo.helper.VideoRecordHelper;
import com.selnelia.histor.login.HSLoginV3Activity;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.receivers.HSPhoneStateListener;
import com.selnelia.histor.ui.receivers.HSSDCardChangeReceiver;
import com.selnelia.histor.ui.receivers.HSScreenStateListener;
import com.selnelia.histor.ui.receivers.HSSmsStateListener;
import com.selnelia.histor.ui.video.subtitle.ISubtitleRender;
import com.selnelia.histor.ui.video.subtitle.SubtitleLoderManager;
import com.selnelia.histor.ui.video.subtitle.SubtitleView;
import com.selnelia.histor.ui.video.subtitle.ass.Caption;
import com.selnelia.histor.ui.video.subtitle.ass.TimedTextObject;
import com.selnelia.histor.ui.video.subtitle.srt.SubtitlesModel;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.utils.AudioUtils;
import com.selnelia.histor.utils.HSFileUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.HSWIFIUtil;
import com.selnelia.histor.utils.HdmiCastUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StringUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.histor.utils.UmAppUtil;
import com.selnelia.histor.utils.VideoLengthUtil;
import com.selnelia.histor.utils.VideoURLUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.example.content.RecentMediaStorage;
import tv.danmaku.ijk.media.example.fragments.TracksFragment;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.example.widget.media.MeasureHelper;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Acts as the track holder for the TracksFragment drawer, as the sink for parsed subtitles pushed
 * by SubtitleLoderManager, and as the source of the rotation flag for FeedbackPictureManager. The
 * superclass supplies init, destroy, hideDialog and showCastScreenDevices, which the cast button
 * and the lifecycle methods call.
 */
public class HSIJKVideoPlayerActivity extends HSCastScreenListActivity implements TracksFragment.ITrackHolder, ISubtitleRender, FeedbackPictureManager.ActivityInfoInf {

    private static final String TAG = "VideoActivity";

    /**
     * The string handed to the player. For gateway videos it is a full download URL, and later
     * code splits it on "path=" or "&action=download&path=", so a rebuilt value has to keep that
     * layout or those splits fail.
     */
    private String mVideoPath;

    private Dialog mDialog;

    private IjkVideoView mVideoView;
    private CustomMediaController mMediaController;
    private CastCustomMediaController mCastMediaController;

    private TextView mToastTextView;
    private TableLayout mHudView;
    private DrawerLayout mDrawerLayout;
    private ViewGroup mRightDrawer;

    private TextView mTitle;
    private TextView mSetSubtitle;
    private ImageView mInfo;
    private RelativeLayout mOverlayTop;
    private View mBack;
    private ImageView mCastScreen;
    private View mCastLine;
    private RelativeLayout mLoadLayout;
    private ImageView mLoadImg;
    private TextView mLoadingText;
    private RelativeLayout rlWarningLayout;
    private TextView tvWarningText;
    private TextView tvGoOn;

    /**
     * The onError what-code under which the resume, token, offline and file-existence handling
     * runs; every other what-code only shows a toast.
     */
    private static final int MEDIA_ERROR_IJK_PLAYER = -10000;
    /**
     * True while the loading overlay is up: loadStart sets it and loadFinish clears it, and the
     * error paths check it before hiding the overlay.
     */
    private boolean load = false;
    /**
     * Starts true so the first onPrepared can hide the overlay. setRecordProgress clears it and
     * onSeekComplete sets it again, so while a resume seek is pending the overlay stays until the
     * seek lands.
     */
    private boolean isSeekComplete = true;
    /**
     * False from each setVideoPath until onPrepared. onError uses it to tell a failure during
     * playback, which is retried from the saved position, from a failure to open, which shows a
     * toast and checks whether the file still exists.
     */
    private boolean isPrepared;
    /**
     * Set by onError and cleared by startPlay. "changenetwork" shows the connecting text only
     * while it is set, and "changesuccess" reloads even when the gateway is unchanged if playback
     * had failed.
     */
    private boolean hasErrored;
    /**
     * Set on completion. onPause then keeps playingTime at -1, so the record is stored as watched
     * to the end.
     */
    private boolean isPlayComplete;
    private AnimationDrawable animation;
    /**
     * Set the first time initPlayer runs. goOnPlay and the retry button use it to choose between a
     * full initPlayer and a plain startPlay, and onDestroy ends native profiling only when it is
     * set.
     */
    private boolean isPlayerInited;
    /**
     * Both flags start true in onCreate. h100Offline clears this one and "changesuccess" sets it
     * back, while NetworkReceiver sets isW100Online from a broadcast. onError shows the no-network
     * panel only when at least one of them is false.
     */
    private boolean isH100Online;
    private boolean isW100Online;

    private HSFileItem mFileItem;
    /**
     * Index into the list chosen by isFromVideoList. Previous and next step it modulo the list
     * size, and getCastScreenFile overwrites it from the cast bundle.
     */
    private int position;
    /**
     * A string resource id taken from the intent. The info dialog and the SD-card receiver switch
     * on it, and the cast button is shown only when it equals R.string.h100.
     */
    private int device;

    private SubtitleView mSubtitleView;

    /**
     * Cast support is initialised lazily on the first tap of the cast button; onDestroy calls
     * destroy only when this flag is set.
     */
    private boolean isInitCastScreen = false;

    InnerRecevier multiTaskReceiver;

    public void setPlayComplete(boolean playComplete) {
        isPlayComplete = playComplete;
    }

    public boolean isPlayComplete() {
        return isPlayComplete;
    }

    public String getVideoResolution() {
        return videoResolution;
    }

    public void setVideoResolution(String videoResolution) {
        this.videoResolution = videoResolution;
    }

    private String videoResolution;
    private String videoLength;

    /**
     * Called from onPrepared. It stores "width*height", so a 1920 by 1080 stream gives
     * "1920*1080", and derives the length text from the duration. If the info dialog is open and
     * waiting (resolutionObserver is non-null), subscribing to resolutionObservable pushes the new
     * resolution to it at once.
     */
    private void obtainResolution(IMediaPlayer mp) {

        int height = mp.getVideoHeight();
        int width = mp.getVideoWidth();
        String resolution = width + "*" + height;
        videoResolution = resolution;
        // The duration arrives in milliseconds and is turned into whole seconds, which
        // calculateVideoLength multiplies back, so the remainder is dropped: 125400 ms is shown as
        // 125000 ms.
        videoLength = calculateVideoLength(((int) mp.getDuration()) / 1000);
        KLog.e("zyqvr", "视频分辨率时" + videoResolution);
        if (resolutionObserver != null) {
            // resolutionObservable is cold, so each subscription emits the resolution current at
            // that moment and then completes.
            resolutionObservable.subscribe(resolutionObserver);
        }
    }

    /**
     * Message code for the delayed offline check. "no_network_connect" posts it with a 2000 ms
     * delay and any other network event removes it, so only a disconnection that lasts two seconds
     * marks the device offline.
     */
    private static final int NO_NETWORK = 2000;

    /**
     * Built during field initialisation on the thread that creates the activity, so its messages
     * run on the main thread, where h100Offline touches views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NO_NETWORK:
                    h100Offline();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * mHandler is also held strongly by the activity, so get() stays non-null while the activity
     * object is alive; callers still check for null.
     */
    private WeakReference<Handler> weakHandler = new WeakReference<>(mHandler);

    /**
     * A value of -1 means the length is unknown and yields the default text; any other value is
     * taken as seconds and converted to milliseconds, so 90 becomes stringForTime(90000).
     */
    private String calculateVideoLength(long vlengthFromH100) {
        String lengthString;
        if (vlengthFromH100 == -1) {
            lengthString = getString(R.string.video_length_default);
        } else {
            lengthString = stringForTime((int) (vlengthFromH100 * 1000));
        }
        return lengthString;
    }

    private String stringForTime(int timeMs) {
        return VideoLengthUtil.stringForTime(timeMs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // The fullscreen flag is set on the window before the layout is inflated, so the video
        // area is laid out without the status bar.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        setContentView(R.layout.activity_ijk_player);
        // Registered before any playback starts so onMainThread and getCastScreenFile receive
        // events from the start; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        isH100Online = true;
        isW100Online = true;

        // Must run before initView, because getCurrentTitle reads mFileItem and initView reads
        // device, isSingleItem and isTransferList, all of which loadData sets.
        loadData();
        // A null path covers a missing or null singleFileItem extra, an empty list and an
        // out-of-range position; nothing can be played, so the activity closes.
        if (mVideoPath == null) {
            finish();
        } else {
            // Every gateway URL rebuilt later starts with originalSaveGateWay, so a gateway video
            // without a saved gateway cannot be played or reloaded and the activity closes.
            if (VideoURLUtil.isHInnerVideo(mVideoPath) && ToolUtils.isEmpty(originalSaveGateWay)) {
                KLog.e("wzy6", "data error ---> no saveGateWay");
                finish();
            } else {
                initView();
                // With no network and a device file, only the no-network panel is shown. Audio
                // focus, listeners and receivers are still registered so a later retry can play.
                if (!isNetworkAvailable() && VideoURLUtil.isHInnerVideo(mVideoPath)) {
                    showNoNetwork();
                    registerAudioFocus();
                    registerListener();
                    registerReceiver();
                    audiomanager = (AudioManager) this.getApplicationContext()
                            .getSystemService(Context.AUDIO_SERVICE);
                } else {
                    // Playback starts at once on a non-mobile network, for any source that is not
                    // a gateway video, or after mobile data was accepted for video; otherwise the
                    // warning panel asks first and its "go on" button sets the flag and calls
                    // goOnPlay.
                    if (isWifiNetwork() || !VideoURLUtil.isHInnerVideo(mVideoPath) || HSApplication.useMobileForVideo) {
                        // A reminder toast appears only when a gateway video streams over mobile
                        // data because the user accepted it earlier.
                        if (!isWifiNetwork() && VideoURLUtil.isHInnerVideo(mVideoPath) && HSApplication.useMobileForVideo) {
                            ToastUtil.showShortToast(getString(R.string.no_wifi_warning));
                        }
                        // The overlay is shown before initPlayer, so it covers the time until
                        // onPrepared or the first audio frame hides it.
                        loadStart();
                        initPlayer();
                    } else {
                        showWarning();
                    }
                    registerAudioFocus();
                    registerListener();
                    registerReceiver();
                    audiomanager = (AudioManager) this.getApplicationContext()
                            .getSystemService(Context.AUDIO_SERVICE);
                    // Stops any service held in HSApplication and clears the reference, so that
                    // service does not keep running alongside this player.
                    if (HSApplication.getmService() != null) {
                        HSApplication.getmService().stopSelf();
                        HSApplication.setmService(null);
                    }
                }
            }
        }
    }

    /**
     * Follows the system auto-rotate setting: SENSOR lets the video turn with the device, NOSENSOR
     * keeps the current orientation. It is registered in registerListener and unregistered in
     * onDestroy, and its Handler delivers changes on the main thread.
     */
    private ContentObserver rotationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                KLog.e("zyqorien", "允许屏幕自动旋转");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                KLog.e("zyqorien", "屏幕不允许旋转了");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The rotation setting is read again on each resume because it may have changed while the
        // activity was in the background, when the observer's change alone would not have set the
        // orientation on return.
        if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            KLog.e("zyqorien", "允许屏幕自动旋转");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            KLog.e("zyqorien", "屏幕不允许旋转了");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        }
        KLog.e("zyqorien", "onResume");
        MobclickAgent.onResume(this);
        // isTokenInvalid is set while the relogin dialog is shown. On return, for example from the
        // login screen, either the dialog is raised again because the token is still invalid, or
        // the URL is rebuilt with the fresh token and playback restarts.
        if (isTokenInvalid) {
            if (VideoURLUtil.isHInnerVideo(mVideoPath) && !AudioUtils.isTokenValid()) {
                // The flag is cleared first because handleTokenInvalid shows its dialog only while
                // the flag is false.
                isTokenInvalid = false;
                handleTokenInvalid();
            } else {
                // The saved gateway is read only to confirm the device is still configured; the
                // rebuilt URL itself is based on originalSaveGateWay.
                String saveGateway = (String) SharedPreferencesUtil.getH100Param(this, "saveGateway", "");
                if (ToolUtils.isEmpty(saveGateway)) {
                    KLog.e("wzy6", "saveGateway is empty");
                    finish();
                } else {
                    String filePath;
                    // Non-gateway paths are reused as they are; gateway videos get a new download
                    // URL so the token obtained at login replaces the expired one, keeping the
                    // album id when the item has one.
                    if (mFileItem.getAlbumId() != null) {
                        if (!VideoURLUtil.isHInnerVideo(mVideoPath)) {
                            filePath = mVideoPath;
                        } else {
                            filePath = originalSaveGateWay + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + getRelativePath(mVideoPath)+"&album_id="+mFileItem.getAlbumId();
                        }

                    } else {
                        if (!VideoURLUtil.isHInnerVideo(mVideoPath)) {
                            filePath = mVideoPath;
                        } else {
                            filePath = originalSaveGateWay + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + getRelativePath(mVideoPath);
                        }
                    }
                    // Setting the path again makes the player prepare anew, and onPrepared seeks
                    // to playingTime if a position was saved when the token expired.
                    mVideoPath = filePath;
                    mVideoView.setVideoPath(filePath);
                    mVideoView.start();
                    isTokenInvalid = false;

                    // The heartbeat service is resumed only if it exists and reports itself
                    // suspended.
                    if (HSApplication.getheartbeatService() != null && HSApplication.getheartbeatService().suspendFlag) {
                        HSApplication.getheartbeatService().resume();
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        KLog.e("zyq", "onPause");
        MobclickAgent.onPause(this);
        // A position of 0 or less, as reported before preparation, does not overwrite a value
        // captured earlier; a finished video keeps playingTime at -1 so it is saved as watched.
        if (!isPlayComplete() && mVideoView.getCurrentPosition() > 0) {
            playingTime = mVideoView.getCurrentPosition();
        }
        // Saving on every pause writes the history to disk even if the process is killed while in
        // the background.
        saveRecordToDisk();
    }


    /**
     * References taken from HSApplication in loadData and passed to HSReqLocCalculator and
     * HSCategoryData when more video-list items are requested.
     */
    private ArrayList<HSFrameListBean> frameList;
    private List<HSFileItemForOperation> headerIdList;

    /**
     * The gateway base captured at load. Rebuilt download URLs are prefixed with it,
     * queryIfFileExixts queries it, and "changesuccess" swaps it inside mVideoPath before
     * replacing it.
     */
    private String originalSaveGateWay;

    /**
     * True when the intent carried a singleFileItem; the cast controller then hides its previous
     * and next buttons.
     */
    private boolean isSingleItem = false;
    /**
     * Set from the intent; it hides the cast button, and when a local video fails to open it makes
     * the activity close.
     */
    private boolean isTransferList = false;
    /**
     * True when the "index" extra is 2. It makes navigation use getAllItemForOperations instead of
     * getFileItemList, and getCastScreenFile updates it from the cast bundle.
     */
    private boolean isFromVideoList = false;

    /**
     * Reads the launch mode from the intent, picks the file item and turns its path into something
     * the player can open. It leaves mVideoPath null when there is nothing to play, which onCreate
     * treats as a reason to finish.
     */
    private void loadData() {
        headerIdList = HSApplication.getInstance().getAllItemForOperations();
        frameList = HSApplication.getInstance().getmFrameList();

        originalSaveGateWay = (String) SharedPreferencesUtil.getH100Param(this, "saveGateway", "");

        Intent intent = getIntent();
        isTransferList = intent.getBooleanExtra("isTransferList", false);
        // Index 2 selects video-list mode; any other value, including a missing extra, selects the
        // plain file list.
        if (intent.getIntExtra("index", 0) == 2) {
            isFromVideoList = true;
        } else {
            isFromVideoList = false;
        }
        if (intent.hasExtra("singleFileItem")) {
            KLog.e("wh", "singleFileItem");
            isSingleItem = true;
            mFileItem = (HSFileItem) intent.getSerializableExtra("singleFileItem");
            // In single-item mode the device defaults to R.string.h100, so the cast button can
            // appear for such items.
            device = intent.getIntExtra("device", R.string.h100);
            if (mFileItem == null) {
                return;
            }
            mVideoPath = mFileItem.getFilePath();
            // History records store whole URLs from an earlier session, whose gateway and token
            // may be stale. A gateway record keeps only the text after its first "path=" and gets
            // the current gateway and token prepended, so "<old
            // gateway>/rest/1.0/file?access_token=T&action=download&path=%2Fa.mp4" becomes the
            // same path under the current gateway with the current token.
            boolean isFromVideoRecord = intent.getBooleanExtra("isFromVideoRecord", false);
            if (isFromVideoRecord) {
                if (VideoURLUtil.isLocalVideo(mVideoPath)) {
                    KLog.e("wh","singleFileItem mVideoPath"+mVideoPath);
                } else {
                    if (VideoURLUtil.isHInnerVideo(mVideoPath)){
                        String tempPath=mVideoPath.split("path=")[1];
                        mVideoPath=tempPath;
                        if (mFileItem.getAlbumId()==null){
                            mVideoPath=originalSaveGateWay + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + mVideoPath;
                        }else {
                            mVideoPath=originalSaveGateWay + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + mVideoPath+"&album_id="+mFileItem.getAlbumId();
                        }
                    }else {
                        // A record path that is neither local nor a gateway URL is treated as a
                        // raw device path: it is URL-encoded and wrapped in a download URL.
                        try {
                            mVideoPath = originalSaveGateWay + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + URLEncoder.encode(mVideoPath, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                }
            } else {
                // Outside the history case, any path not starting with "http" is a device path.
                // URLEncoder turns "/" into "%2F" and a space into "+", so "/drives/a b.mp4"
                // becomes "%2Fdrives%2Fa+b.mp4" before it is wrapped in the download URL.
                if (!mVideoPath.startsWith("http")) {
                    KLog.e("wh", "encode  path =  " + mVideoPath);
                    try {
                        mVideoPath = URLEncoder.encode(mVideoPath, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (mFileItem.getAlbumId()!=null){
                        mVideoPath = originalSaveGateWay + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + mVideoPath+"&album_id="+mFileItem.getAlbumId();
                    }else {
                        mVideoPath = originalSaveGateWay + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + mVideoPath;
                    }

                }
            }
        } else {

            // List mode: the position indexes the shared list and the device defaults to 0, so the
            // cast button stays hidden unless the caller passes R.string.h100.
            position = intent.getIntExtra("position", 0);
            device = intent.getIntExtra("device", 0);

            if (!isFromVideoList) {

                // An empty list, or a position past its end, leaves mVideoPath null and onCreate
                // finishes.
                if (HSApplication.getInstance().getFileItemList().size() == 0) {
                    return;
                }
                if (position < HSApplication.getInstance().getFileItemList().size()) {
                    mFileItem = HSApplication.getInstance().getFileItemList().get(position);
                }
                if (mFileItem != null) {
                    mVideoPath = mFileItem.getFilePath();
                }
            } else {
                // Video-list mode finishes at once when the operation list is empty; get(position)
                // expects the position to lie inside the list.
                List<HSFileItemForOperation> hSFileItemForOperations = HSApplication.getInstance().getAllItemForOperations();
                if (hSFileItemForOperations == null || hSFileItemForOperations.size() == 0) {
                    finish();
                    return;
                }
                mFileItem = hSFileItemForOperations.get(position).getFileItem();
                if (mFileItem != null) {
                    // The gateway is read again from the same preference key as
                    // originalSaveGateWay, and the raw device path is encoded before it is
                    // wrapped.
                    String saveGateway = (String) SharedPreferencesUtil.getH100Param(this, "saveGateway", "");
                    try {
                        mVideoPath = saveGateway + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + URLEncoder.encode(mFileItem.getFilePath(), "UTF-8");
                        KLog.e("wh", "====path==" + getRelativePath(mVideoPath));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Non-empty paths are also handed to ijkplayer's RecentMediaStorage, which stores them
        // asynchronously.
        if (!ToolUtils.isEmpty(mVideoPath)) {
            new RecentMediaStorage(this).saveUrlAsync(mVideoPath);
        }
    }

    /**
     * 播放上一个视频
     */
    private void onPreviousClick() {

        // Steps back with wrap-around: (position + size - 1) % size turns 0 into 4 for a list of
        // five, so adding size first keeps the index non-negative.
        if (!isFromVideoList) {
            // An empty list only logs, leaving the current video playing.
            if (HSApplication.getInstance().getFileItemList().size() == 0) {
                KLog.e("wh", "==fileItems size = " + HSApplication.getInstance().getFileItemList().size());
            } else {
                List<HSFileItem> fileItems = HSApplication.getInstance().getFileItemList();
                int size = fileItems.size();
                position = (position + size - 1) % size;
                mFileItem = fileItems.get(position);
                KLog.i("zyqvideo", "视频模块收到了传来的整个视频列表,所点击的fileItem.getFilePath = " + mFileItem.getFilePath());
                mVideoPath = mFileItem.getFilePath();
                String filePath;
                // Gateway paths are rebuilt with the current token and gateway, keeping the album
                // id when set; any other path is used as it is. getRelativePath needs the
                // "&action=download&path=" marker in the old path.
                if (mFileItem.getAlbumId() != null) {
                    if (!VideoURLUtil.isHInnerVideo(mVideoPath)) {
                        filePath = mVideoPath;
                    } else {
                        filePath = originalSaveGateWay + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + getRelativePath(mVideoPath)+"&album_id="+mFileItem.getAlbumId();
                    }

                } else {
                    if (!VideoURLUtil.isHInnerVideo(mVideoPath)) {
                        filePath = mVideoPath;
                    } else {
                        filePath = originalSaveGateWay + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + getRelativePath(mVideoPath);
                    }
                }
                mVideoPath = filePath;
                mTitle.setText(getCurrentTitle());
                mVideoView.setVideoPath(mVideoPath);
                // The record state is reset before playback so onPrepared sees playingTime -1 and
                // looks up the history for the new video, instead of seeking to the previous
                // video's position or overwriting its record.
                resetRecordState();
                startPlay();
            }
        } else {
            // Asks HSCategoryData to load the items around the current position before the list is
            // read and the index stepped.
            dynamicLoadData(position);
            List<HSFileItemForOperation> hSFileItemForOperations = HSApplication.getInstance().getAllItemForOperations();
            int size = hSFileItemForOperations.size();
            KLog.e("wh", "====size==" + size + "position = " + position);
            position = (position + size - 1) % size;
            HSFileItemForOperation hSFileItemForOperation = hSFileItemForOperations.get(position);
            if (hSFileItemForOperation != null && hSFileItemForOperation.getFileItem() != null) {
                mFileItem = hSFileItemForOperation.getFileItem();
                mVideoPath = mFileItem.getFilePath();
                String filePath = null;
                // In video-list mode an item with an album id goes through getRelativePath;
                // otherwise its raw file path is URL-encoded into a new download URL.
                if (mFileItem.getAlbumId() != null) {
                    filePath = originalSaveGateWay + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + getRelativePath(mVideoPath)+"&album_id="+mFileItem.getAlbumId();
                } else {
                    try {
                        filePath = originalSaveGateWay + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + URLEncoder.encode(mFileItem.getFilePath(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                mVideoPath = filePath;
                mTitle.setText(getCurrentTitle());
                mVideoView.setVideoPath(mVideoPath);
                resetRecordState();
                startPlay();
            }else {
                //上一个视频不存在
                onNextClick();
            }
        }
    }

    /**
     * 播放下一个视频
     */
    private void onNextClick() {
        // Steps forward with wrap-around: (position + 1) % size turns 4 into 0 for a list of five.
        // onCompletion also calls this, so a finished video is followed by the next one and the
        // list loops.
        if (!isFromVideoList) {
            // An empty list only logs, leaving the current state unchanged.
            if (HSApplication.getInstance().getFileItemList().size() == 0) {
                KLog.e("wh", "==fileItems size = " + HSApplication.getInstance().getFileItemList().size());
            } else {
                List<HSFileItem> fileItems = HSApplication.getInstance().getFileItemList();
                KLog.e("wh", "==fileItems size = " + fileItems.size() + "position = " + position);
                int size = fileItems.size();
                position = (position + 1) % size;
                mFileItem = fileItems.get(position);
                mVideoPath = mFileItem.getFilePath();
                KLog.e("wh", "===========mvideopath=-" + mVideoPath);
                String filePath;
                // The path is rebuilt as in onPreviousClick: gateway paths get the current token
                // and gateway, other paths pass through unchanged.
                if (mFileItem.getAlbumId() != null) {
                    if (!VideoURLUtil.isHInnerVideo(mVideoPath)) {
                        filePath = mVideoPath;
                    } else {
                        filePath = originalSaveGateWay + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + getRelativePath(mVideoPath)+"&album_id="+mFileItem.getAlbumId();
                    }

                } else {
                    if (!VideoURLUtil.isHInnerVideo(mVideoPath)) {
                        filePath = mVideoPath;
                    } else {
                        filePath = originalSaveGateWay + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + getRelativePath(mVideoPath);
                    }
                }
                mVideoPath = filePath;
                mTitle.setText(getCurrentTitle());
                mVideoView.setVideoPath(mVideoPath);
                resetRecordState();
                startPlay();
            }
        } else {
            // Video-list mode first requests items around the position, then steps only when the
            // list is not empty, so an empty list leaves everything as it was.
            dynamicLoadData(position);
            List<HSFileItemForOperation> hSFileItemForOperations = HSApplication.getInstance().getAllItemForOperations();
            KLog.e("wh", "==fileItems size = " + hSFileItemForOperations.size());
            int size = hSFileItemForOperations.size();
            if (size != 0) {
                position = (position + 1) % size;
                HSFileItemForOperation hSFileItemForOperation = hSFileItemForOperations.get(position);
                if (hSFileItemForOperation != null) {
                    mFileItem = hSFileItemForOperation.getFileItem();
                    if (mFileItem != null) {
                        mVideoPath = mFileItem.getFilePath();
                        String filePath = null;
                        if (mFileItem.getAlbumId() != null) {
                            filePath = originalSaveGateWay + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + getRelativePath(mVideoPath)+"&album_id="+mFileItem.getAlbumId();
                        } else {
                            try {
                                filePath = originalSaveGateWay + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + URLEncoder.encode(mFileItem.getFilePath(), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        mVideoPath = filePath;
                        mTitle.setText(getCurrentTitle());
                        mVideoView.setVideoPath(mVideoPath);
                        resetRecordState();
                        startPlay();
                    }
                }else {
                    //下一个视频不存在
                    onNextClick();
                }
            }
        }
    }

    /**
     * Binds the views, creates exactly one of the two media controllers and wires the click
     * handlers. Much of the later code repeats the same CURRENT_DEVICE test to reach whichever
     * controller was created.
     */
    private void initView() {
        mOverlayTop = (RelativeLayout) findViewById(R.id.overlay_top);
        mTitle = (TextView) findViewById(R.id.player_overlay_title);
        mBack = findViewById(R.id.back_touch);
        mSetSubtitle = (TextView) findViewById(R.id.player_overlay_episode);
        mInfo = (ImageView) findViewById(R.id.player_overlay_info);
        mCastScreen = (ImageView) findViewById(R.id.player_cast_screen);
        mCastLine = findViewById(R.id.line);
        mSubtitleView = (SubtitleView) findViewById(R.id.subtitleview);

        // getCurrentTitle dereferences mFileItem. onCreate reaches initView only with a non-null
        // mVideoPath, which each loadData branch sets only after setting mFileItem.
        mTitle.setText(getCurrentTitle());
        mBack.setOnClickListener(onClickListener);
        mInfo.setOnClickListener(onClickListener);
        mSetSubtitle.setOnClickListener(onClickListener);

        if (HSApplication.CURRENT_DEVICE == R.string.device_h100 || HSApplication.CURRENT_DEVICE == R.string.device_h90) {
            mCastMediaController = new CastCustomMediaController(this, false);
            mCastMediaController.setSupportActionBar(mOverlayTop);
            // A single item has no neighbours, so the previous and next buttons are hidden.
            mCastMediaController.setNextPreVisibility(!isSingleItem);
        } else {
            mMediaController = new CustomMediaController(this, false);
            mMediaController.setSupportActionBar(mOverlayTop);
        }

        mVideoView = (IjkVideoView) findViewById(R.id.video_view);
        mToastTextView = (TextView) findViewById(R.id.toast_text_view);
        mHudView = (TableLayout) findViewById(R.id.hud_view);
        mHudView.setVisibility(View.GONE); //声音图像信息去掉

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mRightDrawer = (ViewGroup) findViewById(R.id.right_drawer);
        // A transparent scrim keeps the video fully visible while the tracks drawer is open.
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        mLoadLayout = (RelativeLayout) findViewById(R.id.load_layout);
        mLoadImg = (ImageView) findViewById(R.id.load_img);
        mLoadingText = (TextView) findViewById(R.id.loading_text);

        rlWarningLayout = (RelativeLayout) findViewById(R.id.warning_layout);
        tvWarningText = (TextView) findViewById(R.id.warning_text);
        tvGoOn = (TextView) findViewById(R.id.go_on);

        rlNoNetworkLayout = (RelativeLayout) findViewById(R.id.no_network_layout);
        tvCheckNetwork = (TextView) findViewById(R.id.check_network);
        tvRetry = (TextView) findViewById(R.id.retry);

        tvRetry.setOnClickListener(onClickListener);
        tvGoOn.setOnClickListener(onClickListener);

        mCastScreen.setOnClickListener(onClickListener);
        if (HSApplication.CURRENT_DEVICE == R.string.device_h100 || HSApplication.CURRENT_DEVICE == R.string.device_h90) {
            // Within cast-capable devices the button appears only for files whose device is
            // R.string.h100 and that were not opened from the transfer list.
            if (device != R.string.h100 || isTransferList) {
                mCastScreen.setVisibility(View.GONE);
                mCastLine.setVisibility(View.GONE);
            } else {
                mCastScreen.setVisibility(View.VISIBLE);
                mCastLine.setVisibility(View.VISIBLE);
            }
        } else {
            mCastScreen.setVisibility(View.GONE);
            mCastLine.setVisibility(View.GONE);
        }

        // Only the cast controller gets previous and next callbacks: the first listener calls
        // onNextClick and the second onPreviousClick.
        if ( HSApplication.CURRENT_DEVICE == R.string.device_h100 || HSApplication.CURRENT_DEVICE == R.string.device_h90) {
            mCastMediaController.setPrevNextListeners(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNextClick();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPreviousClick();
                }
            });
        }

    }

    /**
     * 根据当前的位置动态加载视频数据
     *
     * @param position 当前视频的位置
     */
    private void dynamicLoadData(int position) {
        // The calculator is created once and reused by every later request; each call then builds
        // a new HSCategoryData for the current position, using the time mode and the video file
        // filter.
        if (reqLocCalculator == null) {
            reqLocCalculator = new HSReqLocCalculator(headerIdList, frameList, HSModeType.TimeMode.getModeType());
        }
        new HSCategoryData(this.getApplicationContext(), this.reqLocCalculator, this.headerIdList, this.frameList)
                .setParams(HSDeviceInfo.CURRENT_SN, HSFileManager.FileTypeFilter.VIDEO, HSModeType.TimeMode.getModeType(), "0000")
                .setPosition(position)
                .register(new CategoryDataLister("videoload"))
                .start();
    }

    private HSReqLocCalculator reqLocCalculator;

    /**
     * Loads the ijkplayer native libraries, starts native profiling, which onDestroy ends,
     * attaches the controller and HUD, and starts playback. isPlayerInited is set before the path
     * check, so a later goOnPlay takes the restart path.
     */
    private void initPlayer() {
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        isPlayerInited = true;
        if (HSApplication.CURRENT_DEVICE == R.string.device_h100 || HSApplication.CURRENT_DEVICE == R.string.device_h90) {
            mVideoView.setMediaController(mCastMediaController);
        } else {
            mVideoView.setMediaController(mMediaController);
        }
        mVideoView.setHudView(mHudView);
        if (mVideoPath != null) {
            // isPrepared is cleared before the path is set, so an error raised while opening is
            // handled as a failure to open.
            isPrepared = false;
            mVideoView.setVideoPath(mVideoPath);
            //不管本地视频还是网络视频都加载一下字幕
            SubtitleLoderManager.getInstance().loadSubtitle(this, mVideoPath);
            // start is called before preparation finishes; the video starts from the beginning and
            // onPrepared seeks to any saved position.
            mVideoView.start();
        } else {
            KLog.e(TAG, "Null Data Source\n");
            finish();
        }
    }

    private AudioManager am;

    //注册音频焦点获取的监听器
    private void registerAudioFocus() {
        // The AudioManager is fetched lazily and reused. The request asks for full focus on the
        // music stream; onDestroy abandons it with the same listener.
        if (am == null) {
            am = (AudioManager) this.getApplicationContext()
                    .getSystemService(Context.AUDIO_SERVICE);
        }
        am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

    }

    /**
     * Resets the flags, points the player at mVideoPath and starts from the beginning; a resume
     * position is applied afterwards by onPrepared or by goOnPlay.
     */
    private void startPlay() {
        isPlayComplete = false;
        isPrepared = false;
        mVideoView.setVideoPath(mVideoPath);
        mVideoView.start();
        hasErrored = false;
        // The old subtitle lines are cleared and the previous loader cancelled before the new
        // load, so lines from the last video cannot appear over this one.
        if (mSubtitleView != null) {
            mSubtitleView.setItemSubtitleChina("");
            mSubtitleView.setItemSubtitleEnglish("");
        }
        SubtitleLoderManager.getInstance().cancleSubtitleLoder();
        SubtitleLoderManager.getInstance().loadSubtitle(this, mVideoPath);
    }

    /**
     * playingTime -1 means nothing to seek to, updateRecord false makes saveRecord add or match an
     * entry rather than edit recordIndex, and recordIndex -1 marks no matched entry.
     */
    private void resetRecordState() {
        playingTime = END_PLAYING_TIME;
        updateRecord = false;
        recordIndex = -1;
    }


    private int actualPlayintTime=0;

    private void startRecordPlayintTime() {
        Observable.interval(0, 500, TimeUnit.MICROSECONDS)
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        playingTimeRcorder = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        actualPlayintTime=mVideoView.getCurrentPosition();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void stopRecordPlayingTime() {
        if (playingTimeRcorder!=null){
            playingTimeRcorder.dispose();
            playingTimeRcorder=null;
        }
    }


    private void registerListener() {

        // Listens to the auto-rotate setting; the true argument also delivers changes for URIs
        // below it.
        getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);
        // On prepare it records the resolution, hides the overlay unless a seek is pending, shows
        // the controller, then restores the position: a saved playingTime wins, otherwise the
        // history is consulted, from disk the first time and from memory afterwards.
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {

                //获取明确的视频尺寸
                obtainResolution(mp);
                KLog.e("zyqvr", "dkjdk|" + videoResolution);
                isPlayComplete = false;
                isPrepared = true;
                // When a seek is still pending the overlay stays up, and onSeekComplete hides it.
                if (isSeekComplete) {
                    loadFinish();
                }

                if (HSApplication.CURRENT_DEVICE == R.string.device_h100 || HSApplication.CURRENT_DEVICE == R.string.device_h90) {
                    mCastMediaController.show();
                } else {
                    mMediaController.show();
                }

                // Any value of 0 or more is a position in milliseconds: after an error at 42000
                // ms, playingTime is 42000 and the player seeks there.
                if (playingTime >= 0) {
                    setRecordProgress(playingTime);
                } else {
                    // isRecordLoadedFromDisk is false at first and after every saveRecordToDisk,
                    // so after a pause the list is reread from disk before it is applied.
                    if (!isRecordLoadedFromDisk) {
                        applyRecordFromDisk();
                    } else {
                        applyRecord();
                    }
                }
            }
        });

        mVideoView.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                // Marks the seek done and hides the overlay that setRecordProgress showed.
                isSeekComplete = true;
                loadFinish();
            }
        });

        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                KLog.e("zyqvideoRecord","播完了");
                // -1 makes saveRecord store the video as watched with play time 0; the flag stops
                // onPause from replacing it with a position. The next video then starts.
                playingTime = -1;
                isPlayComplete = true;
                onNextClick();

            }
        });

        mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                switch (what) {
                    // Buffering on anything other than a local video shows the download speed
                    // every second until buffering ends.
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        KLog.e("wzy6", "MEDIA_INFO_BUFFERING_START:");
                        if (!VideoURLUtil.isLocalVideo(mVideoPath)) {
                            isBuffering = true;
                            loadSpeed();
                        }
                        break;
                    // Buffering end, and further below the first audio frame, both hide the
                    // overlay and stop the speed ticker.
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        KLog.e("wzy6", "MEDIA_INFO_BUFFERING_END:");
                        isBuffering = false;
                        loadFinish();
                        break;
                    case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                        KLog.e("wzy6", "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                        KLog.e("wzy6", "MEDIA_INFO_BAD_INTERLEAVING:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                        KLog.e("wzy6", "MEDIA_INFO_NOT_SEEKABLE:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                        KLog.e("wzy6", "MEDIA_INFO_METADATA_UPDATE:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                        KLog.e("wzy6", "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                        KLog.e("wzy6", "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        KLog.e("wzy6", "MEDIA_INFO_VIDEO_RENDERING_START:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                        KLog.e("wzy6", "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);
                        break;
                    case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                        KLog.e("wzy6", "MEDIA_INFO_AUDIO_RENDERING_START:");
                        //开始播放时
                        loadFinish();
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                        KLog.e("wzy6", "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                        break;
                }
                // Returning false leaves the player's own handling of every info event in place.
                return false;
            }
        });

        // Hides the controller, then handles the error by its what-code. The listener returns true
        // on every path, so the player does no error handling of its own.
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                KLog.e("wzy6", "Error: " + what + "," + extra);

                hasErrored = true;
                if (HSApplication.CURRENT_DEVICE == R.string.device_h100 || HSApplication.CURRENT_DEVICE == R.string.device_h90) {
                    if (mCastMediaController != null) {
                        mCastMediaController.hide();
                    }
                } else {
                    if (mMediaController != null) {
                        mMediaController.hide();
                    }
                }
                switch (what) {
                    case MEDIA_ERROR_IJK_PLAYER:
                        // The file had opened, so this is a failure during playback: the position
                        // is saved for a resume, then the token, the online flags and the network
                        // type decide what happens.
                        if (isPrepared) {
                            KLog.i("wzy6", "mVideoView.getCurrentPosition() = " + mVideoView.getCurrentPosition());
                            if (mVideoView.getCurrentPosition() > 0) {
                                playingTime = mVideoView.getCurrentPosition();
                            }
                            if (VideoURLUtil.isHInnerVideo(mVideoPath) && !isConnectByZENVIVIO() && !AudioUtils.isTokenValid()) {//如果token失效，停止播放，弹框提示重新登陆
                                handleTokenInvalid();
                            } else {
                                // When the device is marked offline and there is no network
                                // either, the controller is removed and the no-network panel
                                // shown. When the network is still up nothing happens here, and a
                                // later "changesuccess" event reloads because hasErrored is set.
                                if (!isH100Online || !isW100Online) {
                                    if (!isNetworkAvailable() && VideoURLUtil.isHInnerVideo(mVideoPath)) {//无网，显示黑屏、无网图标，取消播放按键
                                        if (mMediaController != null) {
                                            mMediaController.hide();
                                            mMediaController.removeSelf();
                                        } else {
                                            mCastMediaController.hide();
                                            mCastMediaController.removeSelf();
                                        }
                                        showNoNetwork();
                                        return true;
                                    }
                                } else {
                                    // With both online flags true, playback is retried only on a
                                    // non-mobile network or after mobile data was accepted;
                                    // goOnPlay restarts and seeks to the saved playingTime.
                                    if (isWifiNetwork() || HSApplication.useMobileForVideo) {
                                        if (load) {
                                            loadFinish();
                                        }
                                        //由于之前播放失败，所以播放器重新播放
                                        goOnPlay();
                                    }
                                }
                            }
                        } else {
                            // The file never opened. After the toast, a gateway video's path is
                            // checked on the device, and a local video opened from the transfer
                            // list closes the activity.
                            if (load) {
                                loadFinish();
                            }
                            ToastUtil.showShortToast(R.string.file_play_error);
                            if (VideoURLUtil.isHInnerVideo(mVideoPath)){
                                // The text after the first "path=" is the encoded device path plus
                                // any parameters after it, and is sent to the get_info query as it
                                // is.
                                String encodedRelativePath =mVideoPath.split("path=")[1];
                                queryIfFileExixts(encodedRelativePath).subscribe(new Observer<Boolean>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        // The subscription is kept so onDestroy can dispose it if
                                        // the activity closes before the query answers.
                                        fileExistsDisposable=d;
                                    }

                                    @Override
                                    public void onNext(Boolean aBoolean) {
                                        // On true the history records for that path are deleted
                                        // and the activity closes; on false the player moves on
                                        // only when the shared list holds more than one item.
                                        if (aBoolean){
                                            KLog.i("zyqVideoRecord","文件确实不存在");
                                            //如果文件路径不存在的话
                                            VideoRecordHelper.deleteSpecificPathVideoRecord(HSIJKVideoPlayerActivity.this,encodedRelativePath);
                                            finish();
                                        }else {
                                            List<HSFileItem> fileItems=HSApplication.getInstance().getFileItemList();
                                            if (fileItems.size()>1){
                                                onNextClick();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                            }else if (VideoURLUtil.isLocalVideo(mVideoPath)&&isTransferList){
                                finish();
                            }
                        }
                        break;
                    case IMediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        ToastUtil.showShortToast(R.string.media_error_server_died);
                        break;
                    case IMediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                        ToastUtil.showShortToast(R.string.media_error_not_valid_for_progressive_playback);
                        break;
                    case IMediaPlayer.MEDIA_ERROR_UNKNOWN:
                        ToastUtil.showShortToast(R.string.media_error_unknown);
                        break;
                    // For other what-codes the extra value selects the message, falling back to
                    // the generic play-error toast.
                    default:
                        switch (extra) {
                            case IMediaPlayer.MEDIA_ERROR_TIMED_OUT:
                                ToastUtil.showShortToast(R.string.media_error_time_out);
                                break;
                            case IMediaPlayer.MEDIA_ERROR_IO:
                                ToastUtil.showShortToast(R.string.media_error_io);
                                break;
                            case IMediaPlayer.MEDIA_ERROR_MALFORMED:
                                ToastUtil.showShortToast(R.string.media_error_malformed);
                                break;
                            case IMediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                                ToastUtil.showShortToast(R.string.media_error_unsupported);
                                break;
                            default:
                                if (load) {
                                    loadFinish();
                                }
                                ToastUtil.showShortToast(R.string.file_play_error);
                                break;
                        }
                        break;

                }
                return true;
            }
        });

        // Each call state, including the return to idle, only pauses a playing video; none of
        // these callbacks resumes it.
        mPhoneStateListener = new HSPhoneStateListener(this);
        mPhoneStateListener.register(new HSPhoneStateListener.CallStateListener() {
            @Override
            public void onCallOUT() {
                if (mVideoView != null && mVideoView.isPlaying()) {
                    mVideoView.pause();
                }
            }

            @Override
            public void onCallIDLE() {
                if (mVideoView != null && mVideoView.isPlaying()) {
                    mVideoView.pause();
                }

            }

            @Override
            public void onCallOFFHOOK() {
                if (mVideoView != null && mVideoView.isPlaying()) {
                    mVideoView.pause();
                }
            }

            @Override
            public void onCallRING() {
                if (mVideoView != null && mVideoView.isPlaying()) {
                    mVideoView.pause();
                }
            }
        });

        // An incoming message pauses a playing video in the same way.
        mSmsStateListener = new HSSmsStateListener(this);
        mSmsStateListener.register(new HSSmsStateListener.MessageListener() {
            @Override
            public void onReceived() {
                if (mVideoView != null && mVideoView.isPlaying()) {
                    mVideoView.pause();
                }
            }
        });

        // Only screen-off acts, pausing a playing video; screen-on and unlock leave playback as it
        // is.
        mScreenStateListener = new HSScreenStateListener(this);
        mScreenStateListener.register(new HSScreenStateListener.ScreenStateListener() {
            @Override
            public void onScreenOn() {

            }

            @Override
            public void onScreenOff() {
                if (mVideoView != null && mVideoView.isPlaying()) {
                    mVideoView.pause();
                }
            }

            @Override
            public void onUserPresent() {

            }
        });

    }

    /**
     * Registers three receivers: the close-system-dialogs receiver, the long-connection broadcast
     * receiver, and the SD-card receiver through HSApplication. isReceiverRegistered lets
     * onDestroy unregister the second and third only when this method ran.
     */
    private void registerReceiver() {
        multiTaskReceiver = new InnerRecevier();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(multiTaskReceiver, intentFilter);
        isReceiverRegistered = true;
        mHssdCardChangeReceiver = new HSSDCardChangeReceiver() {
            @Override
            public void changeNetStatus(boolean flag) {
                // A true flag is only logged. On false, a udisk video saves its history, stops
                // playback, drops the service reference and closes.
                if (flag) {
                    KLog.e("HSIJKVideoPlayerActivity", "flag ==true");
                } else {
                    if (device == R.string.udisk) {
                        if (mVideoView != null) {
                            stopServiceAndUpdateRecord();
                            HSApplication.setmService(null);
                        }
                        finish();
                    }
                }
            }
        };
        mNetworkReceiver = new NetworkReceiver();
        registerReceiver(mNetworkReceiver, new IntentFilter("com.histor.eventNoticeConnection.longConnectionBuild"));//注册长连接状态广播
        HSApplication.getInstance().registerReceiver(this, mHssdCardChangeReceiver);
    }

    /**
     * Loss, transient loss and duck call doPauseResume only while playing; gain calls it only while getPause()
     * returns false. onDestroy nulls the listener after abandoning focus.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (HSApplication.CURRENT_DEVICE == R.string.device_h100 || HSApplication.CURRENT_DEVICE == R.string.device_h90) {
                if ((focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS) && mVideoView.isPlaying()) {
                    //暂停播放
                    mCastMediaController.doPauseResume();

                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    //恢复播放等操作
                    if (!mCastMediaController.getPause()) {
                        //播放
                        mCastMediaController.doPauseResume();
                    }

                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK && mVideoView.isPlaying()) {
                    mCastMediaController.doPauseResume();
                }
            } else {
                if ((focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS) && mVideoView.isPlaying()) {
                    //暂停播放
                    mMediaController.doPauseResume();

                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    //恢复播放等操作
                    if (!mMediaController.getPause()) {
                        //播放
                        mMediaController.doPauseResume();
                    }

                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK && mVideoView.isPlaying()) {
                    mMediaController.doPauseResume();
                }
            }
        }
    };
    private NetworkReceiver mNetworkReceiver;

    private HSSDCardChangeReceiver mHssdCardChangeReceiver;
    private HSPhoneStateListener mPhoneStateListener;
    private HSSmsStateListener mSmsStateListener;
    private HSScreenStateListener mScreenStateListener;
    /**
     * A second AudioManager reference, set in onCreate on every path that plays. saveRecord reads
     * the music volume from it and setVolume restores a saved volume through it.
     */
    private AudioManager audiomanager;
    private boolean isReceiverRegistered;

    /**
     * Depends on mFileItem being set; onDestroy sets it to null, so this must not run after
     * destroy.
     */
    private String getCurrentTitle() {
        return mFileItem.getFileName();
    }

    @Override
    protected void onStop() {
        super.onStop();
        KLog.e("zyq", "onStop");
        // A playing video is paused when the activity is no longer visible, and its position is
        // kept for the save in onDestroy and for goOnPlay.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
            if (mVideoView.getCurrentPosition() > 0) {
                playingTime = mVideoView.getCurrentPosition();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_player, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each toggle cycles one player setting and shows its new name briefly through the
        // controller's showOnce.
        if (id == R.id.action_toggle_ratio) {
            int aspectRatio = mVideoView.toggleAspectRatio();
            String text = MeasureHelper.getAspectRatioText(this, aspectRatio);
            mToastTextView.setText(text);
            if (HSApplication.CURRENT_DEVICE == R.string.device_h100 || HSApplication.CURRENT_DEVICE == R.string.device_h90) {
                mCastMediaController.showOnce(mToastTextView);
            } else {
                mMediaController.showOnce(mToastTextView);
            }
        } else if (id == R.id.action_toggle_player) {
            int player = mVideoView.togglePlayer();
            String text = IjkVideoView.getPlayerText(this, player);
            mToastTextView.setText(text);
            if (HSApplication.CURRENT_DEVICE == R.string.device_h100 || HSApplication.CURRENT_DEVICE == R.string.device_h90) {
                mCastMediaController.showOnce(mToastTextView);
            } else {
                mMediaController.showOnce(mToastTextView);
            }
        } else if (id == R.id.action_toggle_render) {
            int render = mVideoView.toggleRender();
            String text = IjkVideoView.getRenderText(this, render);
            mToastTextView.setText(text);
            if (HSApplication.CURRENT_DEVICE == R.string.device_h100 || HSApplication.CURRENT_DEVICE == R.string.device_h90) {
                mCastMediaController.showOnce(mToastTextView);
            } else {
                mMediaController.showOnce(mToastTextView);
            }
        } else {
            if (id == R.id.action_show_info) {
                mVideoView.showMediaInfo();
            } else if (id == R.id.action_show_tracks) {
                // The tracks entry toggles the right drawer: closing removes the fragment, opening
                // puts in a new TracksFragment, which reads and selects streams through the
                // ITrackHolder methods below.
                if (mDrawerLayout.isDrawerOpen(mRightDrawer)) {
                    Fragment f = getSupportFragmentManager().findFragmentById(R.id.right_drawer);
                    if (f != null) {
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.remove(f);
                        transaction.commit();
                    }
                    mDrawerLayout.closeDrawer(mRightDrawer);
                } else {
                    Fragment f = TracksFragment.newInstance();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.right_drawer, f);
                    transaction.commit();
                    mDrawerLayout.openDrawer(mRightDrawer);
                }
            }
            // The info and tracks entries, and any other entry, also go to the superclass; the
            // three toggles return true directly.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        // A null array tells the tracks fragment that no player exists yet.
        if (mVideoView == null) {
            return null;
        }

        return mVideoView.getTrackInfo();
    }

    @Override
    public void selectTrack(int stream) {
        mVideoView.selectTrack(stream);
    }

    @Override
    public void deselectTrack(int stream) {
        mVideoView.deselectTrack(stream);
    }

    @Override
    public int getSelectedTrack(int trackType) {
        // -1 stands for no selected track when there is no video view.
        if (mVideoView == null) {
            return -1;
        }

        return mVideoView.getSelectedTrack(trackType);
    }

    public void loadStart() {

        loadStart(getString(R.string.loading));

    }

    /**
     * Hides the warning and no-network panels and shows the loading overlay with the given text.
     * The speed ticker calls it every second, so it must stay cheap and safe to repeat.
     */
    public void loadStart(String loadingText) {
        rlWarningLayout.setVisibility(View.GONE);
        rlNoNetworkLayout.setVisibility(View.GONE);
        load = true;
        mLoadLayout.setVisibility(View.VISIBLE);
        // The foreground image is cleared so only the animated background shows; the loading
        // drawable is an AnimationDrawable, which the cast on the next lines relies on.
        mLoadImg.setImageResource(0);
        mLoadImg.setBackgroundResource(R.drawable.loading);
        mLoadingText.setText(loadingText);
        // Each call keeps the drawable of the latest setBackgroundResource, which is the one
        // loadFinish stops.
        animation = (AnimationDrawable) mLoadImg.getBackground();
        if (!animation.isRunning()) {
            animation.start();
        }
    }

    /**
     * True between the start and end of buffering for non-local videos; h100Offline shows its
     * toast only while buffering or after an error.
     */
    private boolean isBuffering;

    /**
     * Non-null while the speed ticker runs. loadSpeedByRx starts a ticker only when it is null, so
     * repeated buffering starts do not stack tickers.
     */
    Disposable speedDisposable;
    private static final int SPEED_REFRESH_TIME = 1000;

    private void loadSpeed() {
        loadSpeedByRx();
    }

    private void removeLoadSpeed() {
        if (speedDisposable != null && !speedDisposable.isDisposed()) {
            speedDisposable.dispose();
            speedDisposable = null;
        }
    }

    /**
     * Ticks at once and then every 1000 ms; Observable.interval runs on a background scheduler,
     * and observeOn moves each tick to the main thread before the overlay text is set to the
     * player's TCP speed.
     */
    private void loadSpeedByRx() {
        if (speedDisposable == null) {
            speedDisposable =Observable.interval(0, SPEED_REFRESH_TIME, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            loadStart(mVideoView.getTcpSpeed());
                        }
                    });
        }
    }

    Runnable speedRunnable = new Runnable() {
        @Override
        public void run() {
            loadStart(mVideoView.getTcpSpeed() + "...");
            if (weakHandler.get() != null) {
                weakHandler.get().postDelayed(speedRunnable, 100);
            }
        }
    };

    /**
     * The ticker is stopped before the overlay is hidden; otherwise its next tick would call
     * loadStart and show the overlay again.
     */
    public void loadFinish() {
        removeLoadSpeed();
        load = false;
        mLoadLayout.setVisibility(View.GONE);
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
    }

    /**
     * Reuses the loading overlay with the network-changing text.
     */
    private void showConnecting() {
        loadStart(getString(R.string.network_changing));
    }

    /**
     * Shows the overlay, then either runs initPlayer the first time, in which case onPrepared
     * applies playingTime, or shows the controller, restarts the current path and seeks to
     * playingTime.
     */
    private void goOnPlay() {
        KLog.e("wzy6", "goOnPlay,  playingTime ==" + playingTime);
        loadStart();
        if (!isPlayerInited) {
            initPlayer();
        } else {
            if (HSApplication.CURRENT_DEVICE == R.string.device_h100 || HSApplication.CURRENT_DEVICE == R.string.device_h90) {
                mCastMediaController.show();
            } else {
                mMediaController.show();
            }
            if (mVideoView != null) {
                startPlay();
                setRecordProgress(playingTime);
            }
        }
    }

    /**
     * Shows the overlay and clears isSeekComplete before seeking, so onPrepared does not hide the
     * overlay early; onSeekComplete restores the flag. playTime is in milliseconds.
     */
    private void setRecordProgress(int playTime) {
        loadStart();
        isSeekComplete = false;
        mVideoView.seekTo(playTime);
        if (HSApplication.CURRENT_DEVICE == R.string.device_h100 || HSApplication.CURRENT_DEVICE == R.string.device_h90) {
            mCastMediaController.show();
        } else {
            mMediaController.show();
        }
    }


    /**
     * True only when an active network exists and reports itself available.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /**
     * Any active network whose type is not TYPE_MOBILE counts, so Ethernet also passes; no active
     * network gives false.
     */
    private boolean isWifiNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.getType() != ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Hides the loading overlay, shows the warning panel and removes the controller, so playback
     * starts only through the panel's "go on" button.
     */
    private void showWarning() {
        loadFinish();
        rlWarningLayout.setVisibility(View.VISIBLE);
        rlNoNetworkLayout.setVisibility(View.GONE);
        if (HSApplication.CURRENT_DEVICE == R.string.device_h100 || HSApplication.CURRENT_DEVICE == R.string.device_h90) {
            if (mCastMediaController != null) {
                mCastMediaController.removeSelf();
            }
        } else {
            if (mMediaController != null) {
                mMediaController.removeSelf();
            }
        }
    }

    private RelativeLayout rlNoNetworkLayout;
    private TextView tvCheckNetwork;
    private TextView tvRetry;

    /**
     * Only shows the panel; loadStart hides it again when loading resumes.
     */
    private void showNoNetwork() {
        rlNoNetworkLayout.setVisibility(View.VISIBLE);
    }

    /**
     * True when the current video matched the history entry at recordIndex; saveRecord then edits
     * that entry instead of adding a new one.
     */
    private boolean updateRecord;
    /**
     * Null until applyRecordFromDisk first runs in onPrepared, so saveRecord does nothing before
     * the first prepare. After an insert it holds at most five entries.
     */
    private List<VideoRecordBean> recordBeanList;
    /**
     * Posted on EventBus after every disk save.
     */
    public static final String SAVE_RECORD = "saveRecord";
    /**
     * Marks both "watched to the end" and "no position to restore".
     */
    public static final int END_PLAYING_TIME=-1;
    private int recordIndex=-1;
    private int playingTime=END_PLAYING_TIME;

    @Override
    protected void onDestroy() {
        // Cast resources are released before super.onDestroy and only if the cast button was ever
        // used.
        if (isInitCastScreen) {
            destroy();
        }
        super.onDestroy();
        KLog.e("zyq", "onDES");
        // Focus is abandoned and the listener dropped, so a late focus change cannot reach a
        // released player.
        if (am != null && afChangeListener != null) {
            am.abandonAudioFocus(afChangeListener);
            afChangeListener = null;
        }
        // For a TUTK connection the history is only written; otherwise playback is also stopped
        // through stopServiceAndUpdateRecord.
        if (!isConnectByTutk()) {
            stopServiceAndUpdateRecord();
        } else {
            saveRecordToDisk();
        }
        // The player is stopped and released before native profiling ends.
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        }
        if (isPlayerInited) {
            IjkMediaPlayer.native_profileEnd();
        }
        EventBus.getDefault().unregister(this);
        if (weakHandler.get() != null) {
            weakHandler.get().removeCallbacksAndMessages(null);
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
        // Clears the shared file list in HSApplication, so the next launch in list mode sees only
        // what its caller puts there.
        HSApplication.getInstance().clearFileItemList();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        // 解除网络状态广播注册
        if (isReceiverRegistered) {
            unregisterReceiver(mNetworkReceiver);
            unregisterReceiver(mHssdCardChangeReceiver);
        }
        mNetworkReceiver = null;
        if (multiTaskReceiver != null) {
            unregisterReceiver(multiTaskReceiver);
            multiTaskReceiver = null;
        }

        mFileItem = null;
        // Disposing the pending file-existence query stops its observer from calling finish or
        // onNextClick on a destroyed activity.
        if (fileExistsDisposable != null) {
            fileExistsDisposable.dispose();
            fileExistsDisposable = null;
        }
        removeLoadSpeed();
        // The rotation observer and the subtitle loader are released last, and the subtitle lines
        // cleared.
        getContentResolver().unregisterContentObserver(rotationObserver);
        if (mSubtitleView != null) {
            mSubtitleView.setItemSubtitleChina("");
            mSubtitleView.setItemSubtitleEnglish("");
        }
        SubtitleLoderManager.getInstance().cancleSubtitleLoder();
    }

    /**
     * Receives a Bundle on the main thread when playback comes back from a cast screen: "position"
     * picks the item, "process" is the position in milliseconds to resume at, and "index" 2
     * selects video-list mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getCastScreenFile(Bundle bundle) {
        position = bundle.getInt("position");

        int curprocess = bundle.getInt("process");
        int index = bundle.getInt("index");
        KLog.e("wh", "  position = " + position);

        if (index == 2) {
            isFromVideoList = true;
        } else {
            isFromVideoList = false;
        }
        if (!isFromVideoList) {
            if (HSApplication.getInstance().getFileItemList().size() != 0) {
                List<HSFileItem> fileItems = HSApplication.getInstance().getFileItemList();
                // get(position) requires the cast bundle's position to lie inside the current file
                // list.
                mFileItem = fileItems.get(position);
                mVideoPath = mFileItem.getFilePath();
                String filePath;
                if (mFileItem.getAlbumId() != null) {
                    if (!VideoURLUtil.isHInnerVideo(mVideoPath)) {
                        filePath = mVideoPath;
                    } else {
                        filePath = originalSaveGateWay + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + getRelativePath(mVideoPath)+"&album_id="+mFileItem.getAlbumId();
                    }

                } else {
                    if (!VideoURLUtil.isHInnerVideo(mVideoPath)) {
                        filePath = mVideoPath;
                    } else {
                        filePath = originalSaveGateWay + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + getRelativePath(mVideoPath);
                    }
                }
                mVideoPath = filePath;
                mTitle.setText(getCurrentTitle());
                // playingTime is set before goOnPlay, so playback resumes where the cast stopped,
                // either through the seek in goOnPlay or through onPrepared after initPlayer.
                playingTime=curprocess;
                goOnPlay();
            }
        } else {
            List<HSFileItemForOperation> hSFileItemForOperations = HSApplication.getInstance().getAllItemForOperations();
            HSFileItemForOperation hSFileItemForOperation = hSFileItemForOperations.get(position);
            if (hSFileItemForOperation != null) {
                mFileItem = hSFileItemForOperation.getFileItem();
                mVideoPath = mFileItem.getFilePath();
                String filePath = null;
                // As in navigation, video-list items are wrapped in a fresh download URL, encoding
                // the raw path when there is no album id.
                if (mFileItem.getAlbumId() != null) {
                    filePath = originalSaveGateWay + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + getRelativePath(mVideoPath)+"&album_id="+mFileItem.getAlbumId();
                } else {
                    try {
                        filePath = originalSaveGateWay + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + URLEncoder.encode(mFileItem.getFilePath(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                mVideoPath = filePath;
                mTitle.setText(getCurrentTitle());
                playingTime=curprocess;
                goOnPlay();
            }
        }
    }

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

    /**
     * True when the saved gateway points at the local loopback host and HSH100Util reports TUTK
     * support; onDestroy then only saves the history without stopping playback through
     * stopServiceAndUpdateRecord.
     */
    private boolean isConnectByTutk() {
        return SharedPreferencesUtil.getH100Param(this, "saveGateway", "") != null && ((String) SharedPreferencesUtil.getH100Param(this, "saveGateway", "")).contains("127.0.0.1") && HSH100Util.isTUTKSupport();
    }

    /**
     * The same loopback test combined with ZENVIVIO support; onError skips its token check for
     * such connections.
     */
    private boolean isConnectByZENVIVIO() {
        return SharedPreferencesUtil.getH100Param(this, "saveGateway", "") != null && ((String) SharedPreferencesUtil.getH100Param(this, "saveGateway", "")).contains("127.0.0.1") && HSH100Util.isZenviVioSupport();
    }

    /**
     * Builds "/drives/disk_a1" and "/drives/disk_b1" followed by the IPC folder name, URL-encodes
     * them and prefixes "path=", then checks whether the video URL contains either. A match keeps
     * the video out of the history.
     */
    private boolean isSurvallenceVideo(String videoPath) {
        KLog.i("zyqsur", videoPath);
        String ipcDefaultFolder = getString(R.string.ipc_default_folder);
        String[] folderName = videoPath.split("/");
        KLog.i("zyqsur", "String[] folderName = " + folderName);
        KLog.i("zyqsur", "ipcDefaultFolder = " + ipcDefaultFolder);
        String ipcKeyWord0 = "/" + "drives" + "/" + "disk_a1" + ipcDefaultFolder;
        String ipcKeyWord1 = "/" + "drives" + "/" + "disk_b1" + ipcDefaultFolder;
        try {
            // mVideoPath carries its path URL-encoded, so the keywords are encoded the same way
            // ("/" becomes "%2F") before the substring test.
            ipcKeyWord0 = URLEncoder.encode(ipcKeyWord0, "UTF-8");
            ipcKeyWord1 = URLEncoder.encode(ipcKeyWord1, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ipcKeyWord0 = "path=" + ipcKeyWord0;
        ipcKeyWord1 = "path=" + ipcKeyWord1;
        if (videoPath.contains(ipcKeyWord0) || videoPath.contains(ipcKeyWord1)) {
            return true;
        }
        return false;
    }


    /**
     * Updates the in-memory history for the current video. It does nothing without a file item,
     * for local videos, for IPC-folder videos, or before the list has been read from disk.
     */
    public void saveRecord() {
        if (mFileItem==null||!isValidPath(mVideoPath)||VideoURLUtil.isLocalVideo(mVideoPath)|| isSurvallenceVideo(mVideoPath)||recordBeanList==null) {
            return;
        }
        VideoRecordBean bean;
        // When updating, the bean is the list entry itself, so the setters below change that entry
        // in place.
        if (updateRecord) {
            bean = recordBeanList.get(recordIndex);
        } else {
            bean = new VideoRecordBean();
        }
        // Cloud videos also store the item id, which applyRecord uses to match them later.
        if (VideoURLUtil.isCloudVideo(mVideoPath)) {
            bean.setId(mFileItem.getId());
        }
        bean.setPath(mVideoPath);
        // A finished video is stored with time 0 and watched true. Otherwise the player position
        // is used when it lies strictly between 0 and the duration, for example 30000 of 60000 ms;
        // failing that, a saved playingTime above 0; failing both, the bean keeps its old time.
        if (playingTime == END_PLAYING_TIME) {
            bean.setIfWatchFinished(true);
            bean.setPlayTime(0);
        } else if (mVideoView.getCurrentPosition() > 0 && mVideoView.getCurrentPosition() < mVideoView.getDuration()) {
            bean.setPlayTime(mVideoView.getCurrentPosition());
            bean.setIfWatchFinished(false);
        } else {
            if (playingTime > 0) {
                bean.setPlayTime(playingTime);
                bean.setIfWatchFinished(false);
            }
        }
        bean.setVideoName(mFileItem.getFileName());
        bean.setTotalTime(mVideoView.getDuration());
        bean.setStreamVolume(audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC));
        bean.setScreenBrightness(getWindow().getAttributes().screenBrightness);
        bean.setModifyTime(System.currentTimeMillis());
        bean.setFileItem(mFileItem);
        // Index of an existing entry for the same video, or -1.
        int i = checkSamePath(bean);
        if (!updateRecord) {
            // A new video goes to the head. Once the list exceeds five entries it is sorted newest
            // first by modify time and cut to five, so six entries become the five most recent.
            if (i < 0) {
                recordBeanList.add(0, bean);
                if (recordBeanList.size() > 5) {
                    Collections.sort(recordBeanList, new Comparator<VideoRecordBean>() {
                        @Override
                        public int compare(VideoRecordBean lhs, VideoRecordBean rhs) {
                            return lhs.getModifyTime() < rhs.getModifyTime() ? 1 : -1;
                        }
                    });
                    recordBeanList = recordBeanList.subList(0, 5);
                }
            } else {
                // A video already present is moved to the head as the new bean, so no path appears
                // twice.
                recordBeanList.remove(i);
                recordBeanList.add(0, bean);
            }
        } else {
            // Once a disk save has happened the entry is found by path; otherwise recordIndex is
            // used. The updated entry then moves to the head, and recordIndex follows it to 0.
            int savedIndex=checkSamePath(bean);
            if (isSavedToDisk){
                recordBeanList.remove(savedIndex);
            }else {
                recordBeanList.remove(recordIndex);
            }
            recordBeanList.add(0, bean);
            recordIndex = 0;
        }
    }

    private boolean isValidPath(String path) {
        return true;
    }

    /**
     * Two gateway URLs match when the text after "&path=" is the same, so one file under a
     * different gateway or token still matches; other paths must match exactly. Returns the first
     * matching index, or -1.
     */
    private int checkSamePath(VideoRecordBean bean) {
        for (int i = 0; i < recordBeanList.size(); i++) {
            if (VideoURLUtil.isHInnerVideo(recordBeanList.get(i).getPath()) && VideoURLUtil.isHInnerVideo(mVideoPath)&&recordBeanList.get(i).getPath().split("&path=")[1].equals(mVideoPath.split("&path=")[1]) || bean.getPath().equals(recordBeanList.get(i).getPath())) {
               return i;
            }
        }
        return -1;
    }

    private boolean isSavedToDisk;

    /**
     * Updates the list, writes it all through VideoRecordHelper, and clears isRecordLoadedFromDisk
     * so the next onPrepared reloads from disk. isSavedToDisk stays true from then on.
     */
    public void saveRecordToDisk() {

        saveRecord();
        isSavedToDisk = true;
        VideoRecordHelper.insertAll(this, recordBeanList);
        isRecordLoadedFromDisk = false;
        EventBus.getDefault().post(SAVE_RECORD);
    }

    /**
     * Searches the in-memory list by gateway relative path, exact path or cloud id. The first
     * match restores brightness and volume, seeks to its saved time and returns; if nothing
     * matches, updateRecord ends false.
     */
    public void applyRecord() {
        if (recordBeanList == null) {
            return;
        }
        for (int i = 0; i < recordBeanList.size(); i++) {
            if (VideoURLUtil.isHInnerVideo(recordBeanList.get(i).getPath()) && VideoURLUtil.isHInnerVideo(mVideoPath)&&recordBeanList.get(i).getPath().split("&path=")[1].equals(mVideoPath.split("&path=")[1]) ||recordBeanList.get(i).getPath().equals(mVideoPath) ||VideoURLUtil.isCloudVideo(recordBeanList.get(i).getPath())&& mFileItem.getId() == recordBeanList.get(i).getId()) {
                updateRecord = true;
                recordIndex = i;
                VideoRecordBean bean = recordBeanList.get(i);
                setBrightness(bean.getScreenBrightness());
                setVolume(bean.getStreamVolume());
                setRecordProgress(bean.getPlayTime());
                return;
            }
            updateRecord = false;
        }
    }

    /**
     * Flag 0 sets the music volume without showing the system volume UI.
     */
    private void setVolume(int streamVolume) {
        if (audiomanager != null) {
            audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
        }
    }

    /**
     * Changes brightness only for this window, leaving the system setting untouched.
     */
    private void setBrightness(float screenBrightness) {
        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        lpa.screenBrightness = screenBrightness;
        getWindow().setAttributes(lpa);
    }

    private boolean isRecordLoadedFromDisk;

    /**
     * Replaces the list with the records on disk and applies the first match with the same rules
     * as applyRecord. The loaded flag is set only for a non-empty list, so an empty history is
     * read again on every prepare.
     */
    public void applyRecordFromDisk() {
        recordBeanList = VideoRecordHelper.obtainAll(this);
        if (recordBeanList.size() != 0) {
            for (int i = 0; i < recordBeanList.size(); i++) {
                if (VideoURLUtil.isHInnerVideo(recordBeanList.get(i).getPath()) && VideoURLUtil.isHInnerVideo(mVideoPath)&&recordBeanList.get(i).getPath().split("&path=")[1].equals(mVideoPath.split("&path=")[1]) || recordBeanList.get(i).getPath().equals(mVideoPath)||(VideoURLUtil.isCloudVideo(recordBeanList.get(i).getPath())&& mFileItem.getId() == recordBeanList.get(i).getId())) {
                    updateRecord = true;
                    recordIndex = i;
                    VideoRecordBean bean = recordBeanList.get(i);
                    setBrightness(bean.getScreenBrightness());
                    setVolume(bean.getStreamVolume());
                    setRecordProgress(bean.getPlayTime());
                    break;
                }
                updateRecord = false;
            }
            isRecordLoadedFromDisk = true;
        }
    }

    /**
     * Saves the history before stopping playback, while the player can still report its position
     * and duration.
     */
    private void stopServiceAndUpdateRecord() {
        saveRecordToDisk();
        KLog.e("wzy6", Thread.currentThread().getName());
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
    }

    /**
     * Handles network events posted on EventBus as strings. Any event other than
     * "no_network_connect" cancels a pending offline check, and only gateway videos react to the
     * events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(String network) {
        KLog.e("wzy6", "onMainThread" + network);
        if (!network.equals("no_network_connect") && (weakHandler.get() != null)) {
            weakHandler.get().removeMessages(NO_NETWORK);
        }
        if (mVideoView != null) {
            if (VideoURLUtil.isHInnerVideo(mVideoPath)) {
                switch (network) {
                    // The position is saved when the network starts changing, and the connecting
                    // text is shown only after playback has already failed.
                    case "changenetwork":
                        KLog.e("wzy6", "CHANGE_NETWEORK");
                        if (hasErrored) {
                            showConnecting();
                        }
                        if (mVideoView != null && mVideoView.getCurrentPosition()>0){
                            playingTime=mVideoView.getCurrentPosition();
                        }
                        break;
                    // On a successful change the old gateway prefix in mVideoPath is replaced by
                    // the new one, for example "<old>/rest/1.0/file?...&path=x" becomes
                    // "<new>/rest/1.0/file?...&path=x", with the token unchanged. The reload
                    // happens only when the gateway changed or playback had failed, and still
                    // honours the mobile-data choice.
                    case "changesuccess":
                        KLog.e("wzy6", "CHANGE_NETWEORK_SUCCESS");
                        String newSaveGateWay = (String) SharedPreferencesUtil.getH100Param(this, "saveGateway", "");
                        if (!TextUtils.isEmpty(newSaveGateWay)) {
                            isH100Online = true;
                            if (!newSaveGateWay.equals(originalSaveGateWay) || hasErrored) {
                                KLog.e("wzy6", "saveGateway has changed");
                                String newFilePath = mVideoPath.replace(originalSaveGateWay, newSaveGateWay);
                                originalSaveGateWay = newSaveGateWay;
                                mFileItem.setFilePath(newFilePath);
                                mVideoPath = newFilePath;
                                if (!isWifiNetwork()) {
                                    if (HSApplication.useMobileForVideo) {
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
                            } else {
                                KLog.e("wzy6", "saveGateway is same");
                            }
                        }
                        break;
                    // The offline state is applied two seconds later through NO_NETWORK, unless
                    // another event cancels it first.
                    case "no_network_connect":
                        if (weakHandler.get() != null) {
                            weakHandler.get().sendEmptyMessageDelayed(NO_NETWORK, 2000);
                        }
                        break;
                    case "h100_offline":
                        h100Offline();
                        break;
                    // The position is saved and playback paused before the relogin dialog, so
                    // onResume can resume from it after login.
                    case "token_invalid"://token失效
                        if (mVideoView.getCurrentPosition() > 0) {
                            playingTime = mVideoView.getCurrentPosition();
                        }
                        mVideoView.pause();
                        KLog.e("wzy6", "TOKEN INVALID");
                        handleTokenInvalid();
                        break;
                    // After a reconnect the download URL is rebuilt on the currently saved gateway
                    // with the current token, and the player is recreated from scratch.
                    case "ZENVIVIO_RECONNECT_SUCCESS":
                        if (VideoURLUtil.isHInnerVideo(mVideoPath)) {
                            String saveGateway = (String) SharedPreferencesUtil.getH100Param(this, "saveGateway", "");
                            if (!ToolUtils.isEmpty(saveGateway)) {
                                mVideoPath = saveGateway + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + getRelativePath(mVideoPath);
                                if (mVideoView != null) {
                                    reInitPlayer();
                                }
                            }
                        }
                        break;
                    default:
                        KLog.e("wzy6","未处理的消息 : "+network);
                        break;
                }
            }
        }


    }

    /**
     * Marks the device offline and saves the position. The toast appears only when playback is
     * already affected, after an error or while buffering.
     */
    private void h100Offline() {
        KLog.e("wzy6", "H100_OFFLINE");
        isH100Online = false;
        if (mVideoView.getCurrentPosition() > 0 && isPlayerInited) {
            playingTime = mVideoView.getCurrentPosition();
        }
        if (load) {
            loadFinish();
        }
        if (hasErrored || isBuffering) {
            ToastUtil.showShortToast(R.string.device_fff_line);
        }
    }

    public boolean isSeekComplete() {
        return isSeekComplete;
    }

    public void setSeekComplete(boolean seekComplete) {
        isSeekComplete = seekComplete;
    }

    private boolean isTokenInvalid;

    /**
     * isTokenInvalid keeps repeated token events from stacking dialogs. It stays true after
     * "re-login" so onResume rebuilds the URL on return; "cancel" closes the player.
     */
    private void handleTokenInvalid() {
        KLog.e("wzy6", "token失效");
        if (!isTokenInvalid) {
            isTokenInvalid = true;
            CustomDialog.Builder builder = new CustomDialog.Builder(HSIJKVideoPlayerActivity.this);
            builder.setMessage(R.string.confirm_relogin);
            builder.setPositiveButton(R.string.re_login,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            Intent intent = new Intent(HSIJKVideoPlayerActivity.this, HSLoginV3Activity.class);
                            intent.putExtra("from", "expired");
                            intent.putExtra("type", HSLoginV3Activity.ShareState.INPUT_PASSWORD);
                            intent.putExtra("jumpToMain", false);
                            // The current device is stored as HSDeviceInfo.ADDING_DEVICE before
                            // the login screen starts, with "jumpToMain" false.
                            HSDeviceInfo.ADDING_DEVICE = HSDeviceInfo.getCurrentDevice();
                            HSIJKVideoPlayerActivity.this.startActivity(intent);
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(R.string.cancel,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Reacts to the system closing its dialogs, which the reason extra ties to the home or
     * recent-apps key. Home is only logged because onPause saves anyway; the recent-apps key saves
     * the current position to disk at once.
     */
    class InnerRecevier extends BroadcastReceiver {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        // 系统home键
                        KLog.e("zyq", "Home");
                    } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                        // 多任务键
                        KLog.e("zyq", "多任务");
                        playingTime=mVideoView.getCurrentPosition();
                        saveRecordToDisk();
                    }
                }
            }
        }
    }

    /**
     * Keeps isW100Online in step with the long-connection broadcast; its extras are expected to be
     * present.
     */
    public class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.histor.eventNoticeConnection.longConnectionBuild": {
                    Bundle bundle = intent.getExtras();
                    isW100Online = bundle.getBoolean("isLongConnectionBuild");
                    break;
                }
            }
        }
    }

    /**
     * Returns the text after the download marker:
     * "<gateway>/rest/1.0/file?access_token=T&action=download&path=%2Fa.mp4" gives "%2Fa.mp4". The
     * path must contain the marker, and anything after it, such as an album id, stays in the
     * result.
     */
    private String getRelativePath(String filePath) {
        return filePath.split("&action=download&path=")[1];
    }

    /**
     * Saves the position, fully releases the player, reattaches the controller and HUD, and starts
     * the path again. Unlike initPlayer it does not reload subtitles, and it seeks only when the
     * saved time is above 0.
     */
    private void reInitPlayer() {
        KLog.e("wzy6", "reInitPlayer");
        if (mVideoView.getCurrentPosition() > 0) {
            playingTime = mVideoView.getCurrentPosition(); //重连存储currentpostion
        }
        //进行一些播放器的资源重置动作
        mVideoView.stopPlayback();
        mVideoView.release(true);
        mVideoView.stopBackgroundPlay();

        if (HSApplication.CURRENT_DEVICE == R.string.device_h100 || HSApplication.CURRENT_DEVICE == R.string.device_h90) {
            mVideoView.setMediaController(mCastMediaController);
        } else {
            mVideoView.setMediaController(mMediaController);
        }
        mVideoView.setHudView(mHudView);
        if (mVideoPath != null) {
            isPrepared = false;
            mVideoView.setVideoPath(mVideoPath);
            mVideoView.start();
            if (playingTime > 0) {
                setRecordProgress(playingTime);
            }
        } else {
            KLog.e(TAG, "Null Data Source\n");
            finish();
        }
    }

    /**
     * Cold: each subscription emits videoResolution as it is at that moment, then completes.
     */
    Observable<String> resolutionObservable = Observable.create(new ObservableOnSubscribe<String>() {
        @Override
        public void subscribe(ObservableEmitter<String> e) throws Exception {
            e.onNext(videoResolution);
            e.onComplete();
        }
    });

    /**
     * Non-null only while the info dialog waits for a resolution; obtainResolution feeds it and
     * the dialog's dismiss listener clears it and disposes the subscription.
     */
    Observer<String> resolutionObserver = null;
    Disposable resolutionDisposable = null;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back_touch:
                    // The phone, SMS and screen listeners are released before finish, and nulled
                    // so onDestroy does not release them twice.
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
                    finish();
                    break;
                case R.id.player_overlay_episode:
                    // The subtitle button shows a toast only; subtitles load automatically with
                    // each video.
                    ToastUtil.showShortToast(R.string.file_no_subtitle);
                    break;
                case R.id.player_overlay_info:
                    // A second tap while the dialog is open does nothing.
                    if (mDialog != null && mDialog.isShowing()) {
                        return;
                    }
                    UmAppUtil.onEventDetailInfo(2);
                    String path = mFileItem.getFilePath();
                    String name = mFileItem.getFileName();
                    String date;
                    if (ToolUtils.isEmpty(String.valueOf(mFileItem.getModifyDate()))) {
                        date = "";
                    } else {
                        date = ToolUtils.dateToString(mFileItem.getModifyDate(), "yyyy-MM-dd HH:mm:ss");
                    }
                    String size = HSFileUtil.formatFromSizeByByte(mFileItem.getFileSize());
                    // The path shown depends on the device. For R.string.h100 the URL is decoded
                    // and the text after the last "&path=" kept; for R.string.w100 the text after
                    // the last "drives", so ".../drives/disk_a1/x.mp4" shows "/disk_a1/x.mp4"; for
                    // R.string.ezcloud the file URL, with the cloud size format.
                    switch (device) {
                        case R.string.h100:
                            try {
                                String strPath = URLDecoder.decode(mFileItem.getFilePath(), "UTF-8");
                                if (strPath.contains("&path=")) {
                                    path = strPath.substring(strPath.lastIndexOf("&path=") + "&path=".length());
                                } else {
                                    path = strPath;
                                }
                                path = StringUtil.covertPath(HSIJKVideoPlayerActivity.this, path);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (ToolUtils.isEmpty(String.valueOf(mFileItem.getModifyDate()))) {
                                date = "";
                            } else {
                                date = ToolUtils.dateToString(mFileItem.getModifyDate(), "yyyy-MM-dd HH:mm:ss");
                            }
                            break;
                        case R.string.w100:
                            try {
                                String strPath = URLDecoder.decode(mFileItem.getFilePath(), "UTF-8");
                                path = strPath.substring(strPath.lastIndexOf("drives") + "drives".length());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (ToolUtils.isEmpty(String.valueOf(mFileItem.getModifyDate()))) {
                                date = "";
                            } else {
                                date = ToolUtils.dateToString(mFileItem.getModifyDate(), "yyyy-MM-dd HH:mm:ss");
                            }
                            break;
                        case R.string.ezcloud:
                            path = mFileItem.getFileUrl();
                            size = HSFileUtil.formatEZCLoudFromSize(mFileItem.getFileSize());
                            break;
                    }
                    View view2 = LayoutInflater.from(HSIJKVideoPlayerActivity.this).inflate(R.layout.video_full_screen_dialog, null);
                    ImageView close = (ImageView) view2.findViewById(R.id.close);
                    TextView tvDate = (TextView) view2.findViewById(R.id.date);
                    final TextView fileLength = (TextView) view2.findViewById(R.id.file_length);
                    final TextView resolutionTv = (TextView) view2.findViewById(R.id.resolution);
                    String resolutionString;
                    // A known resolution is shown at once. Otherwise the text shows "obtaining"
                    // and an observer is left for obtainResolution to feed when onPrepared runs.
                    if (videoResolution != null && !videoResolution.equals("")) {
                        resolutionString = getString(R.string.video_resolution) + videoResolution;
                        resolutionTv.setText(resolutionString);
                    } else {
                        resolutionObserver = new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                resolutionDisposable = d;
                            }

                            @Override
                            public void onNext(String s) {
                                if (resolutionTv != null && resolutionTv.getVisibility() == View.VISIBLE) {
                                    String resolutionString;
                                    if (videoResolution == null && videoResolution.equals("")) {
                                        resolutionString = getString(R.string.video_resolution) + getString(R.string.obtaining1);
                                    } else {
                                        resolutionString = getString(R.string.video_resolution) + videoResolution;
                                    }
                                    resolutionTv.setText(resolutionString);
                                    fileLength.setText(getString(R.string.video_length) + videoLength);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        };
                        String obtaining = getString(R.string.obtaining1);
                        resolutionString = getString(R.string.video_resolution) + obtaining;
                        resolutionTv.setText(resolutionString);
                    }

                    String pre;
                    // Non-URL paths are labelled with the create date and URLs with the file date.
                    if (!mVideoPath.startsWith("http")) {
                        pre = getString(R.string.create_date);
                    } else {
                        pre = getString(R.string.file_data);
                    }
                    String lengthString;

                    long vlengthFromH100 = mFileItem.getVideoLength();
                    lengthString = calculateVideoLength(vlengthFromH100);
                    // A length measured by the player wins; the item's own length fills in only
                    // when none is known yet or it is still the default text.
                    if (videoLength == null || videoLength.equals("") || videoLength.equals(getString(R.string.video_length_default))) {
                        videoLength = lengthString;
                    }
                    fileLength.setText(getString(R.string.video_length) + videoLength);

                    TextView videoType = (TextView) view2.findViewById(R.id.tv_file_type);
                    // Takes the text after the last dot in lower case, so "Clip.MP4" gives "mp4";
                    // a name without a dot gives the whole name, because lastIndexOf returns -1.
                    String fileExtraName = mFileItem.getFileName().substring(mFileItem.getFileName().lastIndexOf(".") + 1).toLowerCase();
                    videoType.setText(getString(R.string.video_type) + fileExtraName);

                    tvDate.setText(ToolUtils.isEmpty(date) ? "" : pre + date);
                    TextView info = (TextView) view2.findViewById(R.id.info);
                    info.setText(ToolUtils.isEmpty(name) ? "" + getString(R.string.file_name) : getString(R.string.file_name) + name);
                    TextView parameters = (TextView) view2.findViewById(R.id.parameters);
                    parameters.setText(getString(R.string.file_size) + size);

                    TextView tvPath = (TextView) view2.findViewById(R.id.path);
                    tvPath.setText(getString(R.string.img_path) + StringUtil.convertFilePath(HSIJKVideoPlayerActivity.this, path));
                    // A full-screen dialog at 70% opacity that ignores outside touches; only its
                    // close button dismisses it, and dismissing drops the resolution observer.
                    mDialog = new Dialog(HSIJKVideoPlayerActivity.this, R.style.Dialog);
                    mDialog.setContentView(view2);
                    mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            resolutionObserver = null;
                            if (resolutionDisposable != null) {
                                resolutionDisposable.dispose();
                                resolutionDisposable = null;
                            }
                        }
                    });
                    Window win = mDialog.getWindow();
                    mDialog.setCanceledOnTouchOutside(false);
                    if (win != null) {
                        WindowManager.LayoutParams params = win.getAttributes();
                        params.width = WindowManager.LayoutParams.MATCH_PARENT;
                        params.height = WindowManager.LayoutParams.MATCH_PARENT;
                        params.alpha = 0.7f;
                        mDialog.onWindowAttributesChanged(params);
                        mDialog.show();
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mDialog.dismiss();
                            }
                        });
                    }
                    break;

                case R.id.go_on:
                    // The static flag accepts mobile data for video for the rest of the process,
                    // so later gateway videos play without the warning.
                    HSApplication.useMobileForVideo = true;
                    goOnPlay();
                    break;

                case R.id.retry:
                    KLog.i("wzy6", "retryBtn clicked");
                    // Retry does nothing without a network. With one, it plays on a non-mobile
                    // network or for a non-gateway source, and otherwise shows the mobile-data
                    // warning.
                    if (isNetworkAvailable()) {
                        if (isWifiNetwork() || !VideoURLUtil.isHInnerVideo(mVideoPath)) {
                            loadStart();
                            if (!isPlayerInited) {
                                initPlayer();
                            } else {
                                startPlay();
                            }
                        } else {
                            showWarning();
                        }
                    }
                    break;

                case R.id.player_cast_screen:
                    // Cast support is initialised on the first tap only, and the device list needs
                    // Wi-Fi.
                    if (!isInitCastScreen) {
                        HSIJKVideoPlayerActivity.this.init();
                        isInitCastScreen = true;
                    }
                    if (!new HSWIFIUtil(HSIJKVideoPlayerActivity.this).isConnectWifi()) {
                        HdmiCastUtil.showOpenWifiDialog(HSIJKVideoPlayerActivity.this);
                        return;
                    }

                    // The bundle carries the current position and duration in milliseconds, the
                    // list position, the list mode as "index", and the item, so getCastScreenFile
                    // can resume from the same values.
                    Bundle bundle = new Bundle();
                    bundle.putInt("progress", mVideoView.getCurrentPosition());
                    bundle.putInt("totaltime", mVideoView.getDuration());
                    bundle.putInt("position", position);

                    if (isFromVideoList) {
                        bundle.putInt("index", 2);
                    } else {
                        bundle.putInt("index", 0);
                    }
                    bundle.putBoolean("isSingleItem", isSingleItem);
                    bundle.putSerializable("singleFileItem", mFileItem);
                    HSIJKVideoPlayerActivity.this.showCastScreenDevices(HSIJKVideoPlayerActivity.this, "video", bundle, null);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any dialog the superclass shows is closed when the configuration changes.
        hideDialog();
    }

    @Override
    public void renderSrtSubtitle(ArrayList<SubtitlesModel> subtitleslist) {
        // The SRT lines are handed over and the subtitle view aligned to the current player
        // position.
        if (mSubtitleView!=null &&  mVideoView!=null){
            mSubtitleView.setData(subtitleslist);
            mSubtitleView.seekTo(mVideoView.getCurrentPosition());
        }
    }

    @Override
    public void renderAssSubtitle(TimedTextObject tto) {
        // Only the ASS caption active at the current position is shown, on the Chinese subtitle
        // line.
        if (tto != null && tto.captions!=null) {
            Caption caption = tto.captions.getByMins(mVideoView.getCurrentPosition());
            if (caption != null && mSubtitleView!=null) {
                mSubtitleView.setItemSubtitleChina(caption.content);
            }
        }
    }

    @Override
    public boolean getActivityInfo_2() {
        // Only the cast controller can report whether the screen may rotate; with the other
        // controller the answer is false.
        if (mCastMediaController!=null){
            return mCastMediaController.isScreenCanRotate();
        }
        return false;
    }

    Disposable playingTimeRcorder = null;
    private Disposable fileExistsDisposable = null;

    /**
     * Cold: each subscription sends one get_info request for the encoded path through HSOkHttp,
     * using the current gateway and token. A failed request completes without a value, so the
     * observer in onError does nothing.
     */
    private Observable<Boolean> queryIfFileExixts(String path) {

        final String filePath = path;

        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                String url = originalSaveGateWay + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() + "&action=get_info&path=" + filePath;
                HSOkHttp.getInstance().get(HSIJKVideoPlayerActivity.this, url, null, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        if (response.has("code")) {
                            try {
                                int code = response.getInt("code");
                                boolean isFileNotExists= (code==-2005|code==-2009);
                                if (isFileNotExists){
                                    e.onNext(true);
                                    e.onComplete();
                                }
                            } catch (JSONException e1) {
                                e.onNext(false);
                                e1.printStackTrace();
                                e.onError(e1);
                            }
                        }
                        e.onNext(false);
                        e.onComplete();
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        e.onComplete();
                    }
                });
            }
        });
    }

    /**
     * Listener for dynamicLoadData; its progress, failure and finish callbacks do nothing.
     */
    private class CategoryDataLister extends HSCategoryDataListener {

        public CategoryDataLister(Object tag) {
            super(tag);
        }

        @Override
        public void onProgress(int startIndex, int endIndex) {

        }

        @Override
        public void onFailed() {

        }

        @Override
        public void onFinish() {

        }
    }
}
