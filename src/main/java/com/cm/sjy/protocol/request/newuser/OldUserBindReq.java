/*
 * Setters only, and nothing here checks that value matches vType, so the caller must keep a phone
 * with 1 and an address with 2.
 */
package com.cm.sjy.protocol.request.newuser;

/**
 * 老用户绑定手机/邮箱(并设置密码): vType 1 phone, 2 e-mail; value is the phone or e-mail.
 */
public class OldUserBindReq {
    private int vType;
    private String value;
    private String vCode;
    private String password;

    public void setVType(int vType) {
        this.vType = vType;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setVCode(String vCode) {
        this.vCode = vCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
