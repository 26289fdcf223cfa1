package com.cm.sjy.ui.photoalbum.base;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.cm.sjy.bean.item.BaseFileItem;

import java.io.Serializable;

public class PhotoBaseModel implements MultiItemEntity, Serializable {
    /**
     * The default is PhotoAdapter.TITLE, so a model whose type is not set is treated as a title
     * row.
     */
    public int itemType = PhotoAdapter.TITLE;

    @Override
    public int getItemType() {
        return itemType;
    }

    public BaseFileItem mFileItem;

    /**
     * This is a second file slot for rows that hold two files. It may be null, and the selection
     * logic checks it.
     */
    public BaseFileItem mFileItem2;

    public BaseFileItem getFileItem() {
        return mFileItem;
    }

    public void setFileItem1(BaseFileItem fileItem) {
        mFileItem = fileItem;
    }

    public BaseFileItem getFileItem2() {
        return mFileItem2;
    }

    public void setFileItem2(BaseFileItem fileItem2) {
        mFileItem2 = fileItem2;
    }


}
