package cc.cume.usb.data;

import java.util.Arrays;

/**
 * One message on the USB accessory link. cmdName names the command; data carries the command's
 * request or reply object (SendInitReq, SendFinishReq, RecvInitReq going out, ReturnReq coming in);
 * b and startPos carry one slice of file content for "sendFile", written at startPos of the file.
 * UsbUtils turns it into one frame and back.
 */
public class UsbInfo {

    public String cmdName;

    public Object data;

    /**
     * File bytes of a "sendFile" message; null for every other command.
     */
    public byte[] b;

    /**
     * Offset in the file where b belongs.
     */
    public long startPos;

    @Override
    public String toString() {
        return "UsbInfo{" +
                "cmdName='" + cmdName + '\'' +
                ", data=" + data +
                ", b=" + (b == null ? "null" : b.length + " bytes") +
                ", startPos=" + startPos +
                '}';
    }
}
