/*
 * Serializable notice from label selection carrying the selected count and file item. It also
 * carries isSave, which tells a save apart from a cancel.
 */
package com.cm.sjy.event;

import com.cm.sjy.bean.item.BaseFileItem;

import java.io.Serializable;

/**
 * Description:选择对象标签事件
 */
public class SelectObjLabelEvent implements Serializable {

    public int selectedNum;
    public BaseFileItem fileItem;
    public boolean isSave;//区分是保存 还是 取消

    public SelectObjLabelEvent(int selectedNum, BaseFileItem fileItem, boolean isSave) {
        this.selectedNum = selectedNum;
        this.fileItem = fileItem;
        this.isSave = isSave;
    }

}
