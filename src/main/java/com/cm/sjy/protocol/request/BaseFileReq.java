/*
 * Holds the single file id for a request that acts on one file.
 */
package com.cm.sjy.protocol.request;

public class BaseFileReq {
    public int fileId;


    public BaseFileReq(int fileId) {
        this.fileId = fileId;
    }
}
