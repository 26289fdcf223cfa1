/*
 * Holds a vType, a value and a vCode alongside an oValue and oCode pair. All five are filled
 * through setters, since only the implicit empty constructor exists, so each starts null or 0.
 */
package com.cm.sjy.protocol.request.newuser;

public class BindInfoReq {

    /**
     * 1：手机号
     * 2：邮箱
     * vType 为2时value为邮箱地址,为1时value为手机号
     */
    private int vType;
    private String value;
    /**
     * Accessor casing differs: this field uses getVCode and setVCode, while the o fields use
     * getoValue and getoCode.
     */
    private String vCode;
    private String oValue;
    private String oCode;

    public int getVType() {
        return vType;
    }

    public void setVType(int vType) {
        this.vType = vType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getVCode() {
        return vCode;
    }

    public void setVCode(String vCode) {
        this.vCode = vCode;
    }

    public String getoValue() {
        return oValue;
    }

    public void setoValue(String oValue) {
        this.oValue = oValue;
    }

    public String getoCode() {
        return oCode;
    }

    public void setoCode(String oCode) {
        this.oCode = oCode;
    }
}
