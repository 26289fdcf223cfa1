/*
 * Marks one message by its long id, which is set once in the constructor.
 */
package com.cm.sjy.protocol.wxj;

/**
 * 标记消息已读
 */
public class MsgReadReq {
    private long id;

    public MsgReadReq(long id) {
        this.id = id;
    }
}
