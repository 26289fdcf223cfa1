/*
 * Holds a send-finished ReturnReq; toString prints null while data is unset.
 */
package cc.cume.usb.event;

import cc.cume.usb.data.ReturnReq;

public class SendFinishEvent {
    public ReturnReq data;

    @Override
    public String toString() {
        return "SendFinishEvent{" +
                "data=" + data +
                '}';
    }
}
