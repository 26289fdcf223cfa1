/*
 * Carries a request to copy named files from a Samba share into a directory given by id, tied to a
 * disk serial string. It can be built in one call with the full constructor, or empty and then
 * filled through the setters.
 */
package com.cm.sjy.protocol.request.samba;

import java.util.List;

public class CopyFromSambReq {

    private int saveDirId;
    private String diskSerial;
    /**
     * The list reference given to the setter or constructor is stored as is, so later changes to
     * that list show up here.
     */
    private List<String> fileNames;

    public int getSaveDirId() {
        return saveDirId;
    }

    public void setSaveDirId(int saveDirId) {
        this.saveDirId = saveDirId;
    }

    public String getDiskSerial() {
        return diskSerial;
    }

    public void setDiskSerial(String diskSerial) {
        this.diskSerial = diskSerial;
    }

    public List<String> getFileNames() {
        return fileNames;
    }

    public void setFileNames(List<String> fileNames) {
        this.fileNames = fileNames;
    }

    public CopyFromSambReq(int saveDirId, String diskSerial, List<String> fileNames) {
        this.saveDirId = saveDirId;
        this.diskSerial = diskSerial;
        this.fileNames = fileNames;
    }

    public CopyFromSambReq() {
    }
}
