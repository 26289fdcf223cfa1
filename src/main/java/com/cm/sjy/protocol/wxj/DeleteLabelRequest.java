/*
 * The label ids to delete; the constructor keeps the given list, not a copy.
 */
package com.cm.sjy.protocol.wxj;

import java.util.List;

/**
 * 删除标签 (by id)
 */
public class DeleteLabelRequest {
    private List<Integer> labelIds;

    public DeleteLabelRequest(List<Integer> labelIds) {
        this.labelIds = labelIds;
    }
}
