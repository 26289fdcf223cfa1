/*
 * Holds one download id, set by the one-argument constructor or through setDownId after the empty
 * one.
 */
package com.cm.sjy.protocol.request.bt;

public class BtTaskDetailReq {

    private String downId;

    public String getDownId() {
        return downId;
    }

    public void setDownId(String downId) {
        this.downId = downId;
    }

    public BtTaskDetailReq(String downId) {
        this.downId = downId;
    }

    public BtTaskDetailReq() {

    }
}
