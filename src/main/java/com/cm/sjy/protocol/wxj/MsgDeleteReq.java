/*
 * The message ids are longs; the given list is kept, not copied.
 */
package com.cm.sjy.protocol.wxj;

import java.util.List;

/**
 * 删除消息 (by id)
 */
public class MsgDeleteReq {
    private List<Long> ids;

    public MsgDeleteReq(List<Long> ids) {
        this.ids = ids;
    }
}
