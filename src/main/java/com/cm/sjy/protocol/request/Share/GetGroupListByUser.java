/*
 * Carries one user id string in a public field set by the constructor.
 */
package com.cm.sjy.protocol.request.Share;

public class GetGroupListByUser {

    public String userId;


    public GetGroupListByUser(String userId) {
        this.userId = userId;
    }
}
