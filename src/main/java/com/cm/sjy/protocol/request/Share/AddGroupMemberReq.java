/*
 * Holds a group id and a list of access ids, both public fields set together by the constructor.
 */
package com.cm.sjy.protocol.request.Share;

import java.util.List;

public class AddGroupMemberReq {

    public int gId;
    public List<String> accessIds;

    public AddGroupMemberReq(int gId, List<String> accessIds) {
        this.gId = gId;
        this.accessIds = accessIds;
    }
}
