package com.cm.sjy.event;

/**
 * 打开传输列表的页: index is the page of the transfer list to show.
 */
public class ShowTransferEvent {
    private final int index;

    public ShowTransferEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
