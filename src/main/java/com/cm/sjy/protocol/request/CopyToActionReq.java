/*
 * Copy request naming a disk serial and file ids; target, group, action and source options are
 * public fields set after construction.
 */
package com.cm.sjy.protocol.request;

import java.util.List;

public class CopyToActionReq {

    public int targetId;
    public List<String> fileNames;
    /**
     * Both group ids and actionType start at -1 until the caller assigns them.
     */
    public int groupId = -1;
    public int targetGroupId = -1;
    public int actionType = -1;
    public boolean isSamba = false;
    public boolean isShare = false;
    public int saveDirId;
    public String path;
    public List<Integer> movieFileIds;
    public String diskSerial;
    private List<Integer> ids;

    public CopyToActionReq(String rootSerial, List<Integer> ids) {
        this.diskSerial = rootSerial;
        this.ids = ids;
    }
}
