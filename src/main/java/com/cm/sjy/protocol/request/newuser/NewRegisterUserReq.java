/*
 * Registration request with setters only and no getters, so nothing in this class reads the values
 * back. A caller sets phone or email with its vCode, the password and nickname. It then adds the
 * app version, device name and key, an optional referral code and the unionid.
 */
package com.cm.sjy.protocol.request.newuser;

/**
 * 注册请求 (by phone or e-mail with the code sent to it)
 */
public class NewRegisterUserReq {
    private String phone;
    private String email;
    private String password;
    private String vCode;
    private String nickName;
    private String appVersion;
    private String deviceName;
    private String deviceKey;
    private String referral_code;
    private String unionid;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setVCode(String vCode) {
        this.vCode = vCode;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setReferral_code(String referral_code) {
        this.referral_code = referral_code;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}
