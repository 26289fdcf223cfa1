/*
 * Holds the int codes for the device-adding view states, covering Bluetooth connection, Wi-Fi
 * setup, binding, AP mode and network checks; the codes are not in order, so a new one must not
 * reuse an existing value.
 */
package com.cm.sjy.ui.device.add;

public interface ViewStatus {
    //蓝牙连接状态
    int VIEW_STATE_BLE_CONNECTING=6001;

    int VIEW_STATE_BLE_CONNECT_TIMEOUT=6020;

    //配网外网失败
    int VIEW_STATE_SET_WIFI_FAIL = 6032;
    //配网成功

    int VIEW_STATE_SET_WIFI_SUCCESS = 6035;

    //蓝牙连接成功开始配网中
    int VIEW_STATE_BLE_CONNECT_SUCCESS_SET_WIFI=6014;

    int VIEW_STATE_BLE_BIND_DEVICE_SUCESS=6008;
    int VIEW_STATE_BLE_BIND_DEVICE_FAILED=6010;

    int VIEW_STATE_ADD_DEVICEING=6030;

    //是ap配网
    int VIEW_STATE_IS_AP=6031;
    /**
     * Codes 6026 to 6029 pair the link type, WIFI or NTH, with whether outside network is
     * reachable.
     */
    int VIEW_STATE_BLE_CONNECT_SUCCESS_WIFI_HAS_OUT_NET=6026;
    int VIEW_STATE_BLE_CONNECT_SUCCESS_WIFI_NOT_OUT_NET=6027;
    int VIEW_STATE_BLE_CONNECT_SUCCESS_NTH_HAS_OUT_NET=6028;
    int VIEW_STATE_BLE_CONNECT_SUCCESS_NTH_NOT_OUT_NET=6029;
    int VIEW_STATE_GET_NETWORKING=6033;
    int VIEW_STATE_GET_OUT_NETWORKING=6034;

    //手机连通蓝牙且手机无外网状态
    int VIEW_STATE_BLE_CONNECT_SUCCESS_NO_NETWORK=6025;
}
