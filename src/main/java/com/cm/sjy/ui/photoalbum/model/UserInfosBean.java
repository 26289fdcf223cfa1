/*
 * Serializable album member record: access id, avatar, nickname and two view flags.
 */
package com.cm.sjy.ui.photoalbum.model;

import java.io.Serializable;

/**
 * Description:成员实体
 */

public class UserInfosBean implements Serializable {

    private String accessId;
    private String headImg;
    private String nickName;

    /**
     * Both flags start false. isAddPhoto marks the add-member slot in a member list, and isUser
     * marks the current user.
     */
    private boolean isAddPhoto = false;//用户成员中的添加成员标志位
    private boolean isUser = false;//当前用户标志位

    public String getAccessId() {
        return accessId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getNickName() {
        return nickName;
    }

    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public boolean isAddPhoto() {
        return isAddPhoto;
    }

    public void setAddPhoto(boolean addPhoto) {
        isAddPhoto = addPhoto;
    }

    public boolean isUser() {
        return isUser;
    }

    public void setUser(boolean user) {
        isUser = user;
    }
}
