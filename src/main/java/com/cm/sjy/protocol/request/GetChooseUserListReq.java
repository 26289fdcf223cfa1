/*
 * Paged user-list request that adds nothing to BaseReq's paging and sort fields.
 */
package com.cm.sjy.protocol.request;

public class GetChooseUserListReq extends BaseReq {



    public GetChooseUserListReq(int pageNo) {
        super(pageNo);
    }
}
