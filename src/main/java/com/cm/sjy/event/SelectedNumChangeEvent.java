/*
 * Carries the current number of selected items.
 */
package com.cm.sjy.event;

/**
 * Description:选择数量
 */
public class SelectedNumChangeEvent {
    public int selectedNum;

    public SelectedNumChangeEvent(int selectedNum) {
        this.selectedNum = selectedNum;
    }
}
