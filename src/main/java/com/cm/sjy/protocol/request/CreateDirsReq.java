/*
 * Creates several directories at once, either under a parent id on a given disk or at an external
 * path.
 */
package com.cm.sjy.protocol.request;

import java.util.List;

public class CreateDirsReq {

    public List<String> folderNames;
    public int parentId;
    public int groupId = -1;
    public String diskSerial;
    public String externalPath;
    public boolean isSafeBox = false;

    public CreateDirsReq(List<String> folderNames, int parentId, String diskSerial, boolean isSafeBox) {
        this.folderNames = folderNames;
        this.parentId = parentId;
        this.diskSerial = diskSerial;
        this.isSafeBox = isSafeBox;
    }

    /**
     * Leaves parentId at 0, diskSerial null and isSafeBox false, so only the external path places
     * the folders.
     */
    public CreateDirsReq(List<String> folderNames, String externalPath) {
        this.folderNames = folderNames;
        this.externalPath = externalPath;
    }

    /**
     * True only for groupId above 0; the default -1 means no group.
     */
    public boolean isGroupFileAction() {
        return groupId > 0;
    }
}
