/*
 * Lists audio tracks as radio buttons whose ids equal their track index, and reports a user's pick
 * through onAudioTrackClick. The binding flag stops checks made by initData and
 * setCurrentAudioTrack from being reported back.
 */
package com.selnelia.histor.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selnelia.histor.R;

import java.util.List;

/** The side panel listing the video's audio tracks; choosing one tells the player screen. */
public class TrackView extends LinearLayout {

    private final RadioGroup rgTracks;
    private APlayerContract.IPlayerView playerView;
    private boolean binding;

    public TrackView(Context context) {
        this(context, null);
    }

    public TrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_track_view, this, true);
        rgTracks = (RadioGroup) view.findViewById(R.id.rg_audio_tracks);
        rgTracks.setOnCheckedChangeListener((group, checkedId) -> {
            // A negative id means no button is checked, so there is no track to report.
            if (!binding && playerView != null && checkedId >= 0) {
                playerView.onAudioTrackClick(checkedId);
            }
        });
    }

    public void setPlayerView(APlayerContract.IPlayerView playerView) {
        this.playerView = playerView;
    }

    /** One entry per audio track, the first checked; each entry's id is its track index. */
    public void initData(List<String> tracks) {
        binding = true;
        // Clearing first makes a second call replace the list instead of appending to it.
        rgTracks.removeAllViews();
        for (int i = 0; i < tracks.size(); i++) {
            RadioButton button = new RadioButton(getContext());
            button.setId(i);
            button.setText(tracks.get(i));
            rgTracks.addView(button);
        }
        // An empty list checks nothing, leaving no entry marked.
        if (!tracks.isEmpty()) {
            rgTracks.check(0);
        }
        binding = false;
    }

    public void setCurrentAudioTrack(int track) {
        // Set around check so that a selection coming from the player is shown without calling
        // onAudioTrackClick again.
        binding = true;
        rgTracks.check(track);
        binding = false;
    }
}
