package io.rtc.util;

import io.mitaren.util.LogUtils;

/**
 * Logs the P2P hole punching signalling, one line per message.
 */
public class SimpleLogHelper {

    private static final SimpleLogHelper INSTANCE = new SimpleLogHelper();

    private SimpleLogHelper() {
    }

    public static SimpleLogHelper getInstance() {
        return INSTANCE;
    }

    public void log(String title, String content) {
        LogUtils.d("SimpleLogHelper", title, content);
    }
}
