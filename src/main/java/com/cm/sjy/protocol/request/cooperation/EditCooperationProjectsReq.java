/*
 * Holds a device id and a cooperation id. The two-argument constructor sets both, while the empty
 * one leaves them null and 0 until the setters run.
 */
package com.cm.sjy.protocol.request.cooperation;

public class EditCooperationProjectsReq {

    public EditCooperationProjectsReq () {}

    public EditCooperationProjectsReq (String deviceId, int cooperationId) {
        this.deviceId = deviceId;
        this.cooperationId = cooperationId;
    }
    private String deviceId;
    private int cooperationId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getCooperationId() {
        return cooperationId;
    }

    public void setCooperationId(int cooperationId) {
        this.cooperationId = cooperationId;
    }
}
