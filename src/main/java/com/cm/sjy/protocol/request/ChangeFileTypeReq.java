/*
 * Batch request that sets a new file type on the listed ids, optionally with a mineType string.
 */
package com.cm.sjy.protocol.request;

import java.util.List;

public class ChangeFileTypeReq extends BaseActionReq {
    private int fileType;

    private String mineType;

    public ChangeFileTypeReq(List<Integer> list, int fileType) {
        super(list);
        this.fileType = fileType;
    }
    /**
     * The two-argument constructor leaves mineType null.
     */
    public ChangeFileTypeReq(List<Integer> list, int fileType, String mineType) {
        super(list);
        this.fileType = fileType;
        this.mineType = mineType;
    }
}
