/*
 * Holds a device id, a wallet string and a Profile, all set through setters. The Profile stays
 * null until setProfile is called, so its shareDisk default of 256 only applies once one is
 * attached.
 */
package com.cm.sjy.protocol.request.cooperation;

public class AddCooperationProjectsReq {

    private String deviceId;

    private String walletAdd;

    private Profile profile;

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

}
