/*
 * Holds a receive-init ReturnReq; data stays null until a caller sets it.
 */
package cc.cume.usb.event;

import cc.cume.usb.data.ReturnReq;

public class RecvInitEvent {
    public ReturnReq data;

    @Override
    public String toString() {
        return "RecvInitEvent{" +
                "data=" + data +
                '}';
    }
}
