/*
 * Turns date-time text into epoch milliseconds by trying several formats in order, and renders a
 * zone's standard offset, without daylight saving, as GMT or UTC labels.
 */
package com.selnelia.histor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy:MM:dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    /** Milliseconds of a date-time text (0 when it cannot be read). */
    public static long getTime(String date) {
        for (String pattern : PATTERNS) {
            try {
                // Null or unreadable text lands in the catch and moves on to the next pattern;
                // once the last pattern fails, the method returns 0.
                return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date).getTime();
            } catch (ParseException | NullPointerException e) {
                // try the next pattern
            }
        }
        return 0;
    }

    /** "GMT+08:00" for a zone id. */
    public static String getCurrentTimezoneOffset(String timeZoneId) {
        int offset = TimeZone.getTimeZone(timeZoneId).getRawOffset() / 60000;
        char sign = offset < 0 ? '-' : '+';
        offset = Math.abs(offset);
        // For example, a raw offset of -12600000 ms is -210 minutes: the sign is '-', 210/60 is 3
        // and 210%60 is 30, giving GMT-03:30.
        return String.format(Locale.US, "GMT%c%02d:%02d", sign, offset / 60, offset % 60);
    }

    /** "UTC+8" for a zone id. */
    public static String getUTCTimeZone(String timeZoneId) {
        int offset = TimeZone.getTimeZone(timeZoneId).getRawOffset() / 3600000;
        // Integer division drops the minutes, so a +5:30 zone gives UTC+5; a negative value
        // carries its own minus sign.
        return "UTC" + (offset >= 0 ? "+" : "") + offset;
    }
}
