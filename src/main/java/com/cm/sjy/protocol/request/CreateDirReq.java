/*
 * Request to create one named directory under a parent id.
 */
package com.cm.sjy.protocol.request;

public class CreateDirReq {
    public String dirName;
    public int parentId;

    public boolean isSafeBox = false;

    public boolean backNewName = false;

    public String diskSerial;

    public int groupId = -1;

    public CreateDirReq(String dirName, int parentId) {
        this.dirName = dirName;
        this.parentId = parentId;
    }

    /**
     * True only for a positive groupId, so the default -1 and 0 both mean no group.
     */
    public boolean isGroupFileAction() {
        return groupId > 0;
    }
}
