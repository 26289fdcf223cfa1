/*
 * Adds a download id to the operate code, vType and delete flag inherited from
 * BaseOperatBtTaskReq.
 */
package com.cm.sjy.protocol.request.bt;

public class OperatBtTaskReq extends BaseOperatBtTaskReq {

    private String downId;

    public String getDownId() {
        return downId;
    }

    public void setDownId(String downId) {
        this.downId = downId;
    }
}
