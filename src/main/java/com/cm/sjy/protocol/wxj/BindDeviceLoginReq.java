/*
 * Login request for device binding. It carries the login mode, a value whose meaning depends on
 * that mode, the device's name, key and token, an OS code and an auth code, each with a getter and
 * setter and no validation.
 */
package com.cm.sjy.protocol.wxj;

public class BindDeviceLoginReq {
    private int vType;// 0普通用户登录，1扫码绑定用户登录
    private String value;// vType为1时，authCode；其他情况访问云平台key
    private String mobileName;
    private String deviceKey;
    /**
     * Defaults to 2 until setOsType is called, so a caller that never sets it sends that code.
     */
    private int osType = 2;//0：android1：ios2：windows98：picopie
    /**
     * Held apart from value, so a vType 1 request may carry an auth code in value, here, or in
     * both; nothing here keeps the two in step.
     */
    private String authCode;
    private String deviceToken;

    public int getvType() {
        return vType;
    }

    public void setvType(int vType) {
        this.vType = vType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMobileName() {
        return mobileName;
    }

    public void setMobileName(String mobileName) {
        this.mobileName = mobileName;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public int getOsType() {
        return osType;
    }

    public void setOsType(int osType) {
        this.osType = osType;
    }


    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
