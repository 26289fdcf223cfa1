/*
 * Carries one page number in a public field set by the constructor.
 */
package com.cm.sjy.protocol.request.Share;

public class GetGroupListReq {

    public int pageNo;


    public GetGroupListReq(int pageNo) {
        this.pageNo = pageNo;
    }
}
