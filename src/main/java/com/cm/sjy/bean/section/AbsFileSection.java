/*
 * Generic section row for file lists. It is either a header built from text and a type, or an item
 * row that keeps its file item in mItem as well as passing it to the base class.
 */
package com.cm.sjy.bean.section;

import com.cm.sjy.bean.CMBaseSectionBean;
import com.cm.sjy.bean.item.AbsFileItem;

import java.io.Serializable;

public abstract class AbsFileSection<Item extends AbsFileItem> extends CMBaseSectionBean<Item> implements Serializable {


    public Item mItem;

    /**
     * Defaults the item type to 0.
     */
    public AbsFileSection(Item item) {
        this(item, 0);
    }

    public AbsFileSection(Item item, int itemType) {
        super(item, itemType);
        this.mItem = item;
    }


    public AbsFileSection(Item item, int itemType, int section) {
        super(item, itemType);
        this.mItem = item;
        this.sectionIndex = section;
    }


    /**
     * Header rows leave mItem null.
     */
    public AbsFileSection(boolean isHeader, String header, int type) {
        super(isHeader, header, type);
    }


}
