/*
 * Name and kind are fixed at construction; the int kind is not checked here.
 */
package com.cm.sjy.protocol.wxj;

/**
 * 新建标签 (name and kind)
 */
public class CreateLabelRequest {
    private String labelName;
    private int labelType;

    public CreateLabelRequest(String labelName, int labelType) {
        this.labelName = labelName;
        this.labelType = labelType;
    }
}
