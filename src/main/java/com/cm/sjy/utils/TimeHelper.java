/*
 * Normalizes raw timestamps and formats millisecond times as date strings through TimeUtils, using
 * two shared patterns.
 */
package com.cm.sjy.utils;

import com.blankj.utilcode.util.TimeUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeHelper {
    public static final long MAX_UNIX_TIME=1000000000000000L;
    public static final long MAX_UNIX_TIME_17=10000000000000000L;
    public static final long MIN_UNIX_TIME=1000000000000L;
    /**
     * Both patterns use the device's default locale, and every call in this class shares them.
     */
    private static final DateFormat DEFAULT_FORMAT_YMD = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private static final DateFormat DEFAULT_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    /**
     * Values from 1e15 up to but excluding 1e16 are divided by 1000, e.g. 1600000000000000 becomes
     * 1600000000000. Values at or below 1e12 are replaced by the current time in milliseconds.
     * Anything else, including 1e16 and above, is returned unchanged.
     */
    public static long checkTime(long cllTime){
        if (cllTime>=MAX_UNIX_TIME&&cllTime<MAX_UNIX_TIME_17){
            return cllTime/1000;
        }else if (cllTime<=MIN_UNIX_TIME){
            return System.currentTimeMillis();
        }
        return cllTime;
    }

    /**
     * millis值长转换成年月日
     *
     * @return yyyy-MM-dd
     */
    public static String millis2StringYMD(long millis) {
        return TimeUtils.millis2String(millis, DEFAULT_FORMAT_YMD);
    }

    /**
     * 获取当前时间 格式为 yyyy-MM-dd
     */
    public static String getNowStringYMD() {
        return TimeUtils.getNowString(DEFAULT_FORMAT_YMD);
    }

    /**
     * millis值长转换成年月日时分
     *
     * @return yyyy.MM.dd HH:mm
     */
    public static String millis2StringYMDHM(long millis) {
        // Formats with the dashed yyyy-MM-dd HH:mm pattern and then replaces every dash with a
        // dot, rather than keeping a separate dotted format.
        return TimeUtils.millis2String(millis, DEFAULT_FORMAT).replaceAll("-", ".");
    }



}
