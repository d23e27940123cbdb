package com.selnelia.histor.login;

/**
 * Reads a streamed device answer (JSON objects separated by "--myboundary") and gives the last
 * complete JSON object, i.e. the latest state reported.
 */
public class FileSystemParser {
    private static final String BOUNDARY = "--myboundary";

    public static String splitToJson(String content) {
        if (content == null) return "";
        String last = "";
        for (String part : content.split(BOUNDARY)) {
            int start = part.indexOf('{');
            int end = part.lastIndexOf('}');
            if (start >= 0 && end > start) {
                last = part.substring(start, end + 1);
            }
        }
        return last;
    }
}
