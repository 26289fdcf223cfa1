/*
 * Stand-in for ImagePicker (com.lzy.imagepicker), which no registry here serves.
 */
package com.lzy.imagepicker.util;

import android.content.Context;
import android.util.TypedValue;

public final class Utils {
    private Utils() {
    }

    public static int dp2px(Context context, float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
                context.getResources().getDisplayMetrics());
    }
}
