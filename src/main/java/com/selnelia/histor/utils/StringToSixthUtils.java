package com.selnelia.histor.utils;

import java.nio.charset.StandardCharsets;

/** Text as the hex digits of its UTF-8 bytes, as the server wants version strings. */
public class StringToSixthUtils {

    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
