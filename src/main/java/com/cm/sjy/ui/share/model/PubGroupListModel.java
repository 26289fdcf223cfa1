/*
 * Serializable shared-circle entry with its owner, disk, size, status and timestamps. Two
 * permission helpers compare the owner with WorkApp.accessId and check the member authority, and
 * equality is by id alone.
 */
package com.cm.sjy.ui.share.model;

import android.text.TextUtils;

import com.cm.sjy.base.WorkApp;

import java.io.Serializable;

/**
 * 共享圈(公共组)实体
 */
public class PubGroupListModel implements Serializable {

    private int id;
    private String name;
    private String ower;//创建者 accessId
    private String diskSerial;//共享圈所在磁盘
    private long totalSize;
    private int status;//0:新建,未有文件变动
    private long createTime;
    private long lastModified;
    /**
     * 1: 有控制权(可编辑), 2: 仅下载
     */
    private int memberAuthority;

    /**
     * 刚创建时进入成员页,引导添加成员
     */
    public boolean isFirstCreate = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwer() {
        return ower;
    }

    public void setOwer(String ower) {
        this.ower = ower;
    }

    public String getDiskSerial() {
        return diskSerial;
    }

    public void setDiskSerial(String diskSerial) {
        this.diskSerial = diskSerial;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public int getStatus() {
        return status;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setMemberAuthority(int memberAuthority) {
        this.memberAuthority = memberAuthority;
    }

    /**
     * 当前用户是否为创建者
     */
    public boolean meIsOwer() {
        // False when the owner is null or empty, so an unknown owner never counts as the current
        // user.
        return !TextUtils.isEmpty(ower) && ower.equals(WorkApp.accessId);
    }

    /**
     * 创建者或有控制权的成员可编辑共享圈文件
     */
    public boolean hasAllAuthority() {
        // memberAuthority defaults to 0, so until it is set only the owner passes; a value of 2
        // also fails.
        return meIsOwer() || memberAuthority == 1;
    }

    /**
     * 同一个共享圈(id 相同): the lists find a group handed back from another page (a copy through
     * the intent, or the detail answer) by it
     */
    @Override
    public boolean equals(Object o) {
        // Entries with the same id are equal even when name, size or authority differ, so list
        // lookups and removals match on id only.
        return o instanceof PubGroupListModel && ((PubGroupListModel) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returns id, so equal entries share a hash code, as hash-based collections require.
        return id;
    }
}
