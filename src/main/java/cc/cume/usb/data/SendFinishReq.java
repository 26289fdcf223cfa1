package cc.cume.usb.data;

/**
 * Request data of "sendFinish": closes the chunk just sent; md5 is the whole file's md5 so the
 * device can check the file once the last chunk is in.
 */
public class SendFinishReq {

    public String md5;

    @Override
    public String toString() {
        return "SendFinishReq{" +
                "md5='" + md5 + '\'' +
                '}';
    }
}
