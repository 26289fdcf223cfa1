/*
 * Request carrying a user id and an integer type, both set by its only constructor and held in
 * public fields.
 */
package com.cm.sjy.protocol.wxj;

public class AuthorExternalReq {
    public String userId;
    public int type;

    public AuthorExternalReq(String userId, int type) {
        this.userId = userId;
        this.type = type;
    }
}
