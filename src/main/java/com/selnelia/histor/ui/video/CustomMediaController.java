/*
 * Adds itself to an anchor ViewGroup at the bottom. show posts mShowProgress, which redraws the
 * seek bar and times every second while playing, and schedules mFadeOut to hide the bar after a
 * timeout. The seek bar uses a fixed 0–1000 scale mapped onto the player's duration. Dragging
 * seeks as the thumb moves and suspends progress updates through mDragging. Playback is driven
 * only through the MediaPlayerControl given to setMediaPlayer, and without one, clicks and updates
 * do nothing.
 */
package com.selnelia.histor.ui.video;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnelia.histor.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tv.danmaku.ijk.media.example.widget.media.IMediaController;

/**
 * The video player's control bar: play/pause, a seek bar with the played and total time. It
 * shows over the bottom of the player for a few seconds (with the screen's top bar, see
 * setSupportActionBar) and hides again.
 */
public class CustomMediaController extends FrameLayout implements IMediaController {

    /**
     * Auto-hide delay in milliseconds.
     */
    private static final int DEFAULT_TIMEOUT = 3000;

    protected MediaController.MediaPlayerControl mPlayer;
    protected final View mRoot;
    private final ImageView mPauseButton;
    private final SeekBar mSeekBar;
    private final TextView mCurrentTime;
    private final TextView mEndTime;
    /** Shown only by the device's bar (CastCustomMediaController). */
    protected final ImageView mPrevButton;
    protected final ImageView mNextButton;
    protected final ImageView mRotateLock;
    private ViewGroup mAnchor;
    private View mActionBar;
    private boolean mShowing;
    private boolean mDragging;
    /**
     * Changed only by doPauseResume, so pauses made elsewhere do not set it.
     */
    private boolean mPause;

