/*
 * Reports the result of an authorization step as one of the two WxAuthMsgType values. It can also
 * carry an error message, a code and hasCode. The constructors set different subsets of these, so
 * code stays null and hasCode stays 0 when they are not passed.
 */
package com.cm.sjy.event;

public class WxAuthEvent {

    public WxAuthMsgType msgType;
    public String msg;//错误信息
    public String code;
    public int hasCode;

    public WxAuthEvent(WxAuthMsgType msgType, String msg) {
        this.msgType = msgType;
        this.msg = msg;
    }

    public WxAuthEvent(WxAuthMsgType msgType, String msg, int hasCode) {
        this.msgType = msgType;
        this.msg = msg;
        this.hasCode = hasCode;
    }

    public WxAuthEvent(WxAuthMsgType msgType) {
        this.msgType = msgType;
    }

    public WxAuthEvent(WxAuthMsgType msgType, String msg, String code) {
        this.msgType = msgType;
        this.msg = msg;
        this.code = code;
    }

    public WxAuthEvent(WxAuthMsgType msgType, String msg, String code, int hasCode) {
        this.msgType = msgType;
        this.msg = msg;
        this.code = code;
        this.hasCode = hasCode;
    }

    /**
     * Only two outcomes exist, failure and success.
     */
    public enum WxAuthMsgType {
        LOGIN_FAILURE_WECHAT,
        LOGIN_SUCCESS_WECHAT
    }
}
