package com.selnelia.histor.utils;

import java.io.UnsupportedEncodingException;

public class TruncateStringUtil {

    /** The longest head of text that fits in length GBK bytes (a Chinese character takes two), whole characters only. */
    public static String truncateString(String text, int length) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            count += ch.getBytes("GBK").length;
            if (count > length) {
                break;
            }
            sb.append(ch);
            i += Character.charCount(cp);
        }
        return sb.toString();
    }
}
