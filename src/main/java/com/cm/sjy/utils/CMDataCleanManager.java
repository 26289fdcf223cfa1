/*
 * Gathers the app's cache locations into one list, then either adds up their sizes recursively or
 * empties each one. Both public methods go through cacheDirs, so any folder added to that list is
 * counted and cleared alike.
 */
package com.cm.sjy.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 清除缓存: the app's cache folders (internal and external) and its temporary and preview files.
 */
public class CMDataCleanManager {

    private static File[] cacheDirs(Context context) {
        // The external cache is used only while storage is mounted; otherwise the entry is null
        // and counts as 0 bytes.
        File external = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? context.getExternalCacheDir() : null;
        return new File[]{
                context.getCacheDir(),
                external,
                new File(CMFileUtils.SDPATH_CACHE_TEMP),
                new File(CMFileUtils.SDPATH_CACHE_PREVIEW),
                new File(CMFileUtils.SDPATH_CACHE_HEICTOJPG)
        };
    }

    /**
     * Size of all cached files, as text (e.g. "12.3MB").
     */
    public static String getTotalCacheSize(Context context) {
        long size = 0;
        for (File dir : cacheDirs(context)) {
            size += getFolderSize(dir);
        }
        return CMConvertUtils.byte2FitMemorySize(size);
    }

    /**
     * Deletes all cached files (the folders stay).
     */
    public static void clearAllCache(Context context) {
        for (File dir : cacheDirs(context)) {
            FileUtils.deleteFileByDirtory(dir);
        }
    }

    private static long getFolderSize(File file) {
        // Folders not created yet add nothing, so a fresh install reports 0.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        // listFiles gives null when the folder cannot be read, and such a folder then counts as 0.
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }
}
