/*
 * Carries one flag saying whether all items are selected.
 */
package com.cm.sjy.event;

public class SelectAllEvent {

    // 是否全选
    public boolean isSelectedAll;

    public SelectAllEvent(boolean isSelectedAll) {
        this.isSelectedAll = isSelectedAll;
    }

}
