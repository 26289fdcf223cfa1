package com.cm.sjy.protocol.request.v3;

import java.io.Serializable;

/**
 * 分页返回: pages in all, this page's number and the number of files in all pages; respSize is the
 * number of rows in this page (subclasses count their list).
 */
public class V3BasePageResp implements Serializable {
    private static final long serialVersionUID = 1L;

    private int totalPages;
    private int pageNo;
    private int fileNum;

    public int getTotalPages() {
        return totalPages;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getFileNum() {
        return fileNum;
    }

    public int getRespSize() {
        return 0;
    }
}
