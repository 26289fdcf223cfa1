/*
 * Request carrying one movieFileId, a list of movieFileIds and a target id, optionally with a disk
 * serial.
 */
package com.cm.sjy.protocol.request;

import java.util.ArrayList;
import java.util.List;

public class MovieFilesReq {
    public int movieFileId;
    public int targetId;
    /**
     * Defaults to 0 here, not the -1 that other requests use.
     */
    public int groupId;
    public boolean isSafeBox = false;

    public int actionType = 0;
    /**
     * Starts as an empty list that callers fill; the constructors do not touch it.
     */
    public List<Integer> movieFileIds = new ArrayList<>();

    public String diskSerial;

    public MovieFilesReq(int movieFileId, int targetId) {
        this.movieFileId = movieFileId;
        this.targetId = targetId;
    }

    public MovieFilesReq(int movieFileId, int targetId,String diskSerial) {
        this.movieFileId = movieFileId;
        this.targetId = targetId;
        this.diskSerial = diskSerial;
    }

}
