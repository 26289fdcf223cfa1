/*
 * Renames a directory by id through newName; the constructor leaves newFileName unset.
 */
package com.cm.sjy.protocol.request;

public class ModifyDirReq {
    public String newName;
    public boolean isSafetyBox;
    public int fileId;
    public String newFileName;
    public int groupId = -1;

    public ModifyDirReq(String newName, int fileId, boolean isSafetyBox) {
        this.fileId = fileId;
        this.newName = newName;
        this.isSafetyBox = isSafetyBox;
    }

    /**
     * True only for a positive groupId.
     */
    public boolean isGroupFileAction() {
        return groupId > 0;
    }

}
