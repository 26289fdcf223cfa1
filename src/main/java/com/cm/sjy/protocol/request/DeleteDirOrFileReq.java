/*
 * Batch delete request for the listed ids, carrying a force flag and a group id.
 */
package com.cm.sjy.protocol.request;

import java.util.List;

public class DeleteDirOrFileReq extends BaseActionReq {

    public boolean isForce;
    public int groupId = -1;

    public DeleteDirOrFileReq(List<Integer> fileIds) {
        super(fileIds);
    }

    public DeleteDirOrFileReq(List<Integer> fileIds, boolean isClearReq) {
        super(fileIds);
        // Inverts the argument: isClearReq true gives isForce false, and isClearReq false gives
        // isForce true.
        isForce = !isClearReq;
    }

    public boolean isGroupFileAction() {
        return groupId > 0;
    }
}
