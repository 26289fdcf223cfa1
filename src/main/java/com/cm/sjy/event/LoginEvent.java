/*
 * Carries a login outcome or stage as a LoginMsgType, with an optional message and extra details.
 * Depending on the constructor, the extras are either a union id or an account with its account
 * type and, optionally, a login type. The union id constructor sets no account fields, and the
 * account constructors set no union id. Any field not passed stays null or 0.
 */
package com.cm.sjy.event;

public class LoginEvent {

    public LoginMsgType mType;
    public String mMsg;
    public String unionId;
    //账号
    public String account;
    public int accountType;
    public int loginType;

    public LoginEvent(LoginMsgType type) {
        mType = type;
    }

    public LoginEvent(LoginMsgType type, String msg) {
        this.mType = type;
        this.mMsg = msg;
    }

    public LoginEvent(LoginMsgType type, String msg, String unionId) {
        this.mType = type;
        this.mMsg = msg;
        this.unionId = unionId;
    }

    public LoginEvent(LoginMsgType type, String msg, String account, int accountType) {
        this.mType = type;
        this.mMsg = msg;
        this.account = account;
        this.accountType = accountType;
    }

    public LoginEvent(LoginMsgType type, String msg, String account, int accountType, int loginType) {
        this.mType = type;
        this.mMsg = msg;
        this.account = account;
        this.accountType = accountType;
        this.loginType = loginType;
    }

    /**
     * Prints only the type and the message; unionId, account, accountType and loginType are left
     * out.
     */
    @Override
    public String toString() {
        return "LoginEvent{" +
                "mType=" + mType +
                ", mMsg='" + mMsg + '\'' +
                '}';
    }

    /**
     * States a login flow can report to subscribers, selected by the sender through the
     * constructor's first argument.
     */
    public enum LoginMsgType {
        LOGINING,
        LOGIN_CANCEL,//取消，可能没安装也有可能取消登录
        LOGIN_FAILURE_WECHAT,
        LOGIN_SUCCESS_WECHAT,
        LOGIN_FAILURE_SJY,
        LOGIN_SUCCESS_SJY,//登录流程成功
        LOGIN_NO_BIND_PHONE,//未绑定手机,需要继续走绑定流程
        LOGIN_NO_BIND_PHONE_OLD_USER,//老用户后台没有微信信息
        ERROR_PWD,//密码错误
        ACCOUNT_NO_EXISTS,//账号不存在
        USER_FORBIDDEN,//用户已经被禁用
        DEVICE_NOT_BIND,//网盘未绑定，需要收费的才有该状态
        PHONE_CODE_LOGIN,//手机验证码登录。
        PHONE_PWD_LOGIN,//手机账号密码登录。
    }
}
