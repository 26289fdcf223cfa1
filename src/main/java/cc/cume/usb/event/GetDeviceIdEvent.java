/*
 * Carries the ReturnReq tied to a device id; no constructor sets data, so it stays null until
 * assigned.
 */
package cc.cume.usb.event;

import cc.cume.usb.data.ReturnReq;

/**
 * 类的介绍：
 * 获取到设备id的事件
 */
public class GetDeviceIdEvent {

    public ReturnReq data;

    @Override
    public String toString() {
        return "GetDeviceIdEvent{" +
                "data=" + data +
                '}';
    }
}
