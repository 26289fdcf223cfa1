/*
 * Holds one cooperation id, given to the constructor or set afterwards. With the empty constructor
 * it reads 0 until setCooperationId is called.
 */
package com.cm.sjy.protocol.request.cooperation;

public class ResumeCooperationProjectsReq {

    public ResumeCooperationProjectsReq() {
    }

    public ResumeCooperationProjectsReq(int cooperationId) {
        this.cooperationId = cooperationId;
    }

    private int cooperationId;

    public int getCooperationId() {
        return cooperationId;
    }

    public void setCooperationId(int cooperationId) {
        this.cooperationId = cooperationId;
    }
}
