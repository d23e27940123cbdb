// Stand-in for ijkplayer's sample widgets (tv.danmaku.ijk.media.example.widget.media.IjkVideoView): the video view over the
// stand-in player; shows no picture, keeps state and position, calls the listeners.
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TableLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    private static final String[] PLAYERS = {"IjkMediaPlayer"};
    private static final String[] RENDERS = {"SurfaceView", "TextureView"};

    private IjkMediaPlayer mediaPlayer;
    private IMediaController mediaController;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private int aspectRatio;
    private int render;
    private long seekWhenPrepared;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        release(false);
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            if (mediaController != null) mediaController.setEnabled(true);
            if (seekWhenPrepared > 0) mediaPlayer.seekTo(seekWhenPrepared);
            if (onPreparedListener != null) onPreparedListener.onPrepared(mp);
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (onCompletionListener != null) onCompletionListener.onCompletion(mp);
        });
        mediaPlayer.setOnSeekCompleteListener(mp -> {
            if (onSeekCompleteListener != null) onSeekCompleteListener.onSeekComplete(mp);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> onErrorListener != null && onErrorListener.onError(mp, what, extra));
        try {
            mediaPlayer.setDataSource(path);
        } catch (IOException e) {
            if (onErrorListener != null) onErrorListener.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        mediaPlayer.prepareAsync();
        if (mediaController != null) {
            mediaController.setMediaPlayer(this);
            mediaController.setAnchorView(getParent() instanceof android.view.View ? (android.view.View) getParent() : this);
            mediaController.setEnabled(false);
        }
    }

    public void setMediaController(IMediaController controller) {
        if (mediaController != null) mediaController.hide();
        mediaController = controller;
    }

    /**
     * Ignores the table, while the sample's view fills it with playback statistics.
     */
    public void setHudView(TableLayout tableLayout) {
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l) {
        onSeekCompleteListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    /** Kept for the caller; the stand-in player reports no info events. */
    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
    }

    @Override
    public void start() {
        if (mediaPlayer != null) mediaPlayer.start();
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) mediaPlayer.pause();
    }

    @Override
    public int getDuration() {
        return mediaPlayer != null ? (int) mediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer != null ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        if (mediaPlayer != null && mediaPlayer.isPrepared()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Always 100 once a player exists, while the sample's view reports the percent from
        // buffering updates.
        return mediaPlayer != null ? 100 : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        // Fixed at 0.
        return 0;
    }

    public void stopPlayback() {
        if (mediaPlayer != null) mediaPlayer.stop();
        release(true);
    }

    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (clearTargetState) seekWhenPrepared = 0;
    }

    public void stopBackgroundPlay() {
    }

    public int toggleAspectRatio() {
        // Only advances the index and resizes nothing, unlike the sample's view, which applies the
        // new ratio to its render view.
        aspectRatio = (aspectRatio + 1) % MeasureHelper.ASPECT_RATIOS.length;
        return aspectRatio;
    }

    public int togglePlayer() {
        // Always 0 and changes nothing, whereas the sample's view moves to the next player kind.
        return 0;
    }

    public int toggleRender() {
        render = (render + 1) % RENDERS.length;
        return render;
    }

    public static String getPlayerText(Context context, int player) {
        return player >= 0 && player < PLAYERS.length ? PLAYERS[player] : "Unknown";
    }

    public static String getRenderText(Context context, int render) {
        return render >= 0 && render < RENDERS.length ? RENDERS[render] : "Unknown";
    }

    /** Shows nothing: the stand-in player has no media information. */
    public void showMediaInfo() {
    }

    /**
     * No tracks are ever reported, so selecting and deselecting below do nothing.
     */
    public ITrackInfo[] getTrackInfo() {
        return new ITrackInfo[0];
    }

    public void selectTrack(int stream) {
    }

    public void deselectTrack(int stream) {
    }

    public int getSelectedTrack(int trackType) {
        return -1;
    }

    /** The network speed, here always nothing received. */
    public String getTcpSpeed() {
        return "0 B/s";
    }
}
