/*
 * Stand-in for AndroidAutoSize (me.jessyan.autosize), which no registry here serves.
 * Rewrites the density of a Resources object so that the design width in dp fills the screen
 * width (the smaller side is taken as the width, so rotation gives the same scale).
 */
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class AutoSizeCompat {
    private AutoSizeCompat() {
    }

    public static void autoConvertDensityOfGlobal(Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        int widthPixels = Math.min(metrics.widthPixels, metrics.heightPixels);
        int designWidth = AutoSizeConfig.getInstance().getDesignWidthInDp();
        if (widthPixels <= 0 || designWidth <= 0) {
            return;
        }
        float targetDensity = widthPixels * 1.0f / designWidth;
        // Font scale chosen by the user is kept.
        float fontScale = system.density > 0 ? system.scaledDensity / system.density : 1f;
        metrics.density = targetDensity;
        metrics.scaledDensity = targetDensity * fontScale;
        metrics.densityDpi = (int) (targetDensity * DisplayMetrics.DENSITY_DEFAULT);
    }
}
