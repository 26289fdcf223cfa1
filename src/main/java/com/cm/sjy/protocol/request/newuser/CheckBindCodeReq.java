/*
 * Holds a vType, an oValue and an oCode, set together by the only constructor. A codeToken and a
 * version start null and are added afterwards through setters.
 */
package com.cm.sjy.protocol.request.newuser;

public class CheckBindCodeReq {

    /**
     * 1：手机号
     * 2：邮箱
     */
    private int vType;
    private String oValue;
    private String oCode;
    /**
     * This field is not covered by the constructor, so it stays null until setCodeToken runs.
     */
    private String codeToken;
    private String version;

    public CheckBindCodeReq(int vType, String oValue, String oCode) {
        this.vType = vType;
        this.oValue = oValue;
        this.oCode = oCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCodeToken() {
        return codeToken;
    }

    public void setCodeToken(String codeToken) {
        this.codeToken = codeToken;
    }

    public int getVType() {
        return vType;
    }

    public void setVType(int vType) {
        this.vType = vType;
    }

    public String getOValue() {
        return oValue;
    }

    public void setOValue(String oValue) {
        this.oValue = oValue;
    }

    public String getOCode() {
        return oCode;
    }

    public void setOCode(String oCode) {
        this.oCode = oCode;
    }
}
