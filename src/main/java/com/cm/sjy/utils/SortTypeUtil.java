package com.cm.sjy.utils;

import com.cm.sjy.base.WorkApp;
import com.cm.weixiangji.R;

/**
 * 文件排序方式: the choice of the sort dialog (kept as the id of its option): by the file's own time
 * or by its upload time, newest or oldest first.
 */
public class SortTypeUtil {

    private static final String KEY = "listSortType";

    /** 按文件时间 / 按上传(创建)时间 */
    private static final int SORT_FILE_TIME = 1;
    private static final int SORT_UPLOAD_TIME = 2;

    /**
     * The option chosen in the sort dialog (newest file time first by default).
     */
    public static int getListSortType() {
        return WorkApp.getShare().getInt(KEY, R.id.layout_order_file_late);
    }

    public static void setListSortType(int sortType) {
        WorkApp.getShare().put(KEY, sortType);
    }

    /**
     * The time the lists sort by: 1 the file's own time, 2 the upload time.
     */
    public static int getSortType() {
        int type = getListSortType();
        if (type == R.id.layout_order_upload_early || type == R.id.layout_order_upload_late) {
            return SORT_UPLOAD_TIME;
        }
        return SORT_FILE_TIME;
    }

    /**
     * Newest first.
     */
    public static boolean getSortTypeAction() {
        int type = getListSortType();
        return type == R.id.layout_order_file_late || type == R.id.layout_order_upload_late;
    }

    /**
     * Turns the order round (newest first ↔ oldest first), keeping the time sorted by.
     */
    public static void changeSortTypeV3() {
        int type = getListSortType();
        if (type == R.id.layout_order_file_late) {
            type = R.id.layout_order_file_early;
        } else if (type == R.id.layout_order_file_early) {
            type = R.id.layout_order_file_late;
        } else if (type == R.id.layout_order_upload_late) {
            type = R.id.layout_order_upload_early;
        } else {
            type = R.id.layout_order_upload_late;
        }
        setListSortType(type);
    }
}
