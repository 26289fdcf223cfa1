/*
 * Wraps the text in a SpannableString and colors each non-overlapping match of the key. Null text
 * gives an empty string, and a null or empty key gives the text uncolored.
 */
package com.cm.sjy.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 高亮文字: every place of the key in the text drawn in the color.
 */
public class SpanStringUtils {

    public static CharSequence getHightLightText(int color, String text, String key) {
        if (text == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        if (key == null || key.isEmpty()) {
            return spannable;
        }
        int index = text.indexOf(key);
        while (index >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), index, index + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes after the end of the match, so with text "aaa" and key "aa" only
            // 0 to 2 is colored.
            index = text.indexOf(key, index + key.length());
        }
        return spannable;
    }
}
