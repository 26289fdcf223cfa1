/*
 * File item for files on the device itself, where the file URL is the local path and thumbnail
 * URLs are rewritten in place on each read.
 */
package com.cm.sjy.bean.item;

import com.blankj.utilcode.util.FileUtils;

/**
 * Describe: 本地文件实例
 */

public class LocalFileItem extends AbsFileItem {

    public int id = -1;
    public String owerId = "";
    public String md5;
    public boolean isInSyncList = false;
    public boolean isLocalDownDirInit = false;
    public boolean isDownloadFile = false;
    public boolean isUploadFile = false;
    public boolean isLocalBakInit = false;


    public LocalFileItem() {
        isFile = true;
        fileItemType = 0;
    }

    @Override
    public String getThumbSmallUrl() {
        // Rewrites the _isSmall=2 marker to _isSmall=1 and stores the result, so once the marker
        // is replaced, later calls find nothing to change.
        if (null != thumbSmallUrl$Local) {
            thumbSmallUrl$Local = thumbSmallUrl$Local.replace("_isSmall=2", "_isSmall=1");
        }
        return thumbSmallUrl$Local;
    }

    @Override
    public String getThumbBigUrl() {
        if (null != thumbBigUrl$Local) {
            thumbBigUrl$Local = thumbBigUrl$Local.replace("_isSmall=2", "_isSmall=3");
        }
        return thumbBigUrl$Local;
    }

    @Override
    public long getFileLen() {
        // A length of 0 or less is treated as unknown and read from the file at fileUrl$Local. If
        // that still yields 0 or less, the lookup repeats on the next call.
        if (this.fileLen <= 0) {
            this.fileLen = FileUtils.getFileLength(getFileUrl());
        }
        return this.fileLen;
    }

    @Override
    public String getFileUrl() {
        return fileUrl$Local;
    }

    @Override
    public int getFileId() {
        return id;
    }

    @Override
    public String getOwnerId() {
        return owerId;
    }

}
