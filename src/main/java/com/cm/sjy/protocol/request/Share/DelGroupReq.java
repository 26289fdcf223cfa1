/*
 * Carries one group id in a public field set by the constructor.
 */
package com.cm.sjy.protocol.request.Share;

public class DelGroupReq {

    public int gId;

    public DelGroupReq(int gId) {
        this.gId = gId;
    }
}
