package utils;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.Log;

import java.util.Locale;
import java.util.UUID;

/**
 * Phone storage size as the system's storage settings report it.
 */
public class StorageQueryUtil {

    private static final String TAG = "StorageQueryUtil";
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private StorageQueryUtil() {
    }

    /**
     * Reads the total and free bytes of the internal storage through StorageStatsManager (Android
     * 8 and later; StatFs of the data partition before that) and logs them.
     */
    public static void queryWithStorageManager(Context context) {
        long total;
        long free;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                StorageStatsManager statsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                UUID uuid = StorageManager.UUID_DEFAULT;
                total = statsManager.getTotalBytes(uuid);
                free = statsManager.getFreeBytes(uuid);
            } else {
                StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
                total = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
                free = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
            }
        } catch (Exception e) {
            Log.e(TAG, "queryWithStorageManager: " + e.getMessage());
            return;
        }
        Log.i(TAG, "storage total: " + getUnit(total, 1000f) + ", free: " + getUnit(free, 1000f)
                + ", used: " + getUnit(total - free, 1000f));
    }

    /**
     * Size in the largest unit that keeps the number at least 1, two decimals: with base 1000,
     * 1500000 gives "1.50 MB"; with base 1024 the same size gives "1.43 MB".
     */
    public static String getUnit(long size, float base) {
        int index = 0;
        float value = size;
        while (value >= base && index < UNITS.length - 1) {
            value = value / base;
            index++;
        }
        return String.format(Locale.getDefault(), "%.2f %s", value, UNITS[index]);
    }
}
