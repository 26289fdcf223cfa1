/*
 * Holds a send-init ReturnReq; data stays null until a caller sets it.
 */
package cc.cume.usb.event;

import cc.cume.usb.data.ReturnReq;

public class SendInitEvent {

    public ReturnReq data;

    @Override
    public String toString() {
        return "SendInitEvent{" +
                "data=" + data +
                '}';
    }
}
