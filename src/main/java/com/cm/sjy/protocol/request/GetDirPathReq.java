/*
 * Paged directory listing for a file id, optionally on a given disk serial.
 */
package com.cm.sjy.protocol.request;

public class GetDirPathReq extends BaseReq {
    public int fileId;

    /**
     * samba starts true and isSafeBox false; groupId stays -1 and condition and offset stay 0
     * unless reassigned.
     */
    public boolean samba = true;

    public boolean isSafeBox = false;

    public int condition = 0;

    public int offset = 0;

    public int groupId = -1;

    public String diskSerial;

    public GetDirPathReq(int pageNo, int fileId) {
        super(pageNo);
        this.fileId = fileId;

    }

    public GetDirPathReq(int pageNo, int fileId, String rootSerial) {
        super(pageNo);
        this.fileId = fileId;
        this.diskSerial = rootSerial;

    }


}
