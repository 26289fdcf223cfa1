/*
 * Converts between dp and px using densityDpi/160 as the scale, rounding by adding 0.5 before
 * truncating: at 480 dpi, 10 dp gives 3*10 + 0.5 = 30.5, so 30 px.
 */
package com.cm.sjy.utils;

import android.content.Context;

public class CMDimenUtils {
    /**
     * dp转换成px
     */
    public static int dp2px(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().densityDpi;
        float density = scale / 160.0f;
        return (int) (density * (float) dp + 0.5f);
    }

    /**
     * px转换成dp
     */
    public static int px2dp(Context context, int px) {
        final float scale = context.getResources().getDisplayMetrics().densityDpi;
        float density = (scale / 160.0f);
        return (int) ((float) px / density + 0.5f);
    }
}
