/*
 * Stand-in for AndroidAutoSize (me.jessyan.autosize), which no registry here serves.
 * Screen sizes in pixels, read from the window manager and the system dimensions.
 */
package me.jessyan.autosize.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

public final class ScreenUtils {
    private ScreenUtils() {
    }

    /** Status bar height in px, from the system "status_bar_height" dimension (0 if absent). */
    public static int getStatusBarHeight() {
        Resources system = Resources.getSystem();
        int id = system.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? system.getDimensionPixelSize(id) : 0;
    }

    /** Usable screen size {width, height} in px, without the navigation bar. */
    public static int[] getScreenSize(Context context) {
        Point size = new Point();
        display(context).getSize(size);
        return new int[]{size.x, size.y};
    }

    /** Full screen size {width, height} in px, including the system bars. */
    public static int[] getRawScreenSize(Context context) {
        Point size = new Point();
        display(context).getRealSize(size);
        return new int[]{size.x, size.y};
    }

    /** Height in px of the navigation bar: the raw height minus the usable height. */
    public static int getHeightOfNavigationBar(Context context) {
        int raw = getRawScreenSize(context)[1];
        int usable = getScreenSize(context)[1];
        return Math.max(raw - usable, 0);
    }

    private static Display display(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }
}
