/*
 * Renames a file by id; the constructor stores the name in newFileName and leaves newName null.
 */
package com.cm.sjy.protocol.request;

public class ModifyFile2Req {
    public String newName;
    public String newFileName;
    public int fileId;
    public boolean isSafetyBox;
    public int groupId = -1;

    public ModifyFile2Req(String newName, int fileId, boolean isSafetyBox) {
        this.newFileName = newName;
        this.fileId = fileId;
        this.isSafetyBox = isSafetyBox;
    }

    /**
     * A group action needs groupId above 0; the default is -1.
     */
    public boolean isGroupFileAction() {
        return groupId > 0;
    }

}
