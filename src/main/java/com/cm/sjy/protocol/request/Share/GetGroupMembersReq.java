/*
 * Carries a group id and a page number, both public and set by the constructor.
 */
package com.cm.sjy.protocol.request.Share;

public class GetGroupMembersReq {

    public int gId;
    public int pageNo;

    public GetGroupMembersReq(int gId, int pageNo) {
        this.gId = gId;
        this.pageNo = pageNo;
    }
}
