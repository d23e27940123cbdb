package com.selnelia.histor.ui.video.subtitle;

import com.selnelia.histor.ui.video.subtitle.ass.TimedTextObject;
import com.selnelia.histor.ui.video.subtitle.srt.SubtitlesModel;

import java.util.ArrayList;

/**
 * Shows subtitles parsed from an SRT file (a list of cues) or an ASS file (timed captions).
 */
public interface ISubtitleRender {
    void renderSrtSubtitle(ArrayList<SubtitlesModel> subtitleslist);

    void renderAssSubtitle(TimedTextObject tto);
}
