/*
 * Measures screen geometry in pixels for layout: density conversion, window size against real
 * display size, status-bar and navigation-bar heights, and the height a page can draw in.
 * Navigation-bar detection first checks vendors, using manufacturer strings, system properties
 * read by reflection and vendor-specific Settings flags for hidden-bar or gesture modes, and then
 * compares real display metrics against window metrics. getNavigationBarHeight reports the
 * framework's bar height only when that check says a bar is shown. Several methods fall back on
 * the application instance WorkApp.workApp, and getRealDrawHeight and getNarBarHeight both start
 * from the integer stored under "screenDrawHeight" in WorkApp.getShare().
 */
package com.cm.sjy.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.cm.sjy.base.WorkApp;

import java.lang.reflect.Method;

import me.jessyan.autosize.utils.ScreenUtils;

public class CMScreenUtils {
    private final static String TAG = CMScreenUtils.class.getName();


    /**
     * Throwing here keeps the class static-only, even when it is instantiated by reflection.
     */
    private CMScreenUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * dip转化成px
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dipValue * scale + 0.5f);
    }

    //获取屏幕的宽度px
    public static int getScreenWidth(Context context) {
        // getMetrics reports the area available to the app window, which can leave out system
        // decorations such as a navigation bar, unlike getRawScreenSize.
        WindowManager manager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    //获取屏幕的高度px
    public static int getScreenHeight(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    public static int getStatusHeight(Context context) {
        // -1 marks "not found yet" so that the fallbacks below run.
        int statusHeight = -1;
        try {
            // The first attempt reads the id of status_bar_height from the internal R$dimen class
            // by reflection; any failure is swallowed and left to the fallbacks.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {

        }
        if (statusHeight <= 0) {
            // The second attempt looks the framework dimen up by name; getIdentifier returns 0
            // when it is absent, which skips the read.
            int resourceId = WorkApp.workApp.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusHeight = WorkApp.workApp.getResources().getDimensionPixelSize(resourceId);
            }
        }
        //防止statusHeight出现异常数值，所以设为手机状态栏的默认高度，单位是倍增因子
        if (statusHeight <= 0) {
            // As a last resort the height becomes 20dp in pixels, rounded up, e.g. density 3.0
            // gives 60.
            statusHeight = (int) Math.ceil((WorkApp.workApp.getResources().getDisplayMetrics().density * 20));
        }
        return statusHeight;
    }

    /**
     * 获取虚拟按键的高度
     * @param context 上下文
     * @return 虚拟按键栏高度
     */
    public static int getNavigationBarHeight(Context context) {
        // Stays 0 whenever checkNavigationBarShow reports no visible bar; otherwise it takes the
        // value of the framework dimen navigation_bar_height.
        int navigationBarTrueHeight = 0;

        boolean isShowHBar = checkNavigationBarShow(context);
        //如果有homebar,再去获取当前的HomeBar高度
        if (isShowHBar) {
            navigationBarTrueHeight = getNavigationBarHeight3(context);
            LogUtils.i(TAG, "pageHeight navigationBarHeight:" + "checkNavigationBarShow:" + navigationBarTrueHeight);
        }

        return navigationBarTrueHeight;
    }

    /**
     * 判断是否是魅族手机
     * @return 是否是魅族手机
     */
    public static boolean isFlyme() {
        return checkIsMeizuRom();
    }


    /**
     * 获取系统参数值
     *
     * @param key          键值
     * @param defaultValue 获取失败时的返回值
     * @return 获取系统参数值
     */
    private static String getSystemProperty(String key, String defaultValue) {
        // Calls the hidden static android.os.SystemProperties.get(String, String) by reflection;
        // for a static method the receiver passed to invoke is ignored, and any failure returns
        // defaultValue.
        String value = defaultValue;
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getMethod("get", String.class, String.class);
            value = (String) method.invoke(clz, key, defaultValue);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * 获取手机屏幕所有高度，底部虚拟导航包含其中
     *
     * @param activity 窗口
     * @return 手机屏幕所有高度，底部虚拟导航包含其中
     */
    public static int getDpi(Activity activity) {

        // Returns the full physical height in pixels from Display.getRealMetrics, system bars
        // included, or 0 if the reflective call fails.
        int dpi = 0;
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        @SuppressWarnings("rawtypes")
        Class c;
        try {
            c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            dpi = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;

    }

    /**
     * 获取页面窗口大小（不包括导航栏）
     *
     * @param context 上下文
     * @return 页面widthPixels，heightPixels数组
     */
    public static int[] getScreenWH(Context context) {
        // Index 0 holds the width and index 1 the height, as Display.getWidth and getHeight report
        // them for the app window.
        int[] arr = new int[2];
        WindowManager manager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);

        // 获得屏幕的宽高
        int screenWidth = manager.getDefaultDisplay().getWidth();
        int screenHeight = manager.getDefaultDisplay().getHeight();
        arr[0] = screenWidth;
        arr[1] = screenHeight;
        return arr;
    }

    /**
     * 获取虚拟按键高度（导航栏）
     *
     * @param context 上下文
     * @return 屏幕总高度与窗口高度之差
     */
    public static int getVrtualBtnHeight(Context context) {
        int result = 0;
        try {
            int[] screenWH = getScreenWH(context);
            // Real height minus window height, e.g. 2400 - 2256 = 144 px; a context that is not an
            // Activity makes the cast throw, and the Throwable catch turns that into 0.
            result = getDpi((Activity) context) - screenWH[1];
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Each vendor branch returns false only when that vendor's setting says the bar is hidden or
     * gestures are on; in every other case the general comparison of metrics decides.
     */
    public static boolean checkNavigationBarShow(@NonNull Context context) {
        LogUtils.i(TAG, "checkIsHuaweiRom:" + checkIsHuaweiRom() + " isHuaWeiHideNav:" + isHuaWeiHideNav(context));
        //虚拟键隐藏判断
        //判断华为是否隐藏了虚拟键
        if (checkIsHuaweiRom()) {
            boolean result = isHuaWeiHideNav(context);
            if (result) return false;
        }

        LogUtils.i(TAG, "checkIsMiuiRom:" + checkIsMiuiRom() + " isMiuiFullScreen:" + isMiuiFullScreen(context));
        //判断小米是否隐藏了虚拟键
        if (checkIsMiuiRom()) {
            boolean result = isMiuiFullScreen(context);
            if (result) return false;
        }

        LogUtils.i(TAG, "checkIsVivoRom:" + checkIsVivoRom() + " isVivoFullScreen:" + isVivoFullScreen(context));
        //判断 vivo 是否隐藏虚拟 home 键。
        if (checkIsVivoRom()) {
            boolean result = isVivoFullScreen(context);
            if (result) return false;
        }

        //虚拟键隐藏判断
        return isHasNavigationBar(context);
    }

    /**
     * When the dimen is absent getIdentifier yields 0, and getDimensionPixelSize then throws
     * Resources.NotFoundException.
     */
    private static int getNavigationBarHeight3(Context context) {
        // 获取 navigation_bar_height 尺寸信息
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    private static boolean isHasNavigationBar(Context activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(activity.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;


        // Works on the long axis of the current orientation: if the visible size plus one bar
        // height exceeds the real size, no bar fits and the answer is false, e.g. a 2400 real
        // height, 2256 visible and a 144 bar give 2256 + 144 = 2400, which is not greater, so the
        // check below runs.
        if (displayHeight > displayWidth) {
            LogUtils.i(TAG, "displayHeight:" + displayHeight + " getNavigationBarHeight3:" + getNavigationBarHeight3(activity) + " realHeight:" + realHeight);
            if (displayHeight + getNavigationBarHeight3(activity) > realHeight) {
                return false;
            }
        } else {
            if (displayWidth + getNavigationBarHeight3(activity) > realWidth) {
                return false;
            }
        }

        // Any remaining gap in either dimension counts as a bar, e.g. 2400 - 2256 = 144 > 0 gives
        // true.
        if (realWidth - displayWidth > 0 || realHeight - displayHeight > 0) {
            return true;
        } else {
            return false;
        }

    }


    /**
     * 判断华为是否隐藏了虚拟键
     */
    private static boolean isHuaWeiHideNav(@NonNull Context activity) {

        // Below API 21 the flag is read from Settings.System and later from Settings.Global; a
        // missing key gives the default 0, which means not hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return Settings.System.getInt(activity.getContentResolver(), "navigationbar_is_min", 0) != 0;
        } else {
            return Settings.Global.getInt(activity.getContentResolver(), "navigationbar_is_min", 0) != 0;

        }

    }

    /**
     * 判断小米是否隐藏了虚拟键
     */
    private static boolean isMiuiFullScreen(@NonNull Context activity) {
        // A missing key reads as 0, which means not full screen.
        return Settings.Global.getInt(activity.getContentResolver(), "force_fsg_nav_bar", 0) != 0;
    }


    /**
     * 判断 vivo 是否隐藏虚拟 home 键。
     */
    private static boolean isVivoFullScreen(@NonNull Context activity) {

        // A non-zero navigation_gesture_on counts as full screen, and a missing key reads as 0.
        return Settings.Secure.getInt(activity.getContentResolver(), "navigation_gesture_on", 0) != 0;

    }


    /**
     * 判断华为手机
     */
    private static boolean checkIsHuaweiRom() {
        // The match is case-sensitive, so only the uppercase "HUAWEI" counts.
        return Build.MANUFACTURER.contains("HUAWEI");
    }


    /**
     * 判断小米手机
     */
    private static boolean checkIsMiuiRom() {
        // A non-empty ro.miui.ui.version.name property marks MIUI; when the reflective read fails
        // the default "" makes this false.
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name", ""));
    }

    /**
     * 判断魅族系统
     */
    private static boolean checkIsMeizuRom() {
        String meizuFlymeOSFlag = getSystemProperty("ro.build.display.id", "");
        // The lowercase check already covers the plain one, so "flyme" in any casing inside the
        // build display id matches.
        return meizuFlymeOSFlag != null && !TextUtils.isEmpty(meizuFlymeOSFlag) && (meizuFlymeOSFlag.contains("flyme") || meizuFlymeOSFlag.toLowerCase().contains("flyme"));
    }

    /**
     * 判断是否是360手机
     */
    private static boolean checkIs360Rom() {
        // Case-sensitive: only "QiKU" or "360" inside the manufacturer string matches.
        if (Build.MANUFACTURER.contains("QiKU") || Build.MANUFACTURER.contains("360"))
            return true;
        return false;
    }


    /**
     * 判断是否是OPPO
     */
    private static boolean checkIsOppoRom() {
        // Only the all-upper or all-lower spelling matches, so a mixed case such as "Oppo" returns
        // false.
        if (Build.MANUFACTURER.contains("OPPO") || Build.MANUFACTURER.contains("oppo"))
            return true;
        return false;
    }


    /**
     * 判断是否是 vivo
     */
    private static boolean checkIsVivoRom() {
        // Only "VIVO" or "vivo" matches; mixed case such as "Vivo" returns false.
        if (Build.MANUFACTURER.contains("VIVO") || Build.MANUFACTURER.contains("vivo"))
            return true;
        return false;
    }

    /**
     * 获取可绘制区域高度（减去状态栏高度）
     */
    public static int getRealDrawHeight(Context context) {
        int templateMaxHeight = WorkApp.mScreenHeight;
        try {
            WindowManager manager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
            // 屏幕的分辨率
            DisplayMetrics metrics = new DisplayMetrics();
            manager.getDefaultDisplay().getRealMetrics(metrics);

            // Taking the longer side of the real metrics makes the value the same in either
            // orientation.
            int HEIGHT = Math.max(metrics.widthPixels, metrics.heightPixels);
            //虚拟键高度
            int navigationBarHeight = getNavigationBarHeight(WorkApp.getInstance());

            int statusBarHeight = WorkApp.statusBarHeight;
            System.out.println("pageHeight  HEIGHT:" + HEIGHT + "  navigationBarHeight：" + navigationBarHeight + " statusBarHeight:" + WorkApp.statusBarHeight);
            System.out.println("pageHeight  HEIGHT:" + HEIGHT + "  1：" + ScreenUtils.getHeightOfNavigationBar(WorkApp.getInstance()) + " 2:" + ScreenUtils.getStatusBarHeight() + "  " + WorkApp.statusBarHeight + " 3:" + ScreenUtils.getRawScreenSize(WorkApp.getInstance())[0] + " " + ScreenUtils.getRawScreenSize(WorkApp.getInstance())[1] + " 4:" + ScreenUtils.getScreenSize(WorkApp.getInstance())[0] + ScreenUtils.getScreenSize(WorkApp.getInstance())[1] + " 5:" + checkIsMiuiRom() + "  " + isMiuiFullScreen(WorkApp.getInstance()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The result is the stored "screenDrawHeight", or the current window height when none is
        // stored, minus the AutoSize library's status-bar height, e.g. 2256 - 72 = 2184.
        return WorkApp.getShare().getInt("screenDrawHeight", getScreenSize(context)[1]) - ScreenUtils.getStatusBarHeight();
    }

    public static int getNarBarHeight() {
        // Full physical height minus the stored draw height (or the window height when none is
        // stored), e.g. 2400 - 2256 = 144.
        return getRawScreenSize(WorkApp.getInstance())[1] - WorkApp.getShare().getInt("screenDrawHeight", getScreenSize(WorkApp.getInstance())[1]);
    }

    /**
     * 获得以px为单位的屏幕大小。这里的大小是包含statusBar虚拟按键的。
     *
     * @return 包含两个int的数组。下标为0的是width，下标为1的是height
     */
    public static int[] getRawScreenSize(Context ctx) {
        int[] screenSize = new int[2];

        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        int w = dm.widthPixels;
        int h = dm.heightPixels;

        // On API 14–16 getRawWidth and getRawHeight are hidden, so they are called by reflection;
        // a failure keeps the getMetrics values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                w = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                h = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception ignored) {
            }
        }

        // From API 17 getRealSize gives the whole display, system bars included, and replaces the
        // earlier values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Point point = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, point);
                w = point.x;
                h = point.y;
            } catch (Exception ignored) {
            }
        }

        screenSize[0] = w;
        screenSize[1] = h;
        return screenSize;
    }

    /**
     * 获得页面可用显示区域的大小。
     *
     * @param ctx 上下文
     * @return 包含两个int的数组。下标为0的是width，下标为1的是height
     */
    public static int[] getScreenSize(Context ctx) {
        int[] screenSize = new int[2];

        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        // Holds the same window-level metrics that getScreenWidth and getScreenHeight read, packed
        // as width then height.
        screenSize[0] = dm.widthPixels;
        screenSize[1] = dm.heightPixels;
        return screenSize;
    }
}
