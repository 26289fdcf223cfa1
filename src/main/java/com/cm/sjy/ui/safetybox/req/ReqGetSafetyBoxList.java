package com.cm.sjy.ui.safetybox.req;

/**
 * One page of the safety box listing: the folder fileId inside the box (0 is the box root).
 */
public class ReqGetSafetyBoxList {

    private int pageNo = 1;
    private int fileId = 0;

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }
}
