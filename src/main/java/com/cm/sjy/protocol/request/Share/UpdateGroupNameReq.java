/*
 * Carries a group id and a group name in public fields, set together by the constructor.
 */
package com.cm.sjy.protocol.request.Share;

public class UpdateGroupNameReq {


    public int gId;
    public String gName;


    public UpdateGroupNameReq(int gId, String gName) {
        this.gId = gId;
        this.gName = gName;
    }
}
