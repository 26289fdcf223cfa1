package com.cm.sjy.protocol.wxj;

/**
 * 开关类操作: operation 1 turns the function on, 0 off.
 */
public class BaseOperatReq {
    private int operation;

    public BaseOperatReq(int operation) {
        this.operation = operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }
}
