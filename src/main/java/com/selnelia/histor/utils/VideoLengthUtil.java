/*
 * Formats a millisecond duration as a clock string for video lengths.
 */
package com.selnelia.histor.utils;

import java.util.Locale;

public class VideoLengthUtil {

    /** Milliseconds as m:ss, or h:mm:ss from an hour up. */
    public static String stringForTime(long timeMs) {
        long totalSeconds = Math.max(timeMs, 0) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = totalSeconds / 60 % 60;
        long hours = totalSeconds / 3600;
        // Example: 3725000 ms gives 1:02:05, and 59000 ms gives 00:59 with padded minutes;
        // negative input is clamped to 00:00.
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
