/*
 * Generic envelope around a request body. The T data field carries the command-specific payload.
 * The other fields carry identity, timestamp, signature, command name, request type, protocol
 * version and access tokens. All fields are set through setters; v starts at "2.6", dtype at "1"
 * and both connection flags at false. KeyName lists string keys for ten of the fields.
 */
package com.cm.sjy.protocol.wxj;

import java.io.Serializable;

/**
 * T is unbounded, so Java serialization of an instance succeeds only when the object held in data
 * is itself serializable.
 */
public class WXJBaseReqProtocol<T> implements Serializable {


    private static final long serialVersionUID = 2077858588035776208L;
    /**
     * Capitalised, unlike most fields; KeyName.AppId uses the same spelling.
     */
    private String AppId;
    /** 时间戳 */
    private long TimeStamp;
    /** 用户ID */
    private String userId;
    /** 设备ID */
    private String deviceId;
    /** 签名 */
    private String sign;

    /** 账号 */
    private String accessId;

    /** 请求命令字 */
    private String cmdName;
    /** 请求类型 */
    private int reqType;
    // 协议版本号，默认是2.6
    private String v = "2.6";

    private String nearToken; // 访问token

    private String farToken; // 在外部访问的token

    // 是否开启支持  TCP模式
    private boolean isSupportTcp = false;

    // 是否是外网链接 默认不是。
    private boolean isExternalLink = false;

    /** data 的类型 */
    private String dtype = "1";
    /** 参数 */
    private T data;

    public String getAppId() {
        return AppId;
    }

    public void setAppId(String appId) {
        AppId = appId;
    }

    public long getTimeStamp() {
        return TimeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        TimeStamp = timeStamp;
    }

    public String getAccessId() {
        return accessId;
    }

    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    public String getCmdName() {
        return cmdName;
    }

    public void setCmdName(String cmdName) {
        this.cmdName = cmdName;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getReqType() {
        return reqType;
    }

    public void setReqType(int reqType) {
        this.reqType = reqType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public String getNearToken() {
        return nearToken;
    }

    public void setNearToken(String nearToken) {
        this.nearToken = nearToken;
    }

    public String getFarToken() {
        return farToken;
    }

    public void setFarToken(String farToken) {
        this.farToken = farToken;
    }

    public boolean isSupportTcp() {
        return isSupportTcp;
    }

    public void setSupportTcp(boolean supportTcp) {
        isSupportTcp = supportTcp;
    }

    public boolean isExternalLink() {
        return isExternalLink;
    }

    public void setExternalLink(boolean externalLink) {
        isExternalLink = externalLink;
    }

    /**
     * Each key equals its field's name character for character, case included; nearToken,
     * farToken, dtype and the two flags have no entry.
     */
    public interface KeyName {
        String AppId = "AppId";
        String TimeStamp = "TimeStamp";
        String userId = "userId";
        String deviceId = "deviceId";
        String sign = "sign";
        String accessId = "accessId";
        String cmdName = "cmdName";
        String reqType = "reqType";
        String v = "v";
        String data = "data";
    }

}
