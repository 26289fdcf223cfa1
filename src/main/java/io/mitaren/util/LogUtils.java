package io.mitaren.util;

import android.util.Log;

/**
 * Log of the signalling and P2P stack, under the tag "Mitaren" unless one is given; the switch in
 * getConfig() turns it off.
 */
public final class LogUtils {

    private static final String TAG = "Mitaren";
    private static final Config CONFIG = new Config();

    private LogUtils() {
    }

    public static Config getConfig() {
        return CONFIG;
    }

    public static void d(String msg) {
        if (CONFIG.logSwitch) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (CONFIG.logSwitch) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    /**
     * tag, then the part of the code (such as the method) the line comes from, then the message.
     */
    public static void d(String tag, String sub, String msg) {
        if (CONFIG.logSwitch) {
            Log.d(tag, sub + ": " + msg);
        }
    }

    public static void i(String msg) {
        if (CONFIG.logSwitch) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (CONFIG.logSwitch) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (CONFIG.logSwitch) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static final class Config {
        private volatile boolean logSwitch = true;

        private Config() {
        }

        public Config setLogSwitch(boolean logSwitch) {
            this.logSwitch = logSwitch;
            return this;
        }
    }
}
