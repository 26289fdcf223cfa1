package com.cm.sjy.protocol.request.v3;

/**
 * 当面绑定: the user (addUser, name, avatar, account) to add to the device found on the spot,
 * with that device's serial, uuid and protocol ("1" or more: https) and the user already on it
 * (curUser).
 */
public class FaceToFaceBindReq {
    private String addUser;
    private String uuid;
    private String protocol;
    private String curUser;
    private String avatar;
    private String userName;
    private String deviceSn;
    private String account;

    public void setAddUser(String addUser) {
        this.addUser = addUser;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setCurUser(String curUser) {
        this.curUser = curUser;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
