/*
 * Carries a page number from the constructor and a public fileType that starts at 2 until
 * reassigned.
 */
package com.cm.sjy.protocol.request.Share;

public class GetShareUserListReq {


    public int fileType = 2;
    public int pageNo;

    public GetShareUserListReq(int pageNo) {
        this.pageNo = pageNo;
    }
}
