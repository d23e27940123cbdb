/*
 * Maps touch gestures over the player to volume, brightness, seek and play/pause changes through a
 * single listener object. onDown snapshots volume, brightness and position. Each onScroll then
 * sets the value from that snapshot plus the total drag since the down point. The first scroll
 * fixes curMode until setCurMode resets it, and a seek drag stores its target in endPosition.
 */
package com.selnelia.histor.ui.video;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Touch gestures over the video: a vertical drag on the right half changes the volume, on the
 * left half the brightness; a horizontal drag moves the position (applied by the screen on finger
 * up through getEndPosition); a single tap shows or hides the controls; a double tap pauses or
 * plays.
 */
public class PlayerGestureHelper {

    public static final int MODE_NONE = 0;
    public static final int MODE_VOLUME = 1;
    public static final int MODE_BRIGHTNESS = 2;
    public static final int MODE_PROGRESS = 3;

    private final APlayerContract.IPlayerView view;
    private final APlayerContract.IPlayerPresenter player;
    private int curMode = MODE_NONE;
    private int startVolume;
    private float startBrightness;
    private int startPosition;
    private int endPosition;

    /**
     * Both getters return this one object, so drag and tap callbacks share the snapshot fields and
     * curMode.
     */
    private final GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            startVolume = view.getVolume();
            startBrightness = view.getBrightness();
            startPosition = player.getCurrentPosition();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A locked screen ignores drags, though onDown has still taken its snapshot.
            if (e1 == null || view.getScreenLockEnable()) {
                return false;
            }
            Point size = view.getGestureRootWidthAndHeight();
            float dx = e2.getX() - e1.getX();
            // Reversed so that dragging up is positive and raises volume or brightness.
            float dy = e1.getY() - e2.getY();
            if (curMode == MODE_NONE) {
                // A tie between the two distances picks a vertical mode.
                if (Math.abs(dx) > Math.abs(dy)) {
                    curMode = MODE_PROGRESS;
                } else {
                    curMode = e1.getX() > size.x / 2f ? MODE_VOLUME : MODE_BRIGHTNESS;
                }
                view.onGestureModeChange(curMode);
            }
            switch (curMode) {
                case MODE_VOLUME: {
                    int max = view.getMaxVolume();
                    // With max 15, height 1000 px and start 5, a 500 px upward drag gives 5 + 7 =
                    // 12, clamped to 0..max.
                    int volume = Math.max(0, Math.min(max, startVolume + (int) (dy / size.y * max)));
                    // The percent here is 12 * 100 / 15 = 80; when max is 0 it is 0 instead of a
                    // division by zero.
                    view.setVolume(volume, max == 0 ? 0 : volume * 100 / max, true);
                    break;
                }
                case MODE_BRIGHTNESS: {
                    // Start 0.5 dragged 800 of 1000 px down clamps to 0.01, not 0.
                    float brightness = Math.max(0.01f, Math.min(1f, startBrightness + dy / size.y));
                    view.setBrightness(brightness, true);
                    break;
                }
                case MODE_PROGRESS: {
                    int duration = player.getDuration();
                    // A full-width drag seeks at most 300000 ms: with duration 3600000 and width
                    // 1000 px, a 250 px right drag moves 75000 ms.
                    endPosition = Math.max(0, Math.min(duration, startPosition + (int) (dx / size.x * Math.min(duration, 300000))));
                    view.setPosition(endPosition, true);
                    break;
                }
                default:
                    break;
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // An open speed or track panel closes first and the overlay stays as it is; the screen
            // lock is not checked here.
            if (view.isSpeedOrTrackShowing()) {
                view.hiddenSpeedOrTrack();
            } else if (view.isOverLayoutShowing()) {
                view.hiddenOverLayout();
            } else {
                view.showOverLayout();
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (view.getScreenLockEnable()) {
                return false;
            }
            if (player.isPlaying()) {
                player.pause();
                view.showPauseView();
            } else {
                player.start();
                view.hiddenPauseView();
            }
            return true;
        }
    };

    public PlayerGestureHelper(APlayerContract.IPlayerView view, APlayerContract.IPlayerPresenter player) {
        this.view = view;
        this.player = player;
    }

    public GestureDetector.OnGestureListener getOnGestureListener() {
        return listener;
    }

    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return listener;
    }

    public int getCurMode() {
        return curMode;
    }

    /**
     * This is the only way back to MODE_NONE, after which the next onScroll picks a mode afresh.
     */
    public void setCurMode(int mode) {
        curMode = mode;
    }

    /** Where a progress drag ended (ms). */
    public int getEndPosition() {
        // Never reset by onDown, so after a non-seek drag it still holds the last seek target.
        return endPosition;
    }
}
