/*
 * Carries one access id in a public field set by the constructor.
 */
package com.cm.sjy.protocol.request.Share;

public class GetUserShareAndGroupInfoReq {

    public String accessId;

    public GetUserShareAndGroupInfoReq(String accessId) {
        this.accessId = accessId;
    }
}
