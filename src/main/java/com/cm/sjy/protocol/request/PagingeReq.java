package com.cm.sjy.protocol.request;

/**
 * 分页请求: page number (from 1) and page size.
 */
public class PagingeReq {
    private int pageNo;
    private int pageSize;

    public PagingeReq(int pageNo, int pageSize) {
        this.pageNo = pageNo;
        this.pageSize = pageSize;
    }
}
