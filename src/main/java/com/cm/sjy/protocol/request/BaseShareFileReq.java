/*
 * Lists the ids to share and says whether they are files or directories.
 */
package com.cm.sjy.protocol.request;

import java.util.List;

public class BaseShareFileReq {

    public static final int FILE = 1;
    public static final int DIR = 2;

    public List<Integer> fileIds;

    /**
     * Stays FILE unless the two-argument constructor supplies another type.
     */
    public int fileType = FILE;

    public BaseShareFileReq(List<Integer> fileIds) {
        this.fileIds = fileIds;
    }

    public BaseShareFileReq(List<Integer> fileIds, int fileType) {
        this.fileIds = fileIds;
        this.fileType = fileType;
    }
}
