package com.cm.sjy.bean.bt;

import java.io.Serializable;

/**
 * BT任务里的一个文件: status is the task state of the file (as in BtTaskBean), progress in
 * percent.
 */
public class BtTaskDetailBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String fileName;
    private long fileSize;
    private long recvSize;
    private int progress;
    private int status;
    private String mime_type;

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getRecvSize() {
        return recvSize;
    }

    public int getProgress() {
        return progress;
    }

    public int getStatus() {
        return status;
    }

    public String getMime_type() {
        return mime_type;
    }
}
