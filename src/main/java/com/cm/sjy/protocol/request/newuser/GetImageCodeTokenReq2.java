/*
 * Holds the same kinds of values as GetImageCodeTokenReq, but codeParam is a plain String and
 * there are no constants or code-to-string mapping. captchaType must therefore be set directly
 * through setCaptchaType, and every field starts null or 0.
 */
package com.cm.sjy.protocol.request.newuser;

public class GetImageCodeTokenReq2 {

    private String phoneUUID;
    private int codeType;
    private String codeParam;
    private String captchaType;
    private String account;

    public String getPhoneUUID() {
        return phoneUUID;
    }

    public void setPhoneUUID(String phoneUUID) {
        this.phoneUUID = phoneUUID;
    }

    public int getCodeType() {
        return codeType;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public String getCodeParam() {
        return codeParam;
    }

    public void setCodeParam(String codeParam) {
        this.codeParam = codeParam;
    }

    public String getCaptchaType() {
        return captchaType;
    }

    public void setCaptchaType(String captchaType) {
        this.captchaType = captchaType;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }


}
