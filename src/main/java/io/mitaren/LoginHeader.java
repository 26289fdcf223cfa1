/*
 * Login header fields turned into a JSON string by toString with Gson. Mitaren.create fills ID,
 * AppId and Cookie and passes the header to SecretUtils.getCodeLoginReq; Signature and TimeStamp
 * have setters but are not set there.
 */
package io.mitaren;

import com.google.gson.JsonObject;

public class LoginHeader {
    private String Signature;//用户登录签名
    private String AppId;//APP标识
    private String ID;//玩家ID
    /**
     * Has no accessor; toString writes Service as an empty string whatever this field holds.
     */
    private String Service;//服务列表，默认空
    private String Cookie;//玩家授权码
    private long TimeStamp;//时间戳

    public String getSignature() {
        return Signature;
    }

    public void setSignature(String signature) {
        Signature = signature;
    }

    public String getAppId() {
        return AppId;
    }

    public void setAppId(String appId) {
        AppId = appId;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getCookie() {
        return Cookie;
    }

    public void setCookie(String cookie) {
        Cookie = cookie;
    }

    public long getTimeStamp() {
        return TimeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        TimeStamp = timeStamp;
    }

    @Override
    public String toString() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(KeyName.AppId, getAppId());
        jsonObject.addProperty(KeyName.ID, getID());
        jsonObject.addProperty(KeyName.Service, "");
        jsonObject.addProperty("Cookie", getCookie());
        jsonObject.addProperty("Signature", getSignature());
        // TimeStamp is written as a number, 0 unless setTimeStamp was called.
        jsonObject.addProperty(KeyName.TimeStamp, getTimeStamp());
        return jsonObject.toString();
    }

    public interface KeyName {
        String AppId = "AppId";
        String ID = "ID";
        String Service = "Service";
        String TimeStamp = "TimeStamp";
    }
}
