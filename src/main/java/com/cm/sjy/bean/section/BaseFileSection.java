/*
 * Section row for BaseFileItem lists, with fields for a file count, a time value and whether the
 * count is shown.
 */
package com.cm.sjy.bean.section;

import com.cm.sjy.bean.item.BaseFileItem;

import java.io.Serializable;

public class BaseFileSection extends AbsFileSection<BaseFileItem> implements Serializable {
    public int fileNum;
    public long time;
    public boolean showNum = true;

    /**
     * Every constructor sets this to -1; the one-argument form gets there through the two-argument
     * one.
     */
    public int itemShowType;

    public BaseFileSection(BaseFileItem item) {
        this(item, 0);
    }

    public BaseFileSection(BaseFileItem item, int itemType) {
        super(item, itemType);
        itemShowType = -1;
    }

    public BaseFileSection(boolean isHeader, String header, int type) {
        super(isHeader, header, type);
        itemShowType = -1;
    }

    /**
     * Builds an item row that also carries header text and a section index.
     */
    public BaseFileSection(BaseFileItem item, int type, int section, String header) {
        super(item, type, section);
        this.header = header;
        itemShowType = -1;
    }
}
