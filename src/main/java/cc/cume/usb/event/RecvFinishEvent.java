/*
 * Holds a receive-finished ReturnReq; data stays null until a caller sets it.
 */
package cc.cume.usb.event;

import cc.cume.usb.data.ReturnReq;

public class RecvFinishEvent {
    public ReturnReq data;

    @Override
    public String toString() {
        return "RecvFinishEvent{" +
                "data=" + data +
                '}';
    }
}
