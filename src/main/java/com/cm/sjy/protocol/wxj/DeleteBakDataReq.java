/*
 * Holds the caller's list itself; later changes to it show here.
 */
package com.cm.sjy.protocol.wxj;

import java.util.List;

/**
 * 删除备份记录 (by id)
 */
public class DeleteBakDataReq {
    private List<Integer> ids;

    public DeleteBakDataReq(List<Integer> ids) {
        this.ids = ids;
    }
}
