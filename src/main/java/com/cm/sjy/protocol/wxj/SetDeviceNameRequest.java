/*
 * Carries only the new name, fixed at construction.
 */
package com.cm.sjy.protocol.wxj;

/**
 * 修改设备名称
 */
public class SetDeviceNameRequest {
    private String deviceName;

    public SetDeviceNameRequest(String deviceName) {
        this.deviceName = deviceName;
    }
}
