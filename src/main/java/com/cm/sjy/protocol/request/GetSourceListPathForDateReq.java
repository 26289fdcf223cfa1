/*
 * Redeclares dateType and isSort, hiding BaseReq's fields; the constructor fills these copies
 * after super has filled the base ones.
 */
package com.cm.sjy.protocol.request;

import com.cm.sjy.utils.SortTypeUtil;

public class GetSourceListPathForDateReq extends BaseReq {
    public int from = 2;
    public int dateType = 2;
    public boolean isSort;

    public GetSourceListPathForDateReq(int pageNo) {
        super(pageNo);
        dateType = SortTypeUtil.getSortType();
        isSort = SortTypeUtil.getSortTypeAction();
    }
}
