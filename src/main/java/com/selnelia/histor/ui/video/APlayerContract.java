/*
 * Splits the player into a view that draws and takes input and a presenter that owns playback.
 * HSAPlayerManager implements the presenter. It calls back on the view for preparation, state
 * changes, buffering, seek completion, subtitle text and the end of playback. The view side also
 * exposes volume, brightness and the gesture area's size to its callers.
 */
package com.selnelia.histor.ui.video;

import android.graphics.Point;

import java.util.ArrayList;

/** The video player screen (IPlayerView) and the player engine driving it (IPlayerPresenter). */
public interface APlayerContract {

    interface IPlayerView {
        void onVideoPrepared();

        /**
         * HSAPlayerManager passes "0x0" on a normal end and a hex error code otherwise.
         */
        void onVideoCompleted(String endState);

        /**
         * Both values use HSAPlayerManager's numbering: 0, 1, 3 and 4.
         */
        void onVideoStateChange(int currentState, int preState);

        void onSeekCompleted();

        /**
         * HSAPlayerManager sends 0 when buffering starts and 100 when it ends, along with a speed
         * such as "512KB/s".
         */
        void onVideoBuffering(int percent, String netSpeed);

        void showLoading(String text);

        void hiddenLoading();

        void showBlackBackground();

        void hiddenBlackBackground();

        void showPauseView();

        void hiddenPauseView();

        boolean isOverLayoutShowing();

        void showOverLayout();

        void hiddenOverLayout();

        /** True while the screen lock (no gestures) is on. */
        boolean getScreenLockEnable();

        Point getGestureRootWidthAndHeight();

        /** 0 none, 1 volume, 2 brightness, 3 progress. */
        void onGestureModeChange(int type);

        float getBrightness();

        int getVolume();

        int getMaxVolume();

        void setVolume(int value, int percent, boolean needToSeekBar);

        void setBrightness(float value, boolean needToSeekBar);

        void setPosition(int value, boolean needToSeekBar);

        boolean isSpeedOrTrackShowing();

        void hiddenSpeedOrTrack();

        void onAudioTrackClick(int checkedId);

        void onInternalSubtitleSet(String position);

        void onExternalSubtitleSet(String path);

        void onSubtitleSwitchClick(boolean are);

        void onSubtitleRefresh(String subtitle);
    }

    interface IPlayerPresenter {
        void openVideo(String path);

        void start();

        void pause();

        void stop();

        void destroy();

        void seekTo(int position);

        boolean isPlaying();

        boolean isPaused();

        boolean isInPlaybackState();

        int getCurrentState();

        int getCurrentPosition();

        int getDuration();

        int getVideoWidth();

        int getVideoHeight();

        String getResolution();

        String getNetSpeed();

        /**
         * HSAPlayerManager answers id 31 with the buffered position in milliseconds and "" for any
         * other id.
         */
        String getConfig(int id);

        /**
         * A rate in percent as a decimal string, such as "150".
         */
        void setSpeed(String speed);

        ArrayList<String> getAudioTrackList();

        void setAudioTrack(String track);

        ArrayList<String> getSubtitleList();

        /**
         * A decimal index into the list returned by getSubtitleList.
         */
        void setInternalSubtitle(String position);

        void setExternalSubtitle(String path);
    }
}
