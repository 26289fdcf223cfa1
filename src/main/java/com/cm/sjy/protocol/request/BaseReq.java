/*
 * Paging base class whose constructor reads the current sort type and sort flag from SortTypeUtil,
 * so each request captures them when it is created.
 */
package com.cm.sjy.protocol.request;

import com.cm.sjy.utils.SortTypeUtil;

public class BaseReq {
    public int pageNo;
    public boolean isSort;
    /**
     * Stays 0 unless a subclass or caller sets a page size.
     */
    public int pageSize = 0;
    public int dateType = 2;

    public BaseReq(int pageNo) {
        this.pageNo = pageNo;
        dateType = SortTypeUtil.getSortType();
        isSort = SortTypeUtil.getSortTypeAction();
    }


}
