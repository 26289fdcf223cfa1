package com.cm.sjy.widget;

/**
 * App-wide layouts of the empty, loading and error pages of every {@link MultiStateView}; set
 * once when the application starts. 0 means no layout, and that state then shows nothing.
 */
public class MultiConfigure {

    private static int emptyViewResId;
    private static int loadingViewResId;
    private static int errorViewResId;

    public static void setEmptyViewResId(int resId) {
        emptyViewResId = resId;
    }

    public static void setLoadingViewResId(int resId) {
        loadingViewResId = resId;
    }

    public static void setErrorViewResId(int resId) {
        errorViewResId = resId;
    }

    public static int getEmptyViewResId() {
        return emptyViewResId;
    }

    public static int getLoadingViewResId() {
        return loadingViewResId;
    }

    public static int getErrorViewResId() {
        return errorViewResId;
    }
}
