package com.selnelia.histor.ui.video.subtitle.srt;

/**
 * One SRT cue: shown from star to end (milliseconds), a Chinese and an English line.
 */
public class SubtitlesModel {
    public int node;
    public int star;
    public int end;
    public String contextC;
    public String contextE;
}
