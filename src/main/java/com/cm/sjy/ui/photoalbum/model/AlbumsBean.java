/*
 * Serializable album record: id, name, timestamps, owner, cover file, counts and the member and
 * permission lists. getName and getOwner return "" for null or empty values, which lets meIsOwer
 * call equals without a null check. canAddImage always lets the owner add and lets others add only
 * while isforbid is false. Every list field starts as an empty ArrayList until a setter replaces
 * it.
 */
package com.cm.sjy.ui.photoalbum.model;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.protocol.CMFile;
import com.cm.sjy.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:图集实体
 */

public class AlbumsBean implements Serializable {
    private int id;
    private String name;
    private long createTime;
    private long albumtime;
    private int subject;
    private String owner;
    private CMFile fileModel;
    private int fileNum;//文件数量
    private int gender;//性别
    /**
     * Starts true for a new instance.
     */
    private boolean isCollect = true;//是否被收藏
    private boolean isforbid = false;//禁止开关

    /**
     * Starts at 1 for a new instance.
     */
    private int opentype = 1;//可查看图集的平台类型
    private List<String> accessId = new ArrayList<>();//可查看图集的用户id
    private List<String> fileOwers = new ArrayList<>();//查看最新数据用
    private List<UserInfosBean> UserInfos = new ArrayList<>();//图集成员

    private int type;//类型

    public int getId() {
        return id;
    }

    public String getName() {
        // A null or empty name becomes "".
        if (StringUtils.isEmptyOrNull(name)) {
            return "";
        } else {
            return name;
        }

    }

    public long getCreateTime() {
        return createTime;
    }

    public long getAlbumtime() {
        return albumtime;
    }

    public int getSubject() {
        return subject;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOwner() {
        // Never returns null, so callers can call equals on the result directly.
        return StringUtils.isEmptyOrNull(owner) ? "" : owner;
    }

    public CMFile getFileModel() {
        return fileModel;
    }

    public int getFileNum() {
        return fileNum;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setAlbumtime(long albumtime) {
        this.albumtime = albumtime;
    }

    public void setSubject(int subject) {
        this.subject = subject;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setFileModel(CMFile fileModel) {
        this.fileModel = fileModel;
    }

    public void setFileNum(int fileNum) {
        this.fileNum = fileNum;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public boolean isIsforbid() {
        return isforbid;
    }

    public void setIsforbid(boolean isforbid) {
        this.isforbid = isforbid;
    }

    public int getOpentype() {
        return opentype;
    }

    public void setOpentype(int opentype) {
        this.opentype = opentype;
    }

    public List<String> getAccessId() {
        return accessId;
    }

    public void setAccessId(List<String> accessId) {
        this.accessId = accessId;
    }

    public List<String> getFileOwers() {
        return fileOwers;
    }

    public void setFileOwers(List<String> fileOwers) {
        this.fileOwers = fileOwers;
    }

    public List<UserInfosBean> getUserInfos() {
        return UserInfos;
    }

    public void setUserInfos(List<UserInfosBean> userInfos) {
        UserInfos = userInfos;
    }

    public boolean isCollect() {
        return isCollect;
    }

    public void setCollect(boolean collect) {
        isCollect = collect;
    }

    //公用方法
    public boolean canAddImage() {
        // The owner gets true even when isforbid is set. A non-owner gets true only while isforbid
        // is false.
        if (meIsOwer()) return true;
        else
            return !isIsforbid();
    }

    public boolean meIsOwer() {
        // If WorkApp.accessId is null this is false, because "".equals(null) and
        // owner.equals(null) are both false.
        return getOwner().equals(WorkApp.accessId);
    }
}
