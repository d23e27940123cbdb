package com.selnelia.histor.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.selnelia.histor.R;

import java.io.File;
import java.util.List;

/**
 * The side panel for subtitles: an on/off switch and the video's own (internal) subtitles, plus
 * an external subtitle file when one is in use. Choices go to the player screen.
 */
public class SubtitleChooseView extends LinearLayout {

    /** Id of the entry for the external subtitle file. */
    private static final int EXTERNAL_ID = 10000;

    private final Switch swSubtitle;
    private final RadioGroup rgSubtitles;
    private APlayerContract.IPlayerView playerView;
    private String externalPath;
    private boolean binding;

    public SubtitleChooseView(Context context) {
        this(context, null);
    }

    public SubtitleChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_subtitle_choose, this, true);
        swSubtitle = (Switch) view.findViewById(R.id.sw_subtitle);
        rgSubtitles = (RadioGroup) view.findViewById(R.id.rg_subtitles);
        swSubtitle.setChecked(true);
        swSubtitle.setOnCheckedChangeListener((CompoundButton b, boolean checked) -> {
            if (playerView != null) {
                playerView.onSubtitleSwitchClick(checked);
            }
        });
        rgSubtitles.setOnCheckedChangeListener((group, checkedId) -> {
            if (binding || playerView == null || checkedId < 0) {
                return;
            }
            if (checkedId == EXTERNAL_ID) {
                playerView.onExternalSubtitleSet(externalPath);
            } else {
                playerView.onInternalSubtitleSet(String.valueOf(checkedId));
            }
        });
    }

    public void setPlayerView(APlayerContract.IPlayerView playerView) {
        this.playerView = playerView;
    }

    /** The video's own subtitles, by index; {@code videoPath} is the video they belong to. */
    public void setInnerList(List<String> subtitles, String videoPath) {
        binding = true;
        rgSubtitles.removeAllViews();
        if (subtitles != null) {
            for (int i = 0; i < subtitles.size(); i++) {
                RadioButton button = new RadioButton(getContext());
                button.setId(i);
                button.setText(subtitles.get(i));
                rgSubtitles.addView(button);
            }
        }
        binding = false;
    }

    /** Marks the internal subtitle at this index ("0" the first). */
    public void setCurrentInternalSubtitle(String position) {
        binding = true;
        try {
            rgSubtitles.check(Integer.parseInt(position));
        } catch (NumberFormatException e) {
            rgSubtitles.clearCheck();
        }
        binding = false;
    }

    /** Shows and marks the external subtitle file in use. */
    public void setCurrentExternalSubtitle(String path) {
        externalPath = path;
        binding = true;
        View old = rgSubtitles.findViewById(EXTERNAL_ID);
        if (old != null) {
            rgSubtitles.removeView(old);
        }
        RadioButton button = new RadioButton(getContext());
        button.setId(EXTERNAL_ID);
        button.setText(new File(path).getName());
        rgSubtitles.addView(button);
        rgSubtitles.check(EXTERNAL_ID);
        binding = false;
    }
}
