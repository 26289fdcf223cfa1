/*
 * Text helpers for display: joining member names, colouring keyword matches in a TextView with
 * ForegroundColorSpan, and computing an integer hash of a string. Both span helpers read the
 * TextView's current text as a plain String, wrap it in a SpannableStringBuilder and set it back,
 * so any spans already on the text are lost.
 */
package com.cm.sjy.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.cm.sjy.protocol.Member;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CMStringUtils {

    public static String getMemberDes(List<Member> mlist) {
        // Joins the markName values with the enumeration comma "、", e.g. [A, B, C] gives "A、B、C";
        // an empty list gives "", and a null list throws.
        if (mlist.size() == 0) return "";
        StringBuffer buffer = new StringBuffer();
        for (int m = 0; m < mlist.size(); m++) {
            buffer.append(mlist.get(m).markName);
            if (m < (mlist.size() - 1))
                buffer.append("、");
        }
        return buffer.toString();
    }


    /**
     * 高亮关键字
     *
     * @param textView
     * @param hightlightText
     */
    public static void setSpecifiedText(TextView textView, String hightlightText) {
        String text = textView.getText().toString();

        String hightlightTexts[] = {hightlightText};
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);

        for (int j = 0; j < hightlightTexts.length; j++) {
            // The keyword is quoted, so that every character matches literally in the pattern.
            String content = Pattern.quote(hightlightTexts[j]);

            // (?i) makes the match case-insensitive, so "abc" also colours "ABC", and the loop
            // colours every occurrence.
            Pattern pattern = Pattern.compile("(?i)" + content);//对比全文英文单词大小写
            Matcher matcher = pattern.matcher(textView.getText().toString());
            while (matcher.find()) {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#65A6FF")),
                        matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//设置特殊颜色
            }
        }

        textView.setText(spannableString);
    }

    public static void setSpannableString(TextView textView, String key, int color) {
        String text = textView.getText().toString();
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        // Only the first occurrence is coloured; a null key throws.
        int start = text.indexOf(key);
        int end = start + key.length();
        // 文本中不含关键字时不设置颜色
        if (start >= 0) {
            spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableString);
    }


    //可以得到hash值，以进行数据参考
    public static int toHash(String key) {
        int hash = 0;
        for (int i = 0; i < key.length(); i++) {
            // Each step shifts left by 5 and adds the char's offset from 'a' plus one, keeping the
            // remainder modulo 1111111113, e.g. "ab": 1, then 32 + 2 = 34.
            hash = ((hash << 5) + (key.charAt(i) - 'a' + 1)) % 1111111113;
        }
        for (int i = key.length() - 1; i >= 0; i--) {
            // The reverse pass adds each step's term onto the running hash, e.g. "ab" continues 34
            // + 1090 = 1124, then 1124 + 35969 = 37093.
            hash += ((hash << 5) + (key.charAt(i) - 'a' + 1)) % 1111111113;
        }
        // Shifts can overflow int and turn values negative; abs folds them back, except
        // Integer.MIN_VALUE, which stays negative.
        return Math.abs(hash);
    }

}
