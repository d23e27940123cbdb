/*
 * Supplies an InputFilter that drops spaces from typed or pasted text and rejects any insertion
 * made only of CJK unified ideographs, calling back so the caller can show a tip.
 */
package com.selnelia.histor.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

public class InputFiterUtil {
    public static final String REG_CHINESE = "^[\\u4E00-\\u9FFF]+$";

    public interface InputTipInf {
        void inputTip();
    }
    public static InputFilter getChineseInputFilter(final InputTipInf inputTipInf) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String sourceStr = source.toString();
                sourceStr = sourceStr.replace(" ", "");
                // Whole-string match: "a中" passes unchanged, while "中文" triggers the callback and
                // is replaced by an empty string.
                if(Pattern.compile(REG_CHINESE).matcher(sourceStr).matches()){
                    inputTipInf.inputTip();
                    sourceStr = "";
                }
                return sourceStr;
            }
        };
    }
}
