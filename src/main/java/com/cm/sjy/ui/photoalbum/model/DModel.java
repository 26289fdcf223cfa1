/*
 * List entry for grouped image lists, carrying its view type, header text and grouping data.
 */
package com.cm.sjy.ui.photoalbum.model;

import com.cm.sjy.ui.photoalbum.base.PhotoBaseModel;

/**
 * Description:分组加载的图片列表兼职model
 */

public class DModel extends PhotoBaseModel {

    /**
     * Stays -1 until setIndex assigns the group key.
     */
    private int index = -1;//分组的唯一key
    public int adapterPosition = -1;//当前日期组分组在界面中的索引
    public long lastModified = 0;//当前日期组最后一个文件的时间
    public AlbumsBean albumsBean;//当DModel取族相册列表时用到

    private String headViewText;//分组头文案

    public DModel(int itemViewType, String headViewText) {
        this.itemType = itemViewType;
        this.headViewText = headViewText;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String getHeadViewText() {
        return headViewText;
    }
}
