/*
 * Holds the state of a move: the selected item and count, the destination parent, disk identifiers
 * and flags for the safe-box direction. Most fields are assigned after construction; only the
 * three-argument constructor fills the count, item and parent id. clone gives a shallow copy, so
 * fileItem and selectItemList are shared between the copy and the original.
 */
package com.cm.sjy.event;

import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SMoveEvent implements Serializable,Cloneable {

    public BaseFileItem fileItem;
    public int selectedNum;
    public String parentPath = "";
    public int parentId;
    public int titleDrawableId; //标题栏 左侧图标
    public String parentName;
    public List<BaseFileItem> selectItemList = new ArrayList<>();
    public int mEventDiskStatus = -1;
    public String diskSn;
    public boolean isSafeBox = false;//区分移动 是否是移动到保险箱
    public boolean isSafeBoxMoveOut = false;//区分移动 是否是在保险箱移动出去
    public String diskSerial;
    public int TAG;//1、移动到文件夹到对应的盘   2、保险箱中移动到文件 到 普通文件
    public boolean isChooseGroupFileAction = false;//该变量 判断是否是在保险箱 选择 直属文件 导出到文件 或者导出到 保险箱

    public SMoveEvent() {
    }

    public SMoveEvent(int selectedNum, BaseFileItem fileItem, int parentId) {
        this.selectedNum = selectedNum;
        this.fileItem = fileItem;
        this.parentId = parentId;
    }

    /**
     * Relies on Object.clone, which copies the fields one by one. Because the class implements
     * Cloneable, that call does not throw here, and the catch would return this same instance.
     */
    @Override
    public SMoveEvent clone() throws CloneNotSupportedException {

        SMoveEvent moveEvent = null;
        try {
            moveEvent = (SMoveEvent) super.clone();
        } catch (CloneNotSupportedException e) {
            LogUtils.e(e.toString());
            moveEvent = this;
        }
        return moveEvent;
    }
}
