/*
 * Serializable device information with public fields for versions, serial number, owner, file
 * count and capacity strings. The capacity strings start with preset text, so they are not null
 * unless they are overwritten. The getters for atoCode and deviceSn fill in defaults when read.
 */
package com.cm.sjy.protocol.wxj;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 获取设备信息协议
 */
public class GetDeviceInfoResponse implements Serializable {

    private static final long serialVersionUID = -6263920090494291423L;

    public int atoCode;
    public String appVersion;

    public int appCode;
    public String deviceSn;


    public String ownerName;
    public String ownerImg;
    public boolean hasOperateCode;
    public int fileNum;
    public String capacity = "";
    public String userdCapacity = "0M";
    public String freeCapacity = "0M";
    public String percent = "0%";

    public String getCapacity() {
        return capacity;
    }

    public String getFreeCapacity() {
        return freeCapacity;
    }

    public String getPercent() {
        return percent;
    }

    public String getUserdCapacity() {
        return userdCapacity;
    }

    public int getAtoCode() {
        // Replaces an unset 0 with 100000 and writes it back to the field, so the first read
        // changes the object.
        if (atoCode == 0) {
            atoCode = 100000;
        }
        return atoCode;
    }

    public String getDeviceSn() {
        // Turns null or empty into an empty string in the field itself, using Android's TextUtils,
        // so this getter does not return null.
        if (TextUtils.isEmpty(deviceSn)) {
            deviceSn = "";
        }
        return deviceSn;
    }
}
