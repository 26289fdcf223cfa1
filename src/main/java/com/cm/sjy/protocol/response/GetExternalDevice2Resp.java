/*
 * Holds status flags for external storage, plus free and total space for the SD and U devices.
 * exteralDevice starts true, and both info objects start null.
 */
package com.cm.sjy.protocol.response;

/**
 * 外接存储设备信息返回体
 */
public class GetExternalDevice2Resp {
    public boolean exteralDevice = true;
    public boolean UStatus;
    public boolean SDStatus;
    public boolean TMStatus;
    public SDInfoBean SDInfo;
    public UInfoBean UInfo;
    public int HDMI;

    public static class SDInfoBean {
        public long FreeSpace;
        public long TotalSpace;
    }

    public static class UInfoBean {
        public long FreeSpace;
        public long TotalSpace;
    }
}
