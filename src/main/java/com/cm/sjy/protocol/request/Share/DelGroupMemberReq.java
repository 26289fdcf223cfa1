/*
 * Holds a group id and a list of access ids as public fields, set by its single constructor.
 */
package com.cm.sjy.protocol.request.Share;

import java.util.List;

public class DelGroupMemberReq {


    public int gId;
    public List<String> accessIds;

    public DelGroupMemberReq(int gId, List<String> accessIds) {
        this.gId = gId;
        this.accessIds = accessIds;
    }
}
