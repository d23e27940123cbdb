package com.selnelia.histor.feedback;

/**
 * Checks and formats of what the user types: phone numbers, emoji.
 */
public class HSCheckUtil {

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isMobile(String phone) {
        return phone != null && phone.replace(" ", "").matches("^1\\d{10}$");
    }

    /** 138 1234 5678 style; other text is returned as it is. */
    public static String formatPhoneNumber(String phone) {
        if (phone == null || !phone.matches("^\\d{11}$")) {
            return phone;
        }
        return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
    }

    /** The text without emoji and other symbols outside the basic plane. */
    public static String filterEmoji(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (!isEmoji(cp)) {
                sb.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        return sb.toString();
    }

    static boolean isEmoji(int cp) {
        return cp > 0xFFFF || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0xFE00 && cp <= 0xFE0F) || cp == 0x200D;
    }
}
