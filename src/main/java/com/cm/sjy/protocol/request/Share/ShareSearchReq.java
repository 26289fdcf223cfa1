/*
 * Extends the base search request with a fileType that starts at 1; the page number and key go
 * straight to the superclass constructor, and setFileType can change fileType afterwards.
 */
package com.cm.sjy.protocol.request.Share;

import com.cm.sjy.protocol.request.BaseSearchReq;

public class ShareSearchReq extends BaseSearchReq {

    private int fileType = 1;

    public ShareSearchReq(int pageNo, String key) {
        super(pageNo, key);
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}
