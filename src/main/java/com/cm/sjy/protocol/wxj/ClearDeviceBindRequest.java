/*
 * Pairs an account id with the device to unbind; both are fixed in the constructor, and only the
 * device id can be read back.
 */
package com.cm.sjy.protocol.wxj;

/**
 * 从列表移除(解绑)设备
 */
public class ClearDeviceBindRequest {
    private String accessId;
    private String deviceId;

    public ClearDeviceBindRequest(String accessId, String deviceId) {
        this.accessId = accessId;
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
