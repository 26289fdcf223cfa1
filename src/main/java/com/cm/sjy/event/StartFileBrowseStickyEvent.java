/*
 * Carries the items to browse and the one to open first. hideBottom starts false, and diskSerial
 * and mFromDataFm stay null until the sender assigns them after construction.
 */
package com.cm.sjy.event;

import com.cm.sjy.bean.item.BaseFileItem;

import java.util.List;

public class StartFileBrowseStickyEvent {
    public List<BaseFileItem> items;
    public BaseFileItem currentItem;
    public boolean hideBottom = false;
    public String diskSerial;//设备SN号，gcmBox 请求文件区分需要查询的设备
    public String mFromDataFm = null;//目前来自文档管理

    public StartFileBrowseStickyEvent(List<BaseFileItem> items, BaseFileItem currentItem) {
        this.items = items;
        this.currentItem = currentItem;
    }
}
