/*
 * Carries a logout notice as either a text message or a parsed extra. Each constructor sets
 * exactly one of these, and the other stays null.
 */
package com.cm.sjy.event;

import com.cm.sjy.protocol.wxj.PushExtraResp;

public class UmengLogoutEvent {

    public String message;

    public PushExtraResp extraFromJson;

    public UmengLogoutEvent(PushExtraResp extraFromJson) {
        this.extraFromJson = extraFromJson;
    }

    public UmengLogoutEvent(String message) {
        this.message = message;
    }
}
