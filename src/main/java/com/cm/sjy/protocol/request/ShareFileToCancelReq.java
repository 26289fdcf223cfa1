/*
 * Cancels sharing for the listed ids; fileType defaults to FILE when omitted.
 */
package com.cm.sjy.protocol.request;

import java.util.List;

public class ShareFileToCancelReq extends BaseShareFileReq {

    public ShareFileToCancelReq(List<Integer> list, int fileType) {
        super(list, fileType);
    }

    public ShareFileToCancelReq(List<Integer> list) {
        super(list);
    }
}
