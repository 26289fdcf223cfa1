/*
 * Holds a device id, a wallet string, a Profile and a cooperation id. The constructors fill
 * different subsets, and any field a constructor skips stays null or 0 until its setter runs.
 * toString prints all four fields in one line, using Profile's own toString for the profile.
 */
package com.cm.sjy.protocol.request.cooperation;

public class BaseCooperationProjectsReq {

    private String deviceId;

    private String walletAdd;

    private Profile profile;

    private int cooperationId;

    public BaseCooperationProjectsReq(String deviceId) {
        this.deviceId = deviceId;
    }
    /**
     * Sets only cooperationId, so deviceId, walletAdd and profile stay null.
     */
    public BaseCooperationProjectsReq(int cooperationId) {
        this.cooperationId = cooperationId;
    }

    public BaseCooperationProjectsReq(String deviceId, int cooperationId) {
        this.deviceId = deviceId;
        this.cooperationId = cooperationId;
    }

    public BaseCooperationProjectsReq() {
    }

    /**
     * Sets all four fields at once, and the Profile reference is stored as given.
     */
    public BaseCooperationProjectsReq(String deviceId, String walletAdd, Profile profile, int cooperationId) {
        this.deviceId = deviceId;
        this.walletAdd = walletAdd;
        this.profile = profile;
        this.cooperationId = cooperationId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getWalletAdd() {
        return walletAdd;
    }

    public void setWalletAdd(String walletAdd) {
        this.walletAdd = walletAdd;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public int getCooperationId() {
        return cooperationId;
    }

    public void setCooperationId(int cooperationId) {
        this.cooperationId = cooperationId;
    }

    @Override
    public String toString() {
        // String concatenation turns null fields into the text null. For example, new
        // BaseCooperationProjectsReq(5) prints deviceId='null', walletAdd='null', profile=null,
        // cooperationId=5.
        return "BaseCooperationProjectsReq{" +
                "deviceId='" + deviceId + '\'' +
                ", walletAdd='" + walletAdd + '\'' +
                ", profile=" + profile +
                ", cooperationId=" + cooperationId +
                '}';
    }
}
