/*
 * Grouping entry that ties a member's UserInfosBean and an AlbumsBean to the files they added,
 * with a creation time, file count and addDataId. Unlike AlbumModel, both bean getters return null
 * until set.
 */
package com.cm.sjy.ui.photoalbum.model;

import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.ui.photoalbum.base.PhotoBaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:图集-图片集合分组
 */

public class FamilyDTModel extends PhotoBaseModel {

    private UserInfosBean userInfosBean;
    private AlbumsBean albumsBean;

    private long createTime;
    private int fileNum;
    private long addDataId;

    public FamilyDTModel(int itemViewType) {
        this.itemType = itemViewType;
    }

    /**
     * Starts empty. setFileItem appends to it, while setFileItems swaps in another list.
     */
    private List<BaseFileItem> fileItems = new ArrayList<>();

    public UserInfosBean getUserInfosBean() {
        return userInfosBean;
    }

    public void setUserInfosBean(UserInfosBean userInfosBean) {
        this.userInfosBean = userInfosBean;
    }

    public AlbumsBean getAlbumsBean() {
        return albumsBean;
    }

    public void setAlbumsBean(AlbumsBean albumsBean) {
        this.albumsBean = albumsBean;
    }

    public List<BaseFileItem> getFileItems() {
        return fileItems;
    }

    public void setFileItems(List<BaseFileItem> fileItems) {
        this.fileItems = fileItems;
    }

    /**
     * Adds one file to the current list rather than replacing it, so repeated calls accumulate
     * items.
     */
    public void setFileItem(BaseFileItem fileItem) {
        fileItems.add(fileItem);
    }

    public int getFileNum() {
        return fileNum;
    }

    public void setFileNum(int fileNum) {
        this.fileNum = fileNum;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getAddDataId() {
        return addDataId;
    }

    public void setAddDataId(long addDataId) {
        this.addDataId = addDataId;
    }
}
