/*
 * Holds a receive-start ReturnReq in data, which stays null until a caller sets it.
 */
package cc.cume.usb.event;

import cc.cume.usb.data.ReturnReq;

public class RecvStartEvent {
    //需要接收的文件大小
    public ReturnReq data;

    @Override
    public String toString() {
        return "RecvInitEvent{" +
                "data=" + data +
                '}';
    }
}
