// Stand-in for SpannableStringUtils of blankj utilcode 1.x (absent from the served 1.30.7):
// new SpannableStringUtils.Builder().append(text).setFontSize(size, isDp).setForegroundColor(c)
// ... .create(). Styles set after an append apply to that appended text.
package com.blankj.utilcode.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public final class SpannableStringUtils {

    private SpannableStringUtils() {
    }

    public static class Builder {
        private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();
        private CharSequence mText;
        private int mFontSize = -1;
        private boolean mFontSizeIsDp;
        private boolean mHasForegroundColor;
        @ColorInt
        private int mForegroundColor;

        public Builder() {
        }

        public Builder append(@NonNull CharSequence text) {
            applyPending();
            mText = text;
            return this;
        }

        /** Absolute text size of the last appended text, in dp when isDp, else in px. */
        public Builder setFontSize(int size, boolean isDp) {
            mFontSize = size;
            mFontSizeIsDp = isDp;
            return this;
        }

        public Builder setForegroundColor(@ColorInt int color) {
            mForegroundColor = color;
            mHasForegroundColor = true;
            return this;
        }

        public SpannableStringBuilder create() {
            applyPending();
            return mBuilder;
        }

        /**
         * Only a font size and a foreground color are applied to each appended text here, while
         * the library Builder also offers other styles such as background color, bold and
         * underline.
         */
        private void applyPending() {
            if (mText == null) {
                return;
            }
            int start = mBuilder.length();
            mBuilder.append(mText);
            int end = mBuilder.length();
            if (mFontSize >= 0) {
                mBuilder.setSpan(new AbsoluteSizeSpan(mFontSize, mFontSizeIsDp), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (mHasForegroundColor) {
                mBuilder.setSpan(new ForegroundColorSpan(mForegroundColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mText = null;
            mFontSize = -1;
            mFontSizeIsDp = false;
            mHasForegroundColor = false;
        }
    }
}
