/*
 * Paged share listing with fixed defaults: condition 5, offset 0 and fileType 2.
 */
package com.cm.sjy.protocol.request;

public class GetShareFileReq extends BaseReq {

    public GetShareFileReq(int pageNo) {
        super(pageNo);
    }

    public int condition = 5;

    public int offset = 0;

    public int fileType = 2;
}
