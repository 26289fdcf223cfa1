/*
 * Standalone paged request for a class name and date that, like BaseReq, reads the sort type and
 * sort flag from SortTypeUtil at construction.
 */
package com.cm.sjy.protocol.request;

import com.cm.sjy.utils.SortTypeUtil;

public class GetDateOfFileListReq {
    public String className;
    public int pageNo;
    /**
     * Stays 0 unless the caller sets it.
     */
    public int pageSize;
    public boolean isSort;
    public int dateType = 2;
    public int condition = 0;
    public String date;

    public GetDateOfFileListReq(String className, int pageNo, String mDate) {
        this.className = className;
        this.date = mDate;
        this.pageNo = pageNo;
        dateType = SortTypeUtil.getSortType();
        isSort = SortTypeUtil.getSortTypeAction();
    }
}
