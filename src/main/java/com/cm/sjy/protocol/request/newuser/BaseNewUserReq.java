/*
 * Carries one phone string in a public field; there is no empty constructor, so subclasses must
 * pass a phone to super.
 */
package com.cm.sjy.protocol.request.newuser;

public class BaseNewUserReq {

    public String phone;

    public BaseNewUserReq(String phone) {
        this.phone = phone;
    }
}
