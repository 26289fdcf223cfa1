/*
 * Standalone paged request for one class name, defaulting to 16 items per page with counting
 * enabled.
 */
package com.cm.sjy.protocol.request;

import com.cm.sjy.utils.SortTypeUtil;

public class GetFileFromClassForDateReq {
    public String className;
    public int pageNo;
    public int dateType = 2;
    public boolean isCount = true;
    public int pageSize = 16;
    public int condition = 0;
    public int offset = 0;
    public boolean isSort;

    public GetFileFromClassForDateReq(String className, int pageNo) {
        this.className = className;
        this.pageNo = pageNo;
        // The sort type and flag from SortTypeUtil replace the default dateType of 2 when the
        // object is built.
        dateType = SortTypeUtil.getSortType();
        isSort = SortTypeUtil.getSortTypeAction();
    }
}
