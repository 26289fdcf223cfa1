/*
 * Pairs a list of BtTaskDetailBean children with a separate childCount. Nothing here keeps that
 * count equal to the list's size, and the list starts null.
 */
package com.cm.sjy.bean.bt;

import java.util.List;

public class BtTaskDetailListBean {

    private int childCount;
    private List<BtTaskDetailBean> childList;

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public List<BtTaskDetailBean> getChildList() {
        return childList;
    }

    public void setChildList(List<BtTaskDetailBean> childList) {
        this.childList = childList;
    }
}
