/*
 * Plays a list of audio files with an IjkMediaPlayer inside a bound Android service, and pauses or
 * resumes on audio focus changes, calls, incoming messages and headphone unplugging. firstPlay
 * copies the application's file list, puts the service in the foreground under
 * NotificationReceiver.ID and passes the chosen position to playIndex. playIndex builds a fresh
 * player for each track, picks its URL (the stored path, or a gateway download URL for H100
 * tracks) and posts the notification. Player events travel as pooled PlayerEvent objects: they go
 * to every registered EventCallback, and with none registered the service handles prepare and
 * error itself and moves on after a completion. next, previous and their index helpers share
 * mCurrentIndex, mNextIndex, mPrevIndex and a one-step PrevIndex memory, governed by mRepeatType,
 * while EventBus string events about network, gateway and token state update online flags, save
 * the position in playTime and restart the track with a seek.
 */
package com.selnelia.histor.ui.audio;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSTypeResource;
import com.selnelia.histor.login.HSLoginV3Activity;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.ui.activities.NotificationReceiver;
import com.selnelia.histor.ui.receivers.HSPhoneStateListener;
import com.selnelia.histor.ui.receivers.HSSmsStateListener;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.utils.AudioUtils;
import com.selnelia.histor.utils.HSEZCloudUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class HSAudioPlayerService extends Service {
    private static final String TAG = "wzy6";
    /**
     * Values for mRepeatType: 0 steps forward with wrap-around, 1 keeps the current index, 2 draws
     * a random index that may equal the current one.
     */
    public static final int REPEAT_ALL = 0;
    public static final int REPEAT_ONE = 1;
    public static final int REPEAT_RANDOM = 2;
    /**
     * Compared with the what code of player errors: before prepare it marks the track as failed
     * and skips it, and in onError(PlayerEvent) it leads to a token check or a resume.
     */
    private static final int MEDIA_ERROR_IJK_PLAYER = -10000;
    /**
     * Message code for mHandler, sent with a 2000 ms delay on no_network_connect and removed by
     * any other event on an H100 track, so only an outage lasting two seconds reaches h100Offline.
     */
    private static final int NO_NETWORK = 2000;
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes, passed as the player's max-buffer-size option in
     * playIndex.
     */
    private static final long MAX_BUFFER_SIZE = 5 * 1024 * 1024;
    /**
     * Last percent reported by the buffering listener of the current player; it is not reset when
     * a new track starts.
     */
    private int mCurrentBufferPercentage;
    private IjkMediaPlayer mMediaPlayer;
    /**
     * Service-owned copy of the application's file list, refilled only by firstPlay; every index
     * field points into it, and getCurrentMediaList hands out this same list object.
     */
    private List<HSFileItem> currentMediaList = new ArrayList<>();
    /**
     * Selects the track getCurrentMedia returns; mNextIndex and mPrevIndex hold the targets last
     * chosen by the index helpers and also feed getArtistNext and getArtistPre.
     */
    private int mCurrentIndex;
    private int mPrevIndex;
    private int mNextIndex;
    private final ArrayList<EventCallback> mEventCallbacks = new ArrayList<>();
    /**
     * Changed only through setPause; while true, a focus gain, the end of a call and goOnPlay
     * leave playback stopped.
     */
    private boolean isUserPause = false;
    /**
     * Position in milliseconds saved before a network change, an H100 outage or token loss, -1
     * until then; setTime applies it when a prepare finds needSeek raised.
     */
    private long playTime = -1;
    private AudioManager am;
    private Random random;
    private int mRepeatType = REPEAT_ALL;
    private BecomingNoisyReceiver becomingNoisyReceiver;
    private HSPhoneStateListener mPhoneStateListener;
    private HSSmsStateListener mSmsStateListener;
    /**
     * Cleared just before prepareAsync and set by the prepared listener, so the error listener can
     * tell a failure to open a track from one during playback.
     */
    private boolean isPrepared;
    //list of index with error
    private ArrayList<Integer> errorList = new ArrayList<>();
    /**
     * An index lands here on its second pre-prepare failure, the first only entering errorList;
     * next skips these indexes, and changesuccess empties both lists.
     */
    private ArrayList<Integer> confirmedErrorList = new ArrayList<>();
    /**
     * Raised by playWithTime and cleared by isNeedSeek, so a saved playTime is applied at most
     * once per raise.
     */
    private boolean needSeek;
    /**
     * Channel id created in firstPlay on Android O and later, and set on both notification
     * builders.
     */
    private String notificationId = "AudioServiceChannelId";
    private NotificationManager notificationManager;
    //whether it has built notification
    private boolean hasBuildNotification;
    /**
     * Tested in executeEventCallback before moving on after a completion: isH100Online falls in
     * h100Offline and rises on changesuccess with a gateway, isW100Online follows the
     * NetworkReceiver broadcast.
     */
    private boolean isH100Online;
    private boolean isW100Online;
    /**
     * Bound to the thread that creates the service; it reacts only to NO_NETWORK, and onDestroy
     * drops all its pending messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NO_NETWORK:
                    h100Offline();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Shared by play and registerAudioFocus; stop sets this field to null after abandoning focus.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            // A duckable loss is treated like any other loss, so playback pauses instead of
            // lowering its volume.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                    || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (isPlaying()) pause();
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN && !isUserPause) {
                if (!isPlaying()) play();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                if (isPlaying()) pause();
            }
        }
    };
    /**
     * HTTP save gateway read once in onCreate and not updated afterwards; changesuccess replaces
     * this prefix in the current item's path when the gateway differs.
     */
    private String originalSaveGateWay;
    /**
     * Set by onError(PlayerEvent) and never cleared here; it forces the path rewrite and resume on
     * changesuccess even when the gateway is unchanged.
     */
    private boolean hasErrored;
    /**
     * Guards handleTokenInvalid so the re-login dialog opens once; nothing here sets it back to
     * false.
     */
    private boolean isTokenInvalid;


    public boolean isTokenInvalid() {
        return isTokenInvalid;
    }

    /**
     * Unwraps the IBinder returned by onBind; a binder of any other class throws
     * ClassCastException.
     */
    public static HSAudioPlayerService getService(IBinder service) {
        HSAudioPlayerService.LocalBinder binder = (HSAudioPlayerService.LocalBinder) service;
        return binder.getService();
    }

    /**
     * One-step memory: determineNextIndex stores the index it leaves here and sets hasPreIndex, so
     * the following previous returns to exactly that track once, whatever the repeat mode.
     */
    private int PrevIndex;
    private boolean hasPreIndex = false;

    /**
     * Binder for the service
     */
    private final IBinder mBinder = new HSAudioPlayerService.LocalBinder();

    /**
     * Returning false means onRebind is not called when clients bind again.
     */
    public boolean onUnbind(Intent intent) {
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Sets up what lives as long as the service: gateway snapshot, noisy receiver, call and
     * message listeners, both online flags and the EventBus subscription; onDestroy undoes each
     * registration.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        originalSaveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        //register becomingNoisyReceiver
        becomingNoisyReceiver = new BecomingNoisyReceiver();
        registerReceiver(becomingNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        registerPhoneStateListenerAndMessageListener();
        isH100Online = true;
        isW100Online = true;
        EventBus.getDefault().register(this);
    }

    /**
     * Every call state except idle pauses a playing track; back at idle the user's own pause
     * decides between resuming and staying paused, and an incoming message also pauses.
     */
    private void registerPhoneStateListenerAndMessageListener() {
        mPhoneStateListener = new HSPhoneStateListener(this);
        mPhoneStateListener.register(new HSPhoneStateListener.CallStateListener() {
            @Override
            public void onCallOUT() {
                if (isPlaying()) {
                    pause();
                }
            }

            @Override
            public void onCallIDLE() {
                if (!isUserPause) {
                    if (!isPlaying()) {
                        play();
                    }
                } else {
                    if (isPlaying()) {
                        pause();
                    }
                }
            }

            @Override
            public void onCallOFFHOOK() {
                if (isPlaying()) {
                    pause();
                }
            }

            @Override
            public void onCallRING() {
                if (isPlaying()) {
                    pause();
                }
            }
        });

        mSmsStateListener = new HSSmsStateListener(this);
        mSmsStateListener.register(new HSSmsStateListener.MessageListener() {
            @Override
            public void onReceived() {
                if (isPlaying()) {
                    pause();
                }
            }
        });
    }

    public int getBufferPercentage() {
        return mCurrentBufferPercentage;
    }

    /**
     * Acts only while the current track is an H100 track; h100Deleted always tears the service
     * down, while the other events are handled only when no EventCallback is attached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(String event) {
        String saveGateway = "";
        if (!hasCurrentMedia()) {
            return;
        }
        String filePath = getCurrentMedia().getFilePath();

        if (isH100Audio(filePath)) {
            if (event.equals("h100Deleted")) {
                stop();
                stopSelf();
                HSApplication.setmService(null);
            } else {
                // Runs before the callback check, so any later event cancels the delayed offline
                // marking even while a screen is attached.
                if (!event.equals("no_network_connect")) {
                    mHandler.removeMessages(NO_NETWORK);
                }
                if (mEventCallbacks.size() > 0) {
                    return;
                }
                if (currentMediaList == null) {
                    Log.e(TAG, "currentMediaList == null ---> event = " + event);
                    return;
                }
                switch (event) {
                    case "changenetwork":
                        KLog.e(TAG, "CHANGE_NETWEORK");
                        // The position is kept only if playback had advanced, so a player
                        // reporting 0 does not overwrite an earlier save.
                        if (mMediaPlayer.getCurrentPosition() > 0) {
                            playTime = mMediaPlayer.getCurrentPosition();
                        }
                        break;
                    case "changesuccess":
                        // A new connection gives every track a fresh chance, so both error lists
                        // are emptied first.
                        errorList.clear();
                        confirmedErrorList.clear();
                        KLog.e(TAG, "CHANGE_NETWEORK_SUCCESS");
                        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                        if (!TextUtils.isEmpty(saveGateway)) {
                            isH100Online = true;
                            if (!saveGateway.equals(originalSaveGateWay) || hasErrored) {
                                KLog.e(TAG, "saveGateway has changed");
                                String newSaveGageway = getCurrentMedia().getFilePath().replace(originalSaveGateWay, saveGateway);
                                getCurrentMedia().setFilePath(newSaveGageway);
                                if (isMobile()) {//2g,3g,4g
                                    if (HSApplication.useMobile) {
                                        goOnPlay();
                                    }
                                } else {
                                    goOnPlay();
                                }
                            } else {
                                KLog.e(TAG, "saveGateway is same");
                            }
                        }
                        break;
                    case "no_network_connect":
                        // The 2000 ms delay lets a following event cancel the message, so a short
                        // drop does not mark the device offline.
                        mHandler.sendEmptyMessageDelayed(NO_NETWORK, 2000);
                        break;
                    case "h100_offline":
                        h100Offline();
                        break;
                    case "token_invalid":
                        // Position saved before pausing so a later playWithTime can seek back to
                        // it.
                        if (mMediaPlayer.getCurrentPosition() > 0) {
                            playTime = mMediaPlayer.getCurrentPosition();
                        }
                        pause();
                        handleTokenInvalid();
                        break;
                    // Restarts the current track with a seek only when a gateway is stored;
                    // playWithTime still does nothing if the user paused or the player is playing.
                    case "ZENVIVIO_RECONNECT_SUCCESS":
                        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                        if (!ToolUtils.isEmpty(saveGateway)) {
                            playWithTime();
                        }
                        break;
                }
            }
        }
    }

    /**
     * The dialog is built on the current activity held by HSApplication; confirm opens the login
     * screen in a new task with the current device stored as ADDING_DEVICE, cancel stops and
     * detaches the service if HSApplication still holds it.
     */
    private void handleTokenInvalid() {
        KLog.e(TAG, "token失效");
        if (!isTokenInvalid) {
            isTokenInvalid = true;
            CustomDialog.Builder builder = new CustomDialog.Builder(HSApplication.getInstance().getCurrentActivity().get());
            builder.setMessage(R.string.confirm_relogin);
            builder.setPositiveButton(R.string.re_login,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            Intent intent = new Intent(HSAudioPlayerService.this, HSLoginV3Activity.class);
                            intent.putExtra("from", "expired");
                            intent.putExtra("type", HSLoginV3Activity.ShareState.INPUT_PASSWORD);
                            intent.putExtra("jumpToMain", false);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            HSDeviceInfo.ADDING_DEVICE = HSDeviceInfo.getCurrentDevice();
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            if (HSApplication.getmService() != null) {
                                stop();
                                stopSelf();
                                HSApplication.setmService(null);
                            }
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Marking the device offline stops executeEventCallback from advancing after an H100 track
     * completes; a position above 0 is kept for a later resume.
     */
    private void h100Offline() {
        KLog.e(TAG, "H100_OFFLINE");
        isH100Online = false;
        if (mMediaPlayer.getCurrentPosition() > 0) {
            playTime = mMediaPlayer.getCurrentPosition();
        }
    }

    /**
     * With no active network this returns false, so changesuccess then resumes without the
     * useMobile check.
     */
    private boolean isMobile() {
        ConnectivityManager connectMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        }
        return false;
    }

    /**
     * Any active non-mobile type counts; with no active network it returns false, which playIndex
     * treats the same as mobile data.
     */
    private boolean isWifiNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null &&
                info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return true;
        } else {

            return false;
        }
    }

    /**
     * Rebuilds the player for the current index and raises needSeek afterwards; the seek to
     * playTime happens when the prepared event reaches onEvent and finds the flag.
     */
    public void playWithTime() {
        if (!isUserPause && !mMediaPlayer.isPlaying()) {
            playIndex(mCurrentIndex);
            needSeek = true;
        }
    }

    /**
     * Takes the position to resume at; a negative value plays from the start without raising
     * needSeek, and unlike the other form it does not check whether the player is playing.
     */
    public void playWithTime(long playTime) {
        if (!isUserPause) {
            playIndex(mCurrentIndex);
            if (playTime >= 0) {
                this.playTime = playTime;
                needSeek = true;
            }
        }
    }

    /**
     * Read-and-clear, so a second caller after the same prepare gets false.
     */
    public boolean isNeedSeek() {
        boolean result = needSeek;
        needSeek = false;
        return result;
    }

    public void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped first so no delayed NO_NETWORK reaches h100Offline after
        // stop has released the player.
        mHandler.removeCallbacksAndMessages(null);
        stopForeground(true);
        stop();
        //注销receiver
        unregisterReceiver(becomingNoisyReceiver);
        if (mPhoneStateListener != null) {
            mPhoneStateListener.unregister();
            mPhoneStateListener = null;
        }
        if (mSmsStateListener != null) {
            mSmsStateListener.unregister();
            mSmsStateListener = null;
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The event pool is closed last, after the player whose listeners draw from it has been
        // released.
        PlayerEventPoll.closeObjectPool();
    }

    /**
     * Always builds the notification but posts it under NotificationReceiver.ID only once
     * firstPlay has started the service in the foreground. Tapping it sends the "notification"
     * broadcast to NotificationReceiver, and its buttons their actions. FLAG_UPDATE_CURRENT updates
     * the existing PendingIntent's extras.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Notification createOrUpdateNotification(String songName) {
        // Below Jelly Bean the builder branch is skipped and this bare Notification is what gets
        // posted and returned.
        Notification notification = new Notification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Intent notificationIntent = new Intent(this, NotificationReceiver.class);
            notificationIntent.setAction("notification");
            Notification.Builder builder = new Notification.Builder(this);

            // Same request code as the three action buttons; their Intents differ in action, so
            // each stays a separate PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, NotificationReceiver.ID,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentIntent(pendingIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(notificationId);
            }
            builder.addAction(0, getString(R.string.previous), controlIntent(NotificationReceiver.ACTION_PREVIOUS));
            builder.addAction(0, getString(R.string.play_pause), controlIntent(NotificationReceiver.ACTION_PLAY_PAUSE));
            builder.addAction(0, getString(R.string.next), controlIntent(NotificationReceiver.ACTION_NEXT));
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText(songName);
            builder.setSmallIcon(R.mipmap.icon);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon));
            notification = builder.build();
        }
        if (hasBuildNotification) {
            NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(NotificationReceiver.ID, notification);
        }
        return notification;
    }

    /** A button of the notification: the broadcast NotificationReceiver turns into previous, play/pause or next. */
    private PendingIntent controlIntent(String action) {
        Intent intent = new Intent(this, NotificationReceiver.class).setAction(action);
        return PendingIntent.getBroadcast(this, NotificationReceiver.ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Resumes the current player and asks for focus again; with no player it does nothing.
     */
    public void play() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            registerAudioFocus(mCurrentIndex);
        }
    }

    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    /**
     * Releasing the player and giving up focus both depend on a player existing.
     */
    private void stop() {
        if (mMediaPlayer != null) {
            releasePlayer();
            if (am != null && afChangeListener != null) {
                am.abandonAudioFocus(afChangeListener);
                afChangeListener = null;
            }
        }
    }

    public boolean getPause() {
        return isUserPause;
    }

    /**
     * Only this setter changes isUserPause; the service reads the flag but never sets it itself.
     */
    public void setPause(boolean pause) {
        this.isUserPause = pause;
    }

    public long getPlayTime() {
        return playTime;
    }


    public String getTitle() {
        return hasCurrentMedia() ? getCurrentMedia().getFileName() : null;
    }

    @MainThread
    public String getArtist() {
        return getArtist(mCurrentIndex);
    }

    /**
     * These four forward straight to mMediaPlayer and need playIndex to have created one.
     */
    @MainThread
    public long getLength() {
        return mMediaPlayer.getDuration();
    }

    @MainThread
    public void setTime(long time) {
        mMediaPlayer.seekTo(time);
    }

    @MainThread
    public long getTime() {
        return mMediaPlayer.getCurrentPosition();
    }

    /**
     * Index -1 or past the end gives the localized unknown-singer text; an empty artist or
     * MediaStore.UNKNOWN_STRING is replaced by that text and written back into the item, so later
     * calls return it directly.
     */
    @NonNull
    public String getArtist(int index) {
        String artistName;
        if (index == -1 || index >= currentMediaList.size()) {
            artistName = getString(R.string.unknown_singer);
        } else {
            artistName = currentMediaList.get(index).getArtist();
            if (!TextUtils.isEmpty(artistName)) {
                if (artistName.equals(MediaStore.UNKNOWN_STRING)) {
                    artistName = getString(R.string.unknown_singer);
                    currentMediaList.get(index).setArtist(artistName);
                }
            } else {
                artistName = getString(R.string.unknown_singer);
                currentMediaList.get(index).setArtist(artistName);
            }
        }
        return artistName;
    }

    @MainThread
    public String getArtistNext() {
        return getArtist(mNextIndex);
    }

    @MainThread
    public String getArtistPre() {
        return getArtist(mPrevIndex);
    }

    /**
     * Reports EVENT_AUDIO_ERROR to each callback and stops once confirmed failures number at least
     * the tracks. Otherwise it advances and recurses past a confirmed-bad index, except in
     * REPEAT_ONE, where the index cannot change and the error is reported instead. Example: 3
     * tracks, REPEAT_ALL, current 0, index 1 confirmed bad: it moves to 1, recurses and plays 2.
     */
    public void next() {
        KLog.i("zyqaps", "confirmedErrorList.size() : " + confirmedErrorList.size() + " , currentMediaList.size() : " + currentMediaList.size());
        if (confirmedErrorList.size() >= currentMediaList.size()) {
            if (mEventCallbacks.size() > 0) {
                PlayerEvent audioEvent = PlayerEventPoll.getEvent();
                if (audioEvent != null) {
                    audioEvent.setEventType(PlayerEvent.EVENT_AUDIO_ERROR);
                    for (EventCallback cb : mEventCallbacks) {
                        cb.onEvent(audioEvent);
                    }
                }
            }
            KLog.e(TAG, "全部音频播放出错");
            return;
        }
        determineNextIndex();
        if (confirmedErrorList.contains(mNextIndex)) {
            if (mRepeatType == REPEAT_ONE) {
                KLog.e(TAG, "单曲循环--这首歌曲播放出错");
                if (mEventCallbacks.size() > 0) {
                    PlayerEvent playerEvent = PlayerEventPoll.getEvent();
                    if (playerEvent != null) {
                        playerEvent.setEventType(PlayerEvent.EVENT_AUDIO_ERROR);
                        for (EventCallback cb : mEventCallbacks) {
                            cb.onEvent(playerEvent);
                        }
                    }
                }

            } else {
                next();
            }
        } else {
            playIndex(mNextIndex);
        }

    }

    /**
     * With reset in REPEAT_ONE it steps forward like REPEAT_ALL instead of replaying, e.g. 4
     * tracks at index 3 gives (3 + 1) % 4 = 0; unlike next() it plays the chosen index even if it
     * failed before.
     */
    public void next(boolean reset) {
        if (confirmedErrorList.size() == currentMediaList.size()) {
            KLog.e(TAG, "全部音频播放出错");
            return;
        }
        determineNextIndex();
        if (reset) {
            int count = currentMediaList.size();
            if (mRepeatType == REPEAT_ONE) {
                mNextIndex = (mCurrentIndex + 1) % count;
                mCurrentIndex = mNextIndex;
            }
        }
        playIndex(mNextIndex);
    }

    /**
     * Saves the index being left for previous, then picks the next: REPEAT_ALL wraps, so 5 tracks
     * at index 4 gives 0; REPEAT_ONE copies the current index into both targets; REPEAT_RANDOM
     * draws from 0 to count - 1. An empty list makes the modulo or nextInt throw.
     */
    private void determineNextIndex() {
        this.hasPreIndex = true;
        PrevIndex = mCurrentIndex;
        int count = currentMediaList.size();
        switch (mRepeatType) {
            case REPEAT_ALL:
                mNextIndex = (mCurrentIndex + 1) % count;
                mCurrentIndex = mNextIndex;
                break;
            case REPEAT_ONE:
                mPrevIndex = mNextIndex = mCurrentIndex;
                break;
            case REPEAT_RANDOM:
                if (random == null) {
                    random = new Random();
                }
                mNextIndex = random.nextInt(count);
                mCurrentIndex = mNextIndex;
                break;
        }
    }

    /**
     * Picks the target through determinePreIndex(reset), which also moves mCurrentIndex, and plays
     * it.
     */
    public void previous(boolean reset) {
        determinePreIndex(reset);
        playIndex(mPrevIndex);
    }

    private void determinePreIndex() {
        int count = currentMediaList.size();
        if (hasPreIndex) {
            mPrevIndex = PrevIndex;
            mCurrentIndex = mPrevIndex;
            hasPreIndex = false;
        } else {
            switch (mRepeatType) {
                case REPEAT_ALL:
                    if (mCurrentIndex < count && mCurrentIndex > 0) {
                        mPrevIndex = mCurrentIndex - 1;
                        mCurrentIndex = mPrevIndex;
                    } else if (mCurrentIndex == 0) {
                        mPrevIndex = count - 1;
                        mCurrentIndex = mPrevIndex;
                    }
                    break;
                case REPEAT_ONE:
                    mPrevIndex = mNextIndex = mCurrentIndex;
                    break;

                case REPEAT_RANDOM:
                    if (random == null) {
                        random = new Random();
                    }
                    mPrevIndex = random.nextInt(count);
                    mCurrentIndex = mPrevIndex;

            }
        }

    }

    /**
     * Right after a next it returns once to the saved PrevIndex. Otherwise REPEAT_ALL steps back
     * and wraps, e.g. index 0 of 5 gives 4; REPEAT_ONE stays put unless reset, which steps back
     * the same way; REPEAT_RANDOM draws a random index. An index at or past count leaves both
     * indexes unchanged in the stepping branches.
     */
    private void determinePreIndex(boolean reset) {
        int count = currentMediaList.size();
        if (hasPreIndex) {
            mPrevIndex = PrevIndex;
            mCurrentIndex = mPrevIndex;
            hasPreIndex = false;
        } else {
            switch (mRepeatType) {
                case REPEAT_ALL:
                    if (mCurrentIndex < count && mCurrentIndex > 0) {
                        mPrevIndex = mCurrentIndex - 1;
                        mCurrentIndex = mPrevIndex;
                    } else if (mCurrentIndex == 0) {
                        mPrevIndex = count - 1;
                        mCurrentIndex = mPrevIndex;
                    }
                    break;
                case REPEAT_ONE:
                    if (reset) {
                        if (mCurrentIndex < count && mCurrentIndex > 0) {
                            mPrevIndex = mCurrentIndex - 1;
                            mCurrentIndex = mPrevIndex;
                        } else if (mCurrentIndex == 0) {
                            mPrevIndex = count - 1;
                            mCurrentIndex = mPrevIndex;
                        }
                    } else {
                        mPrevIndex = mNextIndex = mCurrentIndex;
                    }
                    break;
                case REPEAT_RANDOM:
                    if (random == null) {
                        random = new Random();
                    }
                    mPrevIndex = random.nextInt(count);
                    mCurrentIndex = mPrevIndex;

            }
        }

    }

    /**
     * Throws IndexOutOfBoundsException when mCurrentIndex is outside the list; hasCurrentMedia
     * tests exactly that range.
     */
    public HSFileItem getCurrentMedia() {
        return currentMediaList.get(mCurrentIndex);
    }

    private boolean hasCurrentMedia() {
        return mCurrentIndex >= 0 && mCurrentIndex < currentMediaList.size();
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public List<HSFileItem> getCurrentMediaList() {
        return currentMediaList;
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    /**
     * True whenever the user has not paused, even while the player is stopped or buffering.
     */
    public boolean isBackgroundPlaying() {
        return !isUserPause;
    }

    /**
     * The list is refreshed only when the application's list is non-empty, so an empty one keeps
     * the previous tracks; with no tracks at all it finishes any callback that is an Activity and
     * stops the service.
     */
    @SuppressLint("WrongConstant")
    public void firstPlay(final int position) {

        if (HSApplication.getInstance().getFileItemList().size() != 0) {
            currentMediaList.clear();
            currentMediaList.addAll(HSApplication.getInstance().getFileItemList());
        }
        if (currentMediaList.size() == 0) {
            KLog.e(TAG, "data error ---> double click");
            for (EventCallback cb : mEventCallbacks) {
                if (cb instanceof Activity) {
                    ((Activity) cb).finish();
                }
            }
            stopSelf();
        } else {
            mCurrentIndex = position;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The channel takes the starting track's name, and on Android O and later
                // startForeground needs a notification on an existing channel.
                NotificationChannel channel = new NotificationChannel(notificationId, currentMediaList.get(position).getFileName(), NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
                startForeground(NotificationReceiver.ID, getNotification());
            }
            // Set before playIndex: its notification (the song, the tap and the controls) takes
            // the place of the bare foreground one under the same id.
            hasBuildNotification = true;
            playIndex(position);
        }
    }

    /**
     * An empty notification carrying only the channel id, used just to enter the foreground.
     */
    private Notification getNotification() {
        Notification notification;
        Notification.Builder builder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            builder.setChannelId(notificationId);
        }
        notification = builder.build();
        return notification;
    }

    /**
     * Add a callback to the event system
     *
     * @param listener
     */
    public synchronized void addCallback(final EventCallback listener) {
        // A listener already present is not added again, so each callback gets an event once.
        if (!mEventCallbacks.contains(listener)) {
            mEventCallbacks.add(listener);
        }
    }

    /**
     * Remove a callback from the event system
     *
     * @param listener
     */
    public synchronized void removeCallback(final EventCallback listener) {
        if (mEventCallbacks.contains(listener)) {
            mEventCallbacks.remove(listener);
        }
    }

    /**
     * An index past the end builds no player but still sends EVENT_REFRESH_INFO. An H100 track off
     * Wi-Fi returns with no event unless HSApplication.useMobile is set, and one with no stored
     * gateway returns after the old player is already released.
     */
    private void playIndex(final int index) {
        if (index < currentMediaList.size()) {
            if (!isWifiNetwork() && isH100Audio(currentMediaList.get(index).getFilePath())) {
                if (!HSApplication.useMobile) {
                    return;
                }
            }
            // The previous player is released before the new one exists, so at most one player is
            // held at a time.
            releasePlayer();
            mMediaPlayer = new IjkMediaPlayer();
            mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"max-buffer-size",MAX_BUFFER_SIZE);
            mMediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(IMediaPlayer iMediaPlayer) {
                    PlayerEvent event = PlayerEventPoll.getEvent();
                    if (event != null) {
                        event.setEventType(PlayerEvent.EVENT_SEEK_COMPLETED);
                        executeEventCallback(event);
                    }
                }
            });
            mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer iMediaPlayer) {
                    // Set before the event goes out, so errors from here on are reported instead
                    // of skipping the track.
                    isPrepared = true;
                    PlayerEvent event = PlayerEventPoll.getEvent();
                    if (event != null) {
                        event.setEventType(PlayerEvent.EVENT_PREPARED);
                        executeEventCallback(event);
                    }
                }
            });

            // Errors are split three ways. An H100 track with no ZENVIVIO connection and a bad token
            // opens the re-login dialog. An error after prepare, or any code other than
            // MEDIA_ERROR_IJK_PLAYER, goes to the callbacks as EVENT_ERROR with extra forced to 0.
            // A MEDIA_ERROR_IJK_PLAYER before prepare marks the track and skips to the next one.
            mMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    KLog.e(TAG, "Error: " + what + "," + extra);
                    if (isH100Audio(getCurrentMedia().getFilePath()) && !isConnectByZENVIVIO() && !AudioUtils.isTokenValid()) {
                        //跳转Dialog提示
                        handleTokenInvalid();
                    } else if (isPrepared || what != MEDIA_ERROR_IJK_PLAYER) {
                        PlayerEvent event = PlayerEventPoll.getEvent();
                        if (event == null) return false;
                        event.setEventType(PlayerEvent.EVENT_ERROR);
                        event.setWhat(what);
                        event.setExtra(0);
                        executeEventCallback(event);
                    } else {
                        // The first pre-prepare failure of an index only records it, and the
                        // second confirms it, so next skips it from then on; e.g. index 2 failing
                        // twice leaves errorList [2] and confirmedErrorList [2].
                        if (errorList.contains(mCurrentIndex)) {
                            confirmedErrorList.add(mCurrentIndex);
                        } else {
                            errorList.add(mCurrentIndex);
                        }
                        next();
                    }
                    // Returning true marks the error handled, so the player does not also fire its
                    // completion listener.
                    return true;
                }
            });

            mMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    PlayerEvent event = PlayerEventPoll.getEvent();
                    if (event != null) {
                        event.setEventType(PlayerEvent.EVENT_COMPLETION);
                        executeEventCallback(event);
                    }
                }
            });

            mMediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
                    mCurrentBufferPercentage = percent;
                }
            });
            // Non-H100 paths are played as stored; H100 paths are rebuilt on the current gateway
            // with a fresh token, keeping the stored path parameter, e.g.
            // ...&action=download&path=%2Fdrives%2Fa.mp3 becomes gateway +
            // /rest/1.0/file?access_token= + token + &action=download&path=%2Fdrives%2Fa.mp3.
            String playUrl;
            if (!isH100Audio(currentMediaList.get(index).getFilePath())) {
                playUrl = currentMediaList.get(index).getFilePath();
            } else {
                String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                if (ToolUtils.isEmpty(saveGateway)) {
                    return;
                }
                playUrl = saveGateway + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() + "&action=download&path="
                        + getRelativePath(currentMediaList.get(index).getFilePath());
            }
            // An IOException is only printed; the steps below still run.
            try {
                mMediaPlayer.setDataSource(playUrl);
            } catch (IOException e) {
                e.printStackTrace();
            }
            isPrepared = false;
            mMediaPlayer.prepareAsync();
            mMediaPlayer.start();
            // Shows the title of mCurrentIndex; every caller has already set it to the index being
            // played.
            createOrUpdateNotification(getTitle());

            registerAudioFocus(index);
        }
        // Sent even when the index was past the end, so attached screens redraw the track info.
        PlayerEvent event = PlayerEventPoll.getEvent();
        if (event != null) {
            event.setEventType(PlayerEvent.EVENT_REFRESH_INFO);
            executeEventCallback(event);
        }
    }

    /**
     * Returns the part after the download marker; a path without it throws
     * ArrayIndexOutOfBoundsException, and the only caller passes H100 paths, which contain it.
     */
    private String getRelativePath(String filePath) {
        String[] splitStr = filePath.split("&action=download&path=");
        return splitStr[1];
    }

    /**
     * With no callback attached, a completion advances to the next track when the file's source is
     * local or reported online, before the event reaches onEvent, which returns it to the pool;
     * with callbacks attached each one receives the event instead.
     */
    private void executeEventCallback(final PlayerEvent event) {
        String filePath = getCurrentMedia().getFilePath();
        if ((mEventCallbacks.size() == 0 && event.getEventType() == PlayerEvent.EVENT_COMPLETION)
                && ((isLocalAudio(filePath))
                || (isW100Audio(filePath) && isW100Online)
                || (isCloudAudio(filePath) && HSEZCloudUtil.isCloudOnline())
                || (isH100Audio(filePath) && isH100Online))) {
            next();
        }
        if (mEventCallbacks.size() <= 0) {
            onEvent(event);
        } else {
            for (EventCallback cb : mEventCallbacks) {
                cb.onEvent(event);
            }
        }
    }

    /**
     * Runs only when no callback is attached: after a prepare it applies the one-shot seek and
     * starts playback, errors go to onError, and every event goes back to the pool.
     */
    private void onEvent(final PlayerEvent event) {
        switch (event.getEventType()) {
            case PlayerEvent.EVENT_PREPARED:
                // needSeek is read and cleared here through isNeedSeek().
                if (isNeedSeek()) {
                    setTime(playTime);
                }
                mMediaPlayer.start();
                break;
            case PlayerEvent.EVENT_ERROR:
                onError(event);
                break;

        }
        PlayerEventPoll.returnEvent(event);
    }

    /**
     * Records that an error happened, which makes the next changesuccess resume even with an
     * unchanged gateway. For MEDIA_ERROR_IJK_PLAYER it opens the re-login dialog when an H100
     * track has neither a ZENVIVIO connection nor a valid token, and otherwise resumes at the
     * saved position; the other codes lead to nothing further.
     */
    private void onError(final PlayerEvent event) {
        int what = event.getWhat();
        int extra = event.getExtra();
        KLog.e(TAG, "Error: " + what + "," + extra);
        hasErrored = true;
        switch (what) {
            case MEDIA_ERROR_IJK_PLAYER:
                if (isH100Audio(getCurrentMedia().getFilePath())
                        && !isConnectByZENVIVIO()
                        && !AudioUtils.isTokenValid()) {
                    //跳转Dialog提示
                    handleTokenInvalid();
                } else {
                    goOnPlay();
                }
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                break;
            default:
                break;
        }

        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
                break;
            default:
        }
    }

    /**
     * Resumes only when the user has not paused; playWithTime also requires the player not to be
     * playing.
     */
    private void goOnPlay() {
        if (!isUserPause) {
            playWithTime();
        }
    }

    /**
     * Stops EventBus delivery when the task is removed; onDestroy checks registration first, so it
     * does not unregister a second time.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e("wzy", "--------->  onTaskRemoved");
        super.onTaskRemoved(rootIntent);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    /**
     * Stops only a playing player, then releases it and drops the reference, so later isPlaying
     * and play calls see null; the garbage-collection request runs even with no player.
     */
    private void releasePlayer() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
            KLog.e(TAG, "mMediaPlayer.release()");
        }
        System.gc();
        KLog.e(TAG, "System.gc()");

    }

    /**
     * The AudioManager is fetched on first use and kept, then lasting music focus is requested
     * through afChangeListener.
     */
    private void registerAudioFocus(final int index) {
        // Request audio focus for playback
        if (am == null) {
            am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
        am.requestAudioFocus(afChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);
    }

    public int getRepeatType() {
        return mRepeatType;
    }

    /**
     * Any int is accepted; a value outside 0 to 2 matches no case in determineNextIndex, so the
     * current and next indexes keep their values.
     */
    public void setRepeatType(final int repeatMode) {
        mRepeatType = repeatMode;
    }

    /**
     * Receives player events
     */
    interface EventCallback {
        /**
         * While any callback is attached, the service neither advances on completion nor handles
         * prepare and error itself; the callbacks receive every event.
         */
        void onEvent(PlayerEvent event);

        void update();
    }

    /**
     * Hands bound clients this very service instance, so they call its public methods in the same
     * process.
     */
    private class LocalBinder extends Binder {
        HSAudioPlayerService getService() {
            return HSAudioPlayerService.this;
        }

    }

    /**
     * Reusable event drawn from PlayerEventPoll: a type code plus, for EVENT_ERROR, the player's
     * what code, with extra set to 0 by the error listener.
     */
    static class PlayerEvent {
        static final int EVENT_PREPARED = 7;
        static final int EVENT_SEEK_COMPLETED = 14;
        static final int EVENT_COMPLETION = 28;
        static final int EVENT_ERROR = 21;
        static final int EVENT_REFRESH_INFO = 35;
        static final int EVENT_AUDIO_ERROR = 42;
        private int eventType;
        private int what;
        private int extra;

        int getEventType() {
            return eventType;
        }

        void setEventType(int eventType) {
            this.eventType = eventType;
        }

        public int getWhat() {
            return what;
        }

        public void setWhat(int what) {
            this.what = what;
        }

        int getExtra() {
            return extra;
        }

        void setExtra(int extra) {
            this.extra = extra;
        }


    }

    /**
     * Registered in onCreate for ACTION_AUDIO_BECOMING_NOISY; it pauses without touching
     * isUserPause, so a later focus gain can resume playback.
     */
    private class BecomingNoisyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                if (isPlaying()) {
                    pause();
                }
            }
        }
    }

    /**
     * Updates isW100Online from the isLongConnectionBuild extra of its one action; a missing extra
     * reads as false, and other actions are ignored.
     */
    public class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.histor.eventNoticeConnection.longConnectionBuild":
                    Bundle bundle = intent.getExtras();
                    isW100Online = bundle.getBoolean("isLongConnectionBuild");
                    break;
            }
        }
    }

    /**
     * Local means the path starts with the external storage root string.
     */
    private boolean isLocalAudio(String filePath) {
        if (filePath.startsWith(Environment.getExternalStorageDirectory().toString())) {
            return true;
        }
        return false;
    }

    /**
     * Any http path without the download marker counts; isCloudAudio applies the same test, so
     * executeEventCallback advances on such a path when either isW100Online or the cloud is
     * online.
     */
    private boolean isW100Audio(String filePath) {
        if (filePath.startsWith("http") && !filePath.contains("&action=download&path=")) {
            return true;
        }
        return false;
    }

    private boolean isCloudAudio(String filePath) {
        if (filePath.startsWith("http") && !filePath.contains("&action=download&path=")) {
            return true;
        }
        return false;
    }

    /**
     * H100 means an http URL with the download marker whose decoded path is under /drives/ but not
     * /drives/ssd; e.g. path=%2Fdrives%2Fsda1%2Fa.mp3 decodes to /drives/sda1/a.mp3 and counts,
     * while /drives/ssd1/a.mp3 does not.
     */
    private boolean isH100Audio(String filePath) {
        String title = getTitle();
        String[] split = filePath.split("&action=download&path=");
        if (filePath.startsWith("http") && filePath.contains("&action=download&path=")) {
            String decode;
            try {
                decode = URLDecoder.decode(split[1], "UTF-8");
                if (decode.startsWith("/drives/") && !decode.startsWith("/drives/ssd")) {
                    return true;
                } else {
                    return false;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Same test as the String form, plus an audio-type check on the item's extension through
     * HSTypeResource.
     */
    private boolean isH100Audio(HSFileItem fileItem) {
        String filePath = fileItem.getFilePath();
        String[] split = filePath.split("&action=download&path=");
        if (filePath.startsWith("http") && filePath.contains("&action=download&path=")) {
            String decode;
            try {
                decode = URLDecoder.decode(split[1], "UTF-8");
                if (decode.startsWith("/drives/") && !decode.startsWith("/drives/ssd") && HSTypeResource.get().isAudioFile(fileItem.getExtraName())) {
                    return true;
                } else {
                    return false;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean hasCallback() {
        return mEventCallbacks.size() > 0;
    }

    /**
     * True only when the stored gateway contains the loopback address and HSH100Util reports
     * ZENVIVIO support.
     */
    private boolean isConnectByZENVIVIO() {
        return SharedPreferencesUtil.getH100Param(this, "saveGateway", "") != null &&
                ((String) SharedPreferencesUtil.getH100Param(this, "saveGateway", "")).contains("127.0.0.1") &&
                HSH100Util.isZenviVioSupport();
    }

}
