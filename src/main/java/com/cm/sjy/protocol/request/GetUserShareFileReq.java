/*
 * Paged share listing for one user's accessId, with condition 5, offset 0 and fileType 2 as
 * defaults.
 */
package com.cm.sjy.protocol.request;

public class GetUserShareFileReq extends BaseReq {
    public String accessId;

    public int fileType = 2;

    public int condition = 5;

    public int offset = 0;

    public GetUserShareFileReq(int pageNo, String accessId) {
        super(pageNo);
        this.accessId = accessId;
    }
}
