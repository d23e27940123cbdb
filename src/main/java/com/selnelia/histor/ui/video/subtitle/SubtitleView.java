package com.selnelia.histor.ui.video.subtitle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnelia.histor.ui.video.subtitle.srt.SubtitlesModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The two subtitle lines under the video (Chinese above, English below). With SRT cues set, it
 * follows the playback position itself (seekTo, then once a second); other subtitles are set
 * line by line.
 */
public class SubtitleView extends LinearLayout {

    private final TextView tvChina;
    private final TextView tvEnglish;
    private List<SubtitlesModel> data = new ArrayList<>();
    private long startAt;
    private long startPosition;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            show(startPosition + (System.currentTimeMillis() - startAt));
            postDelayed(this, 500);
        }
    };

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        tvChina = new TextView(context);
        tvEnglish = new TextView(context);
        tvChina.setGravity(Gravity.CENTER);
        tvEnglish.setGravity(Gravity.CENTER);
        tvChina.setTextColor(0xffffffff);
        tvEnglish.setTextColor(0xffffffff);
        addView(tvChina);
        addView(tvEnglish);
    }

    public void setItemSubtitleChina(String text) {
        tvChina.setText(text);
    }

    public void setItemSubtitleEnglish(String text) {
        tvEnglish.setText(text);
    }

    /** The SRT cues of the video. */
    public void setData(List<SubtitlesModel> cues) {
        data = cues == null ? new ArrayList<>() : cues;
    }

    /** Shows the cue at {@code position} (ms) and follows on from there. */
    public void seekTo(long position) {
        removeCallbacks(tick);
        startPosition = position;
        startAt = System.currentTimeMillis();
        show(position);
        if (!data.isEmpty()) {
            postDelayed(tick, 500);
        }
    }

    private void show(long position) {
        for (SubtitlesModel cue : data) {
            if (position >= cue.star && position <= cue.end) {
                setItemSubtitleChina(cue.contextC);
                setItemSubtitleEnglish(cue.contextE);
                return;
            }
        }
        setItemSubtitleChina("");
        setItemSubtitleEnglish("");
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
