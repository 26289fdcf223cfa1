/*
 * Shares the listed ids with the users in accessIds.
 */
package com.cm.sjy.protocol.request;

import java.util.List;

public class ShareFileToUsersReq extends BaseShareFileReq {
    public List<String> accessIds;

    /**
     * Without a fileType argument, the inherited default FILE applies.
     */
    public ShareFileToUsersReq(List<Integer> list, List<String> accessIds) {
        super(list);
        this.accessIds = accessIds;
    }

    public ShareFileToUsersReq(List<Integer> list, int fileType, List<String> accessIds) {
        super(list, fileType);
        this.accessIds = accessIds;
    }

}
