/*
 * Mutable holder for a task's source and save target: resource and path strings, a disk serial,
 * file and directory ids, and an external flag. Every field has a plain getter and setter with no
 * validation, so unset ints read 0 and unset strings read null.
 */
package com.cm.sjy.protocol.request.bt;

public class BtTaskReq {

    private String resource;
    private String diskSerial;
    private int fileId;
    private String externalPath;
    /**
     * The accessors for this flag are isExternal and setExternal, without the is prefix in the
     * setter name.
     */
    private boolean isExternal;

    private int saveDirId;

    public int getSaveDirId() {
        return saveDirId;
    }

    public void setSaveDirId(int saveDirId) {
        this.saveDirId = saveDirId;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getDiskSerial() {
        return diskSerial;
    }

    public void setDiskSerial(String diskSerial) {
        this.diskSerial = diskSerial;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public String getExternalPath() {
        return externalPath;
    }

    public void setExternalPath(String externalPath) {
        this.externalPath = externalPath;
    }

    public boolean isExternal() {
        return isExternal;
    }

    public void setExternal(boolean external) {
        isExternal = external;
    }
}
