/*
 * Models a signed request envelope: routing and identity fields, protocol metadata, a generic
 * payload and a signature, with JSON conversion through the shared Gson setup. SecretUtils reads
 * these fields under the names in KeyName to build the signature string, and it swaps the payload
 * for its Base64 text before signing. The defaults let a freshly built request be signed without
 * setting every field.
 */
package io.mitaren.model;

import io.mitaren.util.JsonUtils;

public class SecretReq<T> {
    /**
     * Identity fields default to empty strings so that, if left unset, they add nothing to the
     * concatenated signature string.
     */
    private String userId = "";
    private String deviceId = "";
    /**
     * 业务命令码
     */
    private String cmdName;
    /**
     * 请求类型
     */
    private int reqType;
    private String accessId = "";
    /**
     * The capitalised names are the JSON keys Gson writes and reads, since no naming policy is
     * set, and they match KeyName.AppId and KeyName.TimeStamp.
     */
    private String AppId;
    private long TimeStamp;
    private String sign;
    private String dtype = "1";           //默认为 1
    private String v = "2.6";              //协议版本
    private String language = "zh";          //语言，默认 zh
    /**
     * Holds the caller's payload before encoding; after SecretUtils.getEncodeReq it holds the
     * Base64 string of that payload's JSON.
     */
    private T data;
    /**
     * Not included in the signed field set, so changing it does not alter the signature.
     */
    private boolean isSupportTcp = false;

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public String getDtype() {
        return dtype;
    }

    public void setDtype(String dtype) {
        this.dtype = dtype;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getReqType() {
        return reqType;
    }

    public void setReqType(int reqType) {
        this.reqType = reqType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getCmdName() {
        return cmdName;
    }

    public void setCmdName(String cmdName) {
        this.cmdName = cmdName;
    }

    public String getAccessId() {
        return accessId;
    }

    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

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

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean getIsSupportTcp() {
        return isSupportTcp;
    }

    public void setIsSupportTcp(boolean isSupportTcp) {
        this.isSupportTcp = isSupportTcp;
    }


    @Override
    public String toString() {
        // Serialises the whole object with JsonUtils, so logging a request prints its JSON form,
        // including data and sign.
        return JsonUtils.toJson(this);
    }

    /**
     * Uses the raw class, so the type of data is unknown to Gson and a JSON object there comes
     * back in Gson's untyped form, such as a map; a string payload stays a String.
     */
    public static SecretReq toSecretReq(String json) {
        return JsonUtils.formatGson().create().fromJson(json, SecretReq.class);
    }

    /**
     * Field-name constants used as map keys when building the signature string; they must stay
     * identical to the field names so the keys match the serialised JSON.
     */
    public interface KeyName {
        String userId = "userId";
        String deviceId = "deviceId";
        String cmdName = "cmdName";
        String reqType = "reqType";
        String accessId = "accessId";
        String AppId = "AppId";
        String TimeStamp = "TimeStamp";
        String sign = "sign";
        String dtype = "dtype";
        String v = "v";
        String language = "language";
        String data = "data";
        String isSupportTcp = "isSupportTcp";
    }
}
