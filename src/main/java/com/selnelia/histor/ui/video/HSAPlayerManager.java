/*
 * Owns at most one MediaPlayer at a time. openVideo releases the old one, wires up listeners,
 * attaches the surface if it exists and starts asynchronous preparation. A prepared video waits in
 * the paused state until start is called. Playback calls such as start, seekTo, positions and
 * track selection act only while paused or playing. State changes go through setState, which
 * notifies the view only when the value differs. The exception is destroy, which resets the state
 * silently. The surface callback attaches and detaches the display as the SurfaceView comes and
 * goes, so a video can be opened before its surface exists.
 */
package com.selnelia.histor.ui.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.DownloadResponseHandler;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays one video at a time on the screen's surface with the platform MediaPlayer and reports to
 * the screen: prepared, state changes (0 idle, 1 opening, 3 paused, 4 playing), buffering with
 * the download speed, seek done, subtitles, and the end state ("0x0" finished, otherwise the
 * error code). External subtitles from the device are fetched into VIDEO_CACHE_DIR first.
 */
public class HSAPlayerManager implements APlayerContract.IPlayerPresenter {
    public static final String TAG = "APlayerManager";
    public static final String VIDEO_CACHE_DIR = HSApplication.CACHE + "video/";

    /** getConfig id of the buffered position (milliseconds). */
    private static final int CONFIG_BUFFER_POSITION = 31;
    private static final int STATE_IDLE = 0, STATE_OPENING = 1, STATE_PAUSED = 3, STATE_PLAYING = 4;

    private final Context mContext;
    private final APlayerContract.IPlayerView mView;
    /**
     * Main-thread handler whose pending messages are dropped in destroy.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Null while no surface exists.
     */
    private SurfaceHolder mHolder;
    private MediaPlayer mPlayer;
    private int mState = STATE_IDLE;
    private int mBufferPercent;
    private float mSpeed = 1f;
    /**
     * The -1 start means there is no earlier sample yet, so the first getNetSpeed reports 0.
     */
    private long mLastRxBytes = -1, mLastRxTime;
    /**
     * Indexes into getTrackInfo's array, in the order found. Entry n of a list shown to the view
     * maps to get(n) here.
     */
    private final List<Integer> mAudioTracks = new ArrayList<>();
    private final List<Integer> mSubtitleTracks = new ArrayList<>();

