/*
 * Pairs a list of file items with a hasDir flag; the constructor stores the given list reference
 * itself, not a copy.
 */
package com.cm.sjy.bean.base;

import com.cm.sjy.bean.item.BaseFileItem;

import java.util.List;

public class SelectItemBean {
    public List<BaseFileItem> baseFileItems;
    public boolean hasDir = false;
    public SelectItemBean(List<BaseFileItem> baseFileItems,boolean hasDir){
        this.baseFileItems = baseFileItems;
        this.hasDir = hasDir;
    }
}
