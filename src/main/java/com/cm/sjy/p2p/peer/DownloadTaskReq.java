/*
 * Holds the fields of a file download request, with plain getters and setters: file id, the byte
 * offset to start from, small, owner, share id, path, category and group.
 */
package com.cm.sjy.p2p.peer;

public class DownloadTaskReq {
    private int fileId;
    private long fileStart;
    private int small;

    /**
     * Category defaults to 0 and group to -1. Both have setters but no getters here.
     */
    private int fileCatetory = 0;
    private int groupId = -1;

    private String ower;
    private String shareId;
    public String getOwer() {
        return ower;
    }

    public void setOwer(String ower) {
        this.ower = ower;
    }

    public int getSmall() {
        return small;
    }

    public void setSmall(int small) {
        this.small = small;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public long getFileStart() {
        return fileStart;
    }

    public void setFileStart(long fileStart) {
        this.fileStart = fileStart;
    }

    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileCatetory(int fileCatetory) {
        this.fileCatetory = fileCatetory;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    /**
     * The text shows only fileId, fileStart and small. Path, owner, share id, category and group
     * are left out.
     */
    @Override
    public String toString() {
        return "DownloadTaskReq{" +
                "fileId=" + fileId +
                ", fileStart=" + fileStart +
                ", small=" + small +
                '}';
    }
}
