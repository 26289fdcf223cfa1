/*
 * Holds a directory id, a file-id list and a disk serial. The two-argument constructor leaves
 * dirId at 0, and the list reference is stored as passed.
 */
package com.cm.sjy.ui.safetybox.req;

import java.util.List;

public class ReqSafetyBoxInOut {

    private int dirId = 0;
    private String diskSerial;
    private List<Integer> fileIds;

    public ReqSafetyBoxInOut(int dirId, List<Integer> fileIds, String diskSerial) {
        this.dirId = dirId;
        this.fileIds = fileIds;
        this.diskSerial = diskSerial;
    }

    public ReqSafetyBoxInOut(List<Integer> fileIds, String diskSerial) {
        this.fileIds = fileIds;
        this.diskSerial = diskSerial;
    }
}
