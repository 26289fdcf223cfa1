/*
 * Builds the body of a login request; callers fill the fields for the chosen login style through
 * setters after construction. Both constructors set the app version and a device label twice, once
 * in snake_case fields and once in camelCase fields. The values come either from the AppUtils and
 * DeviceUtils helpers or from the caller.
 */
package com.cm.sjy.protocol.wxj;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.StringUtils;

public class LoginReq {

    public static final int WX_LOGIN_TYPE = 0;
    public static final int PHONE_EMAIL_LOGIN_TYPE = 1;
    public static final int PHONE_CODE_LOGIN_TYPE = 2 ;


    public int osType = 2; // 终端类型 （1：Web 2：Mobile）
    public String appType= "app";
    public String type="android"; // 设备标识
    public String deviceToken; // 设备新令牌
    public String app_version;
    public String mobile_name;
    /**
     * 推送token
     */
    public String token;

    public String appVersion;
    public String mobileName;

    /**
     * 名字
     */
    public String nickName;

    /**
     * 头像
     */
    public String headImg;


    /**
     * 手机号 或者邮箱
     */
    public String mobile;

    public String phoneNum;

    public String operator;

    /**
     * 授权码
     */
    public String authCode;

    /**
     * 验证码
     */
    public String vCode;

    /**
     * 渠道号
     */
    public String appChannel;
    
    
    public String email;
    
    public String password;
    
    public String phone;
    
    public String unionid;
    
    public String code;
    
    public String deviceKey;
    
    public int vType;

    /**
     * Always fills appVersion and mobileName, but fills app_version and mobile_name only when
     * deviceToken is non-empty, so a null or empty token leaves the snake_case pair null. The
     * label joins the model and the SDK level: a model string M on SDK 30 gives "M-sdk:30".
     */
    public LoginReq(String deviceToken) {
        this.deviceToken = deviceToken;
        if(!StringUtils.isEmpty(this.deviceToken)) {
            this.app_version = AppUtils.getAppVersionName();
            this.mobile_name = DeviceUtils.getModel()+"-sdk:"+DeviceUtils.getSDKVersionCode();
        }
        this.appVersion = AppUtils.getAppVersionName();
        this.mobileName = DeviceUtils.getModel()+"-sdk:"+DeviceUtils.getSDKVersionCode();
    }
    
    /**
     * Takes the version and device label from the caller and copies each into both field pairs, so
     * here the two pairs match even when deviceToken is empty.
     */
    public LoginReq(String headImg,String nickName,String deviceToken,String appVersion,String mobileName) {
        this.headImg = headImg;
        this.nickName = nickName;
        this.deviceToken = deviceToken;
        this.appVersion = appVersion;
        this.mobileName = mobileName;
        this.app_version = appVersion;
        this.mobile_name = mobileName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setvCode(String vCode) {
        this.vCode = vCode;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    /**
     * Assigns vType, which otherwise stays 0.
     */
    public void setVType(int vType) {
        this.vType = vType;
    }
}
