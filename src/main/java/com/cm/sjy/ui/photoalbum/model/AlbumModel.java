/*
 * Album list item holding an AlbumsBean, the creator's UserInfosBean and an optional BaseFileItem.
 * The bean getters create empty beans on demand, so they never return null. The permission checks
 * compare WorkApp.accessId with the stored owner id, and device admins always pass.
 */
package com.cm.sjy.ui.photoalbum.model;

import android.text.TextUtils;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.ui.photoalbum.base.PhotoBaseModel;
import com.cm.sjy.utils.CMDeviceUtils;

/**
 * Description:图集实体
 */

public class AlbumModel extends PhotoBaseModel {
    private AlbumsBean albumsBean;
    private BaseFileItem fileItem;
    private UserInfosBean userInfosBean;


    public AlbumModel() {
    }

    public AlbumModel(int itemViewType) {
        this.itemType = itemViewType;
    }

    /**
     * Created on first access, so checks such as hasAddImages run on an empty bean rather than
     * null.
     */
    public AlbumsBean getAlbumsBean() {
        if (albumsBean == null) {
            albumsBean = new AlbumsBean();
        }
        return albumsBean;
    }

    public void setAlbumsBean(AlbumsBean albumsBean) {
        this.albumsBean = albumsBean;
    }

    public UserInfosBean getUserInfosBean() {
        if (userInfosBean == null) {
            userInfosBean = new UserInfosBean();
        }
        return userInfosBean;
    }

    public void setUserInfosBean(UserInfosBean userInfosBean) {
        this.userInfosBean = userInfosBean;
    }

    @Override
    public BaseFileItem getFileItem() {
        return fileItem;
    }

    public void setFileItem(BaseFileItem fileItem) {
        this.fileItem = fileItem;
    }

    //公用方法
    public boolean canEdited() {
        // Device admin wins outright. Otherwise both ids must be non-empty and equal: "u1" against
        // "u1" gives true, and "" against anything gives false.
        if (CMDeviceUtils.isDeviceAdmin()) {
            return true;
        }
        if (TextUtils.isEmpty(WorkApp.accessId)) return false;
        if (TextUtils.isEmpty(getUserInfosBean().getAccessId())) return false;
        return WorkApp.accessId.equals(getUserInfosBean().getAccessId());
    }

    /**
     * Defaults to false and changes only through setNewCreate.
     */
    private boolean isNewCreate = false;

    public boolean hasAddImages() {
        // True when the current accessId appears in the album's fileOwers list.
        return getAlbumsBean().getFileOwers().contains(WorkApp.accessId);
    }

    /**
     * Returns the album id when editable and -1 otherwise. With owner "u1", accessId "u1" and id 7
     * the result is 7, and with owner "u2" it is -1.
     */
    public static int canEdited(AlbumsBean bean) {
        if (CMDeviceUtils.isDeviceAdmin()) {
            return bean.getId();
        }
        if (TextUtils.isEmpty(WorkApp.accessId)) return -1;
        if (TextUtils.isEmpty(bean.getOwner())) return -1;
        return WorkApp.accessId.equals(bean.getOwner()) ? bean.getId() : -1;
    }


    public boolean isNewCreate() {
        return isNewCreate;
    }

    public void setNewCreate(boolean newCreate) {
        isNewCreate = newCreate;
    }

}
