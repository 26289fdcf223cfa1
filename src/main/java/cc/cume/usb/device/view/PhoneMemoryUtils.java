package cc.cume.usb.device.view;

import android.os.Environment;
import android.os.StatFs;

import cc.cume.usb.device.utils.LogUtils;

/**
 * Size of the phone's shared storage, where OTG downloads are saved.
 */
public class PhoneMemoryUtils {

    private PhoneMemoryUtils() {
    }

    /**
     * Total bytes of the phone storage, 0 if it can't be read.
     */
    public static long getAllSize() {
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return statFs.getBlockCountLong() * statFs.getBlockSizeLong();
        } catch (Exception e) {
            LogUtils.e("getAllSize: " + e.getMessage());
            return 0;
        }
    }

    /**
     * Bytes still free for the app on the phone storage, 0 if it can't be read.
     */
    public static long getAvailableSize() {
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        } catch (Exception e) {
            LogUtils.e("getAvailableSize: " + e.getMessage());
            return 0;
        }
    }
}
