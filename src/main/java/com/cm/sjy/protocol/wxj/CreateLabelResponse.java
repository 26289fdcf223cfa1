package com.cm.sjy.protocol.wxj;

/**
 * 新建标签的返回: the id of the new label.
 */
public class CreateLabelResponse {
    private int labelId;

    public int getLabelId() {
        return labelId;
    }
}
