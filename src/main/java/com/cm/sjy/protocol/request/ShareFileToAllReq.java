/*
 * Share-to-all request that only passes the ids and an optional fileType on to BaseShareFileReq.
 */
package com.cm.sjy.protocol.request;

import java.util.List;

public class ShareFileToAllReq extends BaseShareFileReq {


    public ShareFileToAllReq(List<Integer> list, int fileType) {
        super(list, fileType);
    }

    public ShareFileToAllReq(List<Integer> list) {
        super(list);
    }
}
