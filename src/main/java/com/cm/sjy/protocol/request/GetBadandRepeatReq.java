/*
 * Pages through results of one type by page number; no sort or page size is set.
 */
package com.cm.sjy.protocol.request;

public class GetBadandRepeatReq {

    public int type;
    public int pageNo;

    public GetBadandRepeatReq(int type, int pageNo) {
        this.type = type;
        this.pageNo = pageNo;
    }
}
