/*
 * Public fields of a backup upload request: the file's hash, size and extension, plus backup
 * metadata.
 */
package com.cm.sjy.p2p.peer;

public class BakUploadReq {

    public String accessId;
    public String fileMd5;
    public long fileSize;
    public String fileExtension;

    //备份数据
    public String diskSerial;
    public int isBakData;
    public String TimeStamp;
    public String clientName;
    public int bakdata_num;

}
