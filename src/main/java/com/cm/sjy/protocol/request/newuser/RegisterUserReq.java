/*
 * Holds registration strings such as phone number, password, nickname and codes. The empty
 * constructor sets nothing, the four-argument one includes nickName, and the three-argument one
 * leaves nickName null. unionid, referral_code, captcha and vCode are only set through setters.
 */
package com.cm.sjy.protocol.request.newuser;

public class RegisterUserReq {

    /**
     * These fields have no access modifier, so other classes in this package can read and write
     * them directly without the accessors.
     */
    String phoneNum;
    String password;
    String nickName;
    String rdCode;
    String unionid;
    String referral_code;
    String captcha;
    String vCode;

    public RegisterUserReq() {
    }

    public RegisterUserReq(String phoneNum, String password, String nickName, String rdCode) {
        this.phoneNum = phoneNum;
        this.password = password;
        this.nickName = nickName;
        this.rdCode = rdCode;
    }

    public RegisterUserReq(String phoneNum, String password, String rdCode) {
        this.phoneNum = phoneNum;
        this.password = password;
        this.rdCode = rdCode;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRdCode() {
        return rdCode;
    }

    public void setRdCode(String rdCode) {
        this.rdCode = rdCode;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getReferral_code() {
        return referral_code;
    }

    public void setReferral_code(String referral_code) {
        this.referral_code = referral_code;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    /**
     * Uses getvCode and setvCode casing, unlike getVCode in the sibling request classes.
     */
    public String getvCode() {
        return vCode;
    }

    public void setvCode(String vCode) {
        this.vCode = vCode;
    }
}
