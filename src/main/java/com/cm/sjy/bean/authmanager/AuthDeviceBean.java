/*
 * Holds a device name and serial number with getters only, so its fields are filled by reflection,
 * as in JSON parsing.
 */
package com.cm.sjy.bean.authmanager;

import java.io.Serializable;

/**
 * 授权设备 (name and serial number)
 */
public class AuthDeviceBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String deviceName;
    private String serialNumber;

    public String getDeviceName() {
        return deviceName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
