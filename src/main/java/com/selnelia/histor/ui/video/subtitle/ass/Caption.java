package com.selnelia.histor.ui.video.subtitle.ass;

/**
 * One ASS caption: its text, shown from start to end (milliseconds).
 */
public class Caption {
    public int start;
    public int end;
    public String content = "";
}
