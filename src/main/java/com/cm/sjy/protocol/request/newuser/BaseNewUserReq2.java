/*
 * Holds a type string, an int vType and a value string, all set through setters. TYPE_PHONE and
 * TYPE_EMIAL are the int codes for vType.
 */
package com.cm.sjy.protocol.request.newuser;

public class BaseNewUserReq2 {

    public static final int TYPE_PHONE = 1;
    public static final int TYPE_EMIAL = 2;

    /**
     * This string is separate from vType; the two are set independently and nothing keeps them
     * consistent.
     */
    private String type;
    /**
     * 1：手机号
     * 2：邮箱
     */
    private int vType;

    private String value;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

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
}