    /**
     * One hide task is kept per view and reused, so removeCallbacks can cancel the hide already
     * pending for that view.
     */
    private final Map<View, Runnable> mHideHints = new HashMap<>();
    private final Runnable mFadeOut = this::hide;
    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // The loop reschedules itself only while the bar is shown, not being dragged and
            // playing. Otherwise it stops until show or the end of a drag posts it again.
            if (mShowing && !mDragging && mPlayer != null && mPlayer.isPlaying()) {
                postDelayed(this, 1000);
            }
        }
    };

    public CustomMediaController(Context context, boolean useFastForward) {
        super(context);
        mRoot = LayoutInflater.from(context).inflate(R.layout.media_controller_custom, this, true);
        mPauseButton = (ImageView) mRoot.findViewById(R.id.iv_controller_pause);
        mSeekBar = (SeekBar) mRoot.findViewById(R.id.sb_controller_progress);
        mCurrentTime = (TextView) mRoot.findViewById(R.id.tv_controller_current);
        mEndTime = (TextView) mRoot.findViewById(R.id.tv_controller_end);
        mPrevButton = (ImageView) mRoot.findViewById(R.id.iv_controller_prev);
        mNextButton = (ImageView) mRoot.findViewById(R.id.iv_controller_next);
        mRotateLock = (ImageView) mRoot.findViewById(R.id.iv_controller_rotate_lock);
        mPrevButton.setVisibility(GONE);
        mNextButton.setVisibility(GONE);
        mRotateLock.setVisibility(GONE);
        mPauseButton.setOnClickListener(v -> {
            doPauseResume();
            show(DEFAULT_TIMEOUT);
        });
        // 1000 steps give finer positions than whole percent.
        mSeekBar.setMax(1000);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mPlayer != null) {
                    // The multiply is done in long because a duration above 2,147,483 ms (about
                    // 35.8 minutes) times 1000 overflows an int. For example, 90000 ms with
                    // progress 250 gives 22500 ms.
                    long position = (long) mPlayer.getDuration() * progress / 1000L;
                    mPlayer.seekTo((int) position);
                    mCurrentTime.setText(stringForTime((int) position));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mDragging = true;
                // A one-hour timeout keeps the bar up for the whole drag.
                show(3600000);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mDragging = false;
                show(DEFAULT_TIMEOUT);
                // Restarts the progress loop, which stopped while mDragging was true.
                post(mShowProgress);
            }
        });
    }

    /** The screen's own top bar, shown and hidden together with this bar. */
    public void setSupportActionBar(View actionBar) {
        mActionBar = actionBar;
        if (mActionBar != null) {
            // Brings a newly given top bar into the bar's current shown or hidden state.
            mActionBar.setVisibility(mShowing ? VISIBLE : GONE);
        }
    }

    @Override
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
    }

    @Override
    public void setAnchorView(View view) {
        // An anchor that is not a ViewGroup is ignored, and the bar stays where it is.
        if (view instanceof ViewGroup) {
            // Detaching from any earlier parent first avoids addView failing because the view
            // already has a parent.
            removeSelf();
            mAnchor = (ViewGroup) view;
            // Full width, its own height, pinned to the bottom through gravity.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            mAnchor.addView(this, lp);
            // The bar is added hidden and appears only after show.
            setVisibility(GONE);
        }
    }

    /** Takes the bar out of the player's layout. */
    public void removeSelf() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    @Override
    public void show(int timeout) {
        mShowing = true;
        setVisibility(VISIBLE);
        if (mActionBar != null) {
            mActionBar.setVisibility(VISIBLE);
        }
        updatePausePlay();
        // The progress refresh runs at once so the times are current as soon as the bar appears.
        post(mShowProgress);
        // Cancelling the pending fade makes each show restart the countdown.
        removeCallbacks(mFadeOut);
        // A timeout of 0 or less keeps the bar visible until hide is called.
        if (timeout > 0) {
            postDelayed(mFadeOut, timeout);
        }
    }

    @Override
    public void hide() {
        mShowing = false;
        setVisibility(GONE);
        if (mActionBar != null) {
            mActionBar.setVisibility(GONE);
        }
        removeCallbacks(mShowProgress);
    }

    @Override
    public boolean isShowing() {
        return mShowing;
    }

    /** Shows {@code view} (e.g. a hint text) for a moment. */
    @Override
    public void showOnce(final View view) {
        view.setVisibility(VISIBLE);
        Runnable hideHint = mHideHints.get(view);
        if (hideHint == null) {
            hideHint = () -> view.setVisibility(GONE);
            mHideHints.put(view, hideHint);
        }
        view.removeCallbacks(hideHint);
        // Each call restarts the 1.5-second countdown for that view.
        view.postDelayed(hideHint, 1500);
    }

    public void doPauseResume() {
        if (mPlayer == null) {
            return;
        }
        // The player's own isPlaying decides which way the toggle goes.
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            mPause = true;
        } else {
            mPlayer.start();
            mPause = false;
        }
        updatePausePlay();
    }

    /** True after the user paused. */
    public boolean getPause() {
        return mPause;
    }

    private void updatePausePlay() {
        boolean playing = mPlayer != null && mPlayer.isPlaying();
        mPauseButton.setImageResource(playing ? R.mipmap.video_pause : R.mipmap.video_play);
    }

    private void updateProgress() {
        if (mPlayer == null || mDragging) {
            return;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        // A duration of 0 leaves the thumb where it is and avoids dividing by zero. For example,
        // 30000 of 120000 ms gives progress 250.
        if (duration > 0) {
            mSeekBar.setProgress((int) (1000L * position / duration));
        }
        // Buffer percent 0–100 times 10 matches the 0–1000 scale.
        mSeekBar.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
        mCurrentTime.setText(stringForTime(position));
        mEndTime.setText(stringForTime(duration));
    }

    private static String stringForTime(int timeMs) {
        // Negative times clamp to 0. 3725000 ms gives 3725 s, shown as "1:02:05", while 125000 ms
        // gives "02:05".
        int totalSeconds = Math.max(0, timeMs / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // Locale.US keeps the digits ASCII whatever the device language.
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