    public HSAPlayerManager(Context context, APlayerContract.IPlayerView view, SurfaceView surface) {
        this.mContext = context.getApplicationContext();
        this.mView = view;
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mHolder = holder;
                if (mPlayer != null) {
                    // A surface that arrives after openVideo is attached to the current player
                    // here.
                    mPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mHolder = null;
                if (mPlayer != null) {
                    // Detaching keeps the player from drawing to a surface that is gone.
                    mPlayer.setDisplay(null);
                }
            }
        });
    }

    @Override
    public void openVideo(String path) {
        KLog.i(TAG, "openVideo " + path);
        // The previous player is released first, so only one exists at a time.
        release();
        // Reset so getConfig does not report the previous video's buffer.
        mBufferPercent = 0;
        mPlayer = new MediaPlayer();
        mPlayer.setScreenOnWhilePlaying(true);
        // Tracks are known only after preparation. The state is set to paused, leaving the view to
        // call start.
        mPlayer.setOnPreparedListener(mp -> {
            readTracks();
            setState(STATE_PAUSED);
            mView.onVideoPrepared();
        });
        mPlayer.setOnCompletionListener(mp -> {
            setState(STATE_IDLE);
            mView.onVideoCompleted("0x0");
        });
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            KLog.e(TAG, "error " + what + " " + extra);
            setState(STATE_IDLE);
            // extra is preferred over what when it is nonzero. For example, extra -1004 gives
            // "0xfffffc14". Returning true marks the error as handled, so the completion listener
            // is not called as well.
            mView.onVideoCompleted("0x" + Integer.toHexString(extra != 0 ? extra : what));
            return true;
        });
        mPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                mView.onVideoBuffering(0, getNetSpeed());
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                mView.onVideoBuffering(100, getNetSpeed());
            }
            return false;
        });
        // Stored for getConfig's buffered position.
        mPlayer.setOnBufferingUpdateListener((mp, percent) -> mBufferPercent = percent);
        mPlayer.setOnSeekCompleteListener(mp -> mView.onSeekCompleted());
        // A null text is sent as "", which clears the shown subtitle.
        mPlayer.setOnTimedTextListener((mp, text) -> mView.onSubtitleRefresh(text == null ? "" : text.getText()));
        try {
            mPlayer.setDataSource(mContext, Uri.parse(path));
            if (mHolder != null) {
                mPlayer.setDisplay(mHolder);
            }
            // Opening is set before prepareAsync, and the prepared listener moves the state on to
            // paused.
            setState(STATE_OPENING);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            KLog.e(TAG, "open failed " + e);
            setState(STATE_IDLE);
            // Any failure while setting the source is reported to the view as end state "0x1".
            mView.onVideoCompleted("0x1");
        }
    }

    private void readTracks() {
        mAudioTracks.clear();
        mSubtitleTracks.clear();
        try {
            MediaPlayer.TrackInfo[] tracks = mPlayer.getTrackInfo();
            for (int i = 0; tracks != null && i < tracks.length; i++) {
                if (tracks[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    mAudioTracks.add(i);
                } else if (tracks[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    mSubtitleTracks.add(i);
                }
            }
        } catch (Exception e) {
            KLog.e(TAG, "no track info " + e);
        }
    }

    private ArrayList<String> trackNames(List<Integer> indexes) {
        ArrayList<String> names = new ArrayList<>();
        // Names are re-read from the player on each call, using the indexes saved by readTracks.
        MediaPlayer.TrackInfo[] tracks = mPlayer == null ? null : mPlayer.getTrackInfo();
        for (int n = 0; tracks != null && n < indexes.size(); n++) {
            String language = tracks[indexes.get(n)].getLanguage();
            // Empty or "und" languages fall back to the 1-based position. Audio tracks "eng" and
            // "und" give ["eng", "2"].
            names.add(TextUtils.isEmpty(language) || "und".equals(language) ? String.valueOf(n + 1) : language);
        }
        return names;
    }

    private void setState(int state) {
        int pre = mState;
        mState = state;
        // Setting the same state again sends no callback.
        if (pre != state) {
            mView.onVideoStateChange(state, pre);
        }
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // The track lists stay empty until the next video is prepared.
        mAudioTracks.clear();
        mSubtitleTracks.clear();
    }

    @Override
    public void start() {
        // Ignored while idle or opening.
        if (!isInPlaybackState()) return;
        mPlayer.start();
        // The stored speed is reapplied on every start, since setSpeed while paused only records
        // it.
        applySpeed();
        setState(STATE_PLAYING);
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            mPlayer.pause();
            setState(STATE_PAUSED);
        }
    }

    @Override
    public void stop() {
        // stop is skipped when idle, and an IllegalStateException from the player is only logged.
        if (mPlayer != null && mState != STATE_IDLE) {
            try {
                mPlayer.stop();
            } catch (IllegalStateException e) {
                KLog.e(TAG, "stop " + e);
            }
        }
        // stop also releases the player, so openVideo is needed before playing again.
        release();
        setState(STATE_IDLE);
    }

    @Override
    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        release();
        // Assigned directly rather than through setState, so the view gets no state callback.
        mState = STATE_IDLE;
    }

    @Override
    public void seekTo(int position) {
        if (isInPlaybackState()) {
            mPlayer.seekTo(position);
        }
    }

    @Override
    public boolean isPlaying() {
        // Based on mState, not on the MediaPlayer.
        return mState == STATE_PLAYING;
    }

    @Override
    public boolean isPaused() {
        return mState == STATE_PAUSED;
    }

    @Override
    public boolean isInPlaybackState() {
        return mPlayer != null && (mState == STATE_PAUSED || mState == STATE_PLAYING);
    }

    @Override
    public int getCurrentState() {
        return mState;
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 while idle or opening.
        return isInPlaybackState() ? mPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return isInPlaybackState() ? mPlayer.getDuration() : 0;
    }

    @Override
    public int getVideoWidth() {
        return mPlayer == null ? 0 : mPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mPlayer == null ? 0 : mPlayer.getVideoHeight();
    }

    @Override
    public String getResolution() {
        // For example, "1920x1080"; the result is "" until a width is known.
        return getVideoWidth() > 0 ? getVideoWidth() + "x" + getVideoHeight() : "";
    }

    /** Download speed of the app since the last call, e.g. "512KB/s". */
    @Override
    public String getNetSpeed() {
        long rx = TrafficStats.getUidRxBytes(Process.myUid());
        long now = System.currentTimeMillis();
        long speed = 0;
        // The first call, a counter that went backwards, or a call in the same millisecond all
        // give 0. All traffic of the app's uid is counted, not only the video.
        if (mLastRxBytes >= 0 && rx >= mLastRxBytes && now > mLastRxTime) {
            // 1,048,576 bytes over 2000 ms gives 1048576 * 1000 / 2000 / 1024 = 512, shown as
            // "512KB/s".
            speed = (rx - mLastRxBytes) * 1000 / (now - mLastRxTime) / 1024;
        }
        mLastRxBytes = rx;
        mLastRxTime = now;
        return speed + "KB/s";
    }

    @Override
    public String getConfig(int id) {
        if (id == CONFIG_BUFFER_POSITION) {
            // Duration 600000 ms at 40 percent gives 240000. The multiply is done in long to avoid
            // overflow.
            return String.valueOf((long) getDuration() * mBufferPercent / 100);
        }
        return "";
    }

    /** speed is the rate in percent, "150" for 1.5x. */
    @Override
    public void setSpeed(String speed) {
        try {
            // "150" gives 1.5f. A value that is not a number leaves mSpeed unchanged.
            mSpeed = Integer.parseInt(speed) / 100f;
        } catch (NumberFormatException e) {
            return;
        }
        // When not playing, the new rate takes effect at the next start.
        if (isPlaying()) {
            applySpeed();
        }
    }

    private void applySpeed() {
        // PlaybackParams needs API 23. On older devices the speed is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mPlayer != null) {
            try {
                mPlayer.setPlaybackParams(mPlayer.getPlaybackParams().setSpeed(mSpeed));
            } catch (Exception e) {
                KLog.e(TAG, "speed " + e);
            }
        }
    }

    @Override
    public ArrayList<String> getAudioTrackList() {
        return trackNames(mAudioTracks);
    }

    @Override
    public void setAudioTrack(String track) {
        selectTrack(mAudioTracks, track);
    }

    @Override
    public ArrayList<String> getSubtitleList() {
        return trackNames(mSubtitleTracks);
    }

    @Override
    public void setInternalSubtitle(String position) {
        selectTrack(mSubtitleTracks, position);
    }

    private void selectTrack(List<Integer> tracks, String position) {
        try {
            // position is an index into the list from getAudioTrackList or getSubtitleList. A
            // non-number or out-of-range value is ignored.
            int n = Integer.parseInt(position);
            if (isInPlaybackState() && n >= 0 && n < tracks.size()) {
                mPlayer.selectTrack(tracks.get(n));
            }
        } catch (Exception e) {
            KLog.e(TAG, "select track " + position + " " + e);
        }
    }

    /** A local .srt file, or a URL that is fetched into VIDEO_CACHE_DIR first. */
    @Override
    public void setExternalSubtitle(String path) {
        if (TextUtils.isEmpty(path)) return;
        // Anything not starting with "http", including a relative path, is treated as a local
        // file. Both http and https URLs are downloaded.
        if (!path.startsWith("http")) {
            addSubtitleFile(path);
            return;
        }
        new File(VIDEO_CACHE_DIR).mkdirs();
        // The name comes from the URL's hash, so the same URL always maps to the same cache file
        // name.
        String name = "subtitle_" + Integer.toHexString(path.hashCode()) + ".srt";
        HSH100OKHttp.getInstance().download(path, VIDEO_CACHE_DIR, name, new DownloadResponseHandler() {
            @Override
            public void onFinish(File file) {
                // addSubtitleFile runs its own playback check, so a subtitle that arrives after
                // the video was closed is dropped.
                addSubtitleFile(file.getAbsolutePath());
            }

            @Override
            public void onFailure(String error_msg) {
                KLog.e(TAG, "subtitle download failed " + error_msg);
            }
        });
    }

    private void addSubtitleFile(String file) {
        // Only while paused or playing; otherwise the file is ignored.
        if (!isInPlaybackState()) return;
        try {
            mPlayer.addTimedTextSource(file, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
            MediaPlayer.TrackInfo[] tracks = mPlayer.getTrackInfo();
            // The last timed-text track is selected, taken as the one just added.
            for (int i = tracks.length - 1; i >= 0; i--) {
                if (tracks[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    mPlayer.selectTrack(i);
                    break;
                }
            }
        } catch (Exception e) {
            KLog.e(TAG, "external subtitle " + e);
        }
    }
}
