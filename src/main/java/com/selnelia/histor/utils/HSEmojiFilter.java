/*
 * Removes emoji from text typed or pasted into a field before it reaches the field, and leaves
 * other input as it is.
 */
package com.selnelia.histor.utils;

import android.text.InputFilter;
import android.text.Spanned;

import com.selnelia.histor.feedback.HSCheckUtil;

/** Input filter that keeps emoji out of a text field. */
public class HSEmojiFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String text = source.subSequence(start, end).toString();
        String filtered = HSCheckUtil.filterEmoji(text);
        // Returning null keeps the insertion as typed; otherwise the emoji-free text replaces the
        // inserted range.
        return filtered.equals(text) ? null : filtered;
    }
}
