package com.selnelia.histor.ui.video.subtitle.ass;

import java.util.Map;
import java.util.TreeMap;

/**
 * Captions of one subtitle file, keyed by start time in milliseconds.
 */
public class TimedTextObject {
    public String title = "";
    public final Captions captions = new Captions();

    public static class Captions extends TreeMap<Integer, Caption> {
        /** The caption showing at position ms, or null between captions. */
        public Caption getByMins(long ms) {
            Map.Entry<Integer, Caption> entry = floorEntry((int) ms);
            if (entry == null) return null;
            Caption caption = entry.getValue();
            return ms <= caption.end ? caption : null;
        }
    }
}
