package cc.cume.usb.data;

/**
 * Reply that the device sends for every command (and the reply the phone sends back for
 * pullFinish). code 1 is success; info carries the reason otherwise. The other fields are filled
 * by the command that uses them: fileId, name, length and md5 for a file offered by pullInit,
 * tag to match a pullFinish reply to its slice, deviceId for sendDeviceId.
 */
public class ReturnReq {

    public int code;

    public String info;

    public int fileId;

    public String name;

    public long length;

    public String md5;

    public String tag;

    public String deviceId;

    @Override
    public String toString() {
        return "ReturnReq{" +
                "code=" + code +
                ", info='" + info + '\'' +
                ", fileId=" + fileId +
                ", name='" + name + '\'' +
                ", length=" + length +
                ", md5='" + md5 + '\'' +
                ", tag='" + tag + '\'' +
                ", deviceId='" + deviceId + '\'' +
                '}';
    }
}
