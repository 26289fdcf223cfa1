/*
 * Carries one code string in a public field, given to the constructor or assigned after the empty
 * one.
 */
package com.cm.sjy.protocol.request.newuser;

public class BindWxReq {

    public String code;

    public BindWxReq(String code) {
        this.code = code;
    }

    public BindWxReq() {
    }
}
