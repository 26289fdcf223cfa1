package cc.cume.usb.data;

/**
 * Request data of "sendInit": announces one chunk of a phone file that is about to be sent to the
 * device with sendFile packets. allLength is the whole file, length and startPos the chunk, num
 * the chunk number.
 */
public class SendInitReq {

    public long allLength;

    public String name;

    public String md5;

    public boolean coverFile;

    public long dateTaken;

    public String diskSerial;

    public int dirId;

    public String accessId;

    public long length;

    public int num;

    public long startPos;

    @Override
    public String toString() {
        return "SendInitReq{" +
                "allLength=" + allLength +
                ", name='" + name + '\'' +
                ", md5='" + md5 + '\'' +
                ", coverFile=" + coverFile +
                ", dateTaken=" + dateTaken +
                ", diskSerial='" + diskSerial + '\'' +
                ", dirId=" + dirId +
                ", accessId='" + accessId + '\'' +
                ", length=" + length +
                ", num=" + num +
                ", startPos=" + startPos +
                '}';
    }
}
