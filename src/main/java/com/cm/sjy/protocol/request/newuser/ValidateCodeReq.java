/*
 * Adds a package-private code to the inherited phone; the one-argument constructor leaves code
 * null.
 */
package com.cm.sjy.protocol.request.newuser;

public class ValidateCodeReq extends BaseNewUserReq{

    String code;


    public ValidateCodeReq(String phone) {
        super(phone);
    }

    public ValidateCodeReq(String phone, String code) {
        super(phone);
        this.code = code;
    }
}
