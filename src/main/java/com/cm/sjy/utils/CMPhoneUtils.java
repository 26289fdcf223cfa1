/*
 * Reads storage and identity figures about the device for display: the total and free space of the
 * data partition and the free space of external storage, each read through StatFs and turned into
 * a size string, plus a label built from brand and model. Size formatting is left to
 * CMConvertUtils and StorageQueryUtil. The methods that catch exceptions log them and return an
 * empty string or zero instead of throwing.
 */
package com.cm.sjy.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.blankj.utilcode.util.SDCardUtils;
import com.cm.sjy.base.WorkApp;

import utils.StorageQueryUtil;

public class CMPhoneUtils {
    /**
     * 获取ROM大小
     * @return 格式化后的ROM大小
     */
    public static String getRomTotalSize(){
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSizeLong();
        long blockCount = statFs.getBlockCountLong();
        // Total bytes are block size times block count, both as long so large partitions fit, e.g.
        // 4096-byte blocks × 16,000,000 blocks = 65,536,000,000 bytes.
        return CMConvertUtils.byte2FitMemorySize(blockSize * blockCount);
    }

    /**
     * 获取ROM可用大小
     * @return 格式化后的ROM可用大小，获取失败时为空字符串
     */
    public static String getRomAvailableSize(){
        try {
            long romAvailableSize = getRomAvailableSizeLong();
            // Zero comes back both when getRomAvailableSizeLong failed and when nothing is free,
            // and either case falls through to the empty string.
            if (romAvailableSize>0){
                return StorageQueryUtil.getUnit(romAvailableSize,1000f);
            }
        } catch (Exception e){
            e.printStackTrace();
            LogUtils.e(e.toString());
        }

        return "";
    }


    /**
     * Returns the free bytes of the data partition that apps may use, or 0 on any exception; the
     * boxed result is never null here.
     */
    public static Long getRomAvailableSizeLong(){
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            long blockSize = statFs.getBlockSizeLong();
            // This counts only the free blocks that apps may use.
            long availableBlocks = statFs.getAvailableBlocksLong();

            StorageQueryUtil.queryWithStorageManager(WorkApp.workApp);
            return availableBlocks * blockSize;

        } catch (Exception e){
            e.printStackTrace();
            LogUtils.e(e.toString());
        }

        return 0l;
    }

    /**
     * 获取SD卡可用空间
     * @return 格式化后的SD卡可用空间，SD卡未挂载时为null
     */
    public static String getFreeSpace() {
        // Null means external storage is not mounted, which differs from the empty string returned
        // on old API levels or on failure, so callers must handle both.
        if (!SDCardUtils.isSDCardEnableByEnvironment()) return null;
        // getBlockSizeLong and getAvailableBlocksLong exist only from API 18 (JELLY_BEAN_MR2), so
        // older versions get an empty string.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) return "";
        try {
            StatFs sf = new StatFs(SDCardUtils.getSDCardPathByEnvironment());
            long blockSize = sf.getBlockSizeLong();
            long availCount = sf.getAvailableBlocksLong();
            return CMConvertUtils.byte2FitMemorySize(availCount * blockSize);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }

        return "";
    }


    /**
     * 获取客户端设备名称.
     */
    public static String getClientName() {
        String defaultBaseName = Build.MODEL;
        String brandName = Build.BRAND;
        StringBuilder deviceBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(brandName)) {
            deviceBuilder.append(brandName);
        }

        // Joins brand and model with an underscore when both are non-empty, e.g. "Xiaomi" and "Mi
        // 10" give "Xiaomi_Mi 10"; when one is empty the other stands alone, and when both are
        // empty the result is "".
        if (deviceBuilder.length() > 0) {
            if (!TextUtils.isEmpty(defaultBaseName)) {
                deviceBuilder.append("_");
                deviceBuilder.append(defaultBaseName);
            }
        } else {
            if (!TextUtils.isEmpty(defaultBaseName)) {
                deviceBuilder.append(defaultBaseName);
            }
        }
        return deviceBuilder.toString();
    }


}
