package cc.cume.usb.device.utils;

import cc.cume.usb.data.ReturnReq;
import cc.cume.usb.data.UsbInfo;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Encodes a UsbInfo into one frame of the accessory link and decodes a received frame.
 * <p>
 * Frame layout (big-endian):
 * <pre>
 * int    headLength
 * byte[] head      UTF-8 JSON {"cmdName":..., "startPos":..., "data":{...}}
 * int    bodyLength
 * byte[] body      the file bytes of a sendFile message (bodyLength 0 otherwise)
 * </pre>
 * A sendFile head is well under 200 bytes, so a 16184-byte slice fits one 16384-byte USB transfer.
 */
public class UsbUtils {

    private static final Gson GSON = new Gson();

    private UsbUtils() {
    }

    public static byte[] object2Bytes(UsbInfo usbInfo) {
        JsonObject head = new JsonObject();
        head.addProperty("cmdName", usbInfo.cmdName);
        head.addProperty("startPos", usbInfo.startPos);
        if (usbInfo.data != null) {
            head.add("data", GSON.toJsonTree(usbInfo.data));
        }
        byte[] headBytes = head.toString().getBytes(StandardCharsets.UTF_8);
        int bodyLength = usbInfo.b == null ? 0 : usbInfo.b.length;
        ByteBuffer buffer = ByteBuffer.allocate(4 + headBytes.length + 4 + bodyLength);
        buffer.putInt(headBytes.length);
        buffer.put(headBytes);
        buffer.putInt(bodyLength);
        if (bodyLength > 0) {
            buffer.put(usbInfo.b);
        }
        return buffer.array();
    }

    /**
     * Reads one frame; the data object of the head is read as the device's ReturnReq. Returns null
     * for a frame that is short or does not parse.
     */
    public static UsbInfo getReturnReq(byte[] bytes) {
        if (bytes == null || bytes.length < 8) {
            LogUtils.e("getReturnReq: frame too short");
            return null;
        }
        try {
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            int headLength = buffer.getInt();
            if (headLength < 0 || headLength > buffer.remaining() - 4) {
                LogUtils.e("getReturnReq: bad head length " + headLength);
                return null;
            }
            byte[] headBytes = new byte[headLength];
            buffer.get(headBytes);
            int bodyLength = buffer.getInt();
            if (bodyLength < 0 || bodyLength > buffer.remaining()) {
                LogUtils.e("getReturnReq: bad body length " + bodyLength);
                return null;
            }

            JsonObject head = new JsonParser().parse(new String(headBytes, StandardCharsets.UTF_8)).getAsJsonObject();
            UsbInfo usbInfo = new UsbInfo();
            JsonElement cmdName = head.get("cmdName");
            usbInfo.cmdName = cmdName == null || cmdName.isJsonNull() ? null : cmdName.getAsString();
            JsonElement startPos = head.get("startPos");
            usbInfo.startPos = startPos == null || startPos.isJsonNull() ? 0 : startPos.getAsLong();
            JsonElement data = head.get("data");
            if (data != null && data.isJsonObject()) {
                usbInfo.data = GSON.fromJson(data, ReturnReq.class);
            }
            if ("sendFile".equals(usbInfo.cmdName)) {
                usbInfo.b = new byte[bodyLength];
                buffer.get(usbInfo.b);
            }
            return usbInfo;
        } catch (Exception e) {
            LogUtils.e("getReturnReq: " + e);
            return null;
        }
    }
}
