package com.galletor.utils;

/**
 * Drops a second tap on the one-tap login pages that comes within 1000 ms of the one before.
 */
public class MCViewClickUtil {

    private static final long DIFF = 1000;
    private static long lastClickTime;

    private MCViewClickUtil() {
    }

    /**
     * True when this tap follows the last accepted tap by less than 1000 ms; a clock that went
     * backwards lets the tap through.
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD >= 0 && timeD < DIFF) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
