package com.cm.sjy.event;

/**
 * 切换主界面的页: index is the tab of the main screen to show.
 */
public class ShowMainUiEvent {
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
