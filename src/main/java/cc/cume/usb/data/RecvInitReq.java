package cc.cume.usb.data;

/**
 * Request data of "pullInit": asks the device to offer the file with this id for download to the
 * phone.
 */
public class RecvInitReq {

    public int fildId;

    @Override
    public String toString() {
        return "RecvInitReq{" +
                "fildId=" + fildId +
                '}';
    }
}
