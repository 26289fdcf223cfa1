/*
 * Holds userName and headImg; the one-argument constructor leaves headImg null, and the
 * two-argument one takes headImg first.
 */
package com.cm.sjy.protocol.request.newuser;

public class UserInfoReq {

    public String userName;
    public String headImg;

    public UserInfoReq(String userName) {
        this.userName = userName;
    }

    public UserInfoReq(String headImg, String userName) {
        this.headImg = headImg;
        this.userName = userName;
    }
}
