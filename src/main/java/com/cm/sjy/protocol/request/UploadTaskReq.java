/*
 * Describes one upload task: destination, file identity and options, plus chunk range and data
 * fields for the transfer.
 */
package com.cm.sjy.protocol.request;

import java.io.File;
import java.io.InputStream;

public class UploadTaskReq {
    public String taskId;
    /**
     * The timestamp is taken when the object is created, not when it is sent.
     */
    public long TimeStamp = System.currentTimeMillis();
    public String diskSerial;
    public String fileName;
    public long fileSize;
    /**
     * A boxed Integer, so dirId is null until it is set.
     */
    public Integer dirId;
    public File file;
    public String fileMd5;
    public int groupId = 0;
    public int uploadType = 0;
    public boolean isExternal = false;
    public boolean isCollect;
    public long dateTaken;
    public String externalPath;
    public int coverFile;
    public String fileDir;
    public boolean isSafeBox = false;


    public long fileStart;
    public long start;
    public long end;
    public InputStream in;
    public long chunks_start;
    public long chunks_end;
    public byte[] chunks;
    public String clientName;
}
