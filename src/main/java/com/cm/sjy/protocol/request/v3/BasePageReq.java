/*
 * Without any setter call, this asks for the first page with 20 rows; the setters accept any int,
 * including zero or negatives.
 */
package com.cm.sjy.protocol.request.v3;

/**
 * 分页请求 (page number from 1, page size)
 */
public class BasePageReq {
    private int pageNo = 1;
    private int pageSize = 20;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
