package cc.cume.usb.device.utils;

/**
 * Log of the USB accessory transfer, written through the app's log under the tag "OtgLog".
 */
public class LogUtils {

    private static final String TAG = "OtgLog";

    private LogUtils() {
    }

    public static void d(String msg) {
        com.cm.sjy.utils.LogUtils.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        com.cm.sjy.utils.LogUtils.d(TAG, tag + ": " + msg);
    }

    public static void e(String msg) {
        com.cm.sjy.utils.LogUtils.e(TAG, msg);
    }
}
