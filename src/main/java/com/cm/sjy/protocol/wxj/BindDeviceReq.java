/*
 * Request holding one device serial number, set by its constructor and kept in a public field.
 */
package com.cm.sjy.protocol.wxj;

/**
 * 绑定盘到外网账号
 */

public class BindDeviceReq {
    public BindDeviceReq(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String deviceSn;//设备编号
}
