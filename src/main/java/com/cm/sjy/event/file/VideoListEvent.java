/*
 * Generic holder for a list of AbsFileItem subtypes plus an int index, both set by its one
 * constructor.
 */
package com.cm.sjy.event.file;

import com.cm.sjy.bean.item.AbsFileItem;

import java.util.List;

public class VideoListEvent<Item extends AbsFileItem> {
    public List<Item> absFileItems;
    public int index;

    public VideoListEvent(List<Item> absFileItems, int index) {
        this.absFileItems = absFileItems;
        this.index = index;
    }
}
