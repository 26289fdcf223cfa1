/*
 * Mutable bean collecting album settings through getters and setters: name, type, subject, gender,
 * a long album time, an album id and new name, a forbid flag, an open type and a list of access
 * ids. Nothing here checks or links the fields, so callers set whichever ones the command needs
 * before handing the request on.
 */
package com.cm.sjy.ui.photoalbum.service;

import java.util.ArrayList;
import java.util.List;

public class CreatePhotoAlbumReq extends BasePhotoAlbumReq {


    private String name;

    // 相册类型
    private int type;
    private int subject;
    private int gender;

    private long albumtime;

    private int albumId;
    private String newName;
    private boolean isforbid = false;
    /**
     * Starts at 1; the accessor docs give 2 as the value where accessIds names who may view.
     */
    private int opentype = 1;
    /**
     * Starts as an empty list, so getAccessIds returns null only after setAccessIds is given null.
     */
    private List<String> accessIds = new ArrayList<String>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubject() {
        return subject;
    }

    public void setSubject(int subject) {
        this.subject = subject;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public long getAlbumtime() {
        return albumtime;
    }

    public void setAlbumtime(long albumtime) {
        this.albumtime = albumtime;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

    public boolean isIsforbid() {
        return isforbid;
    }

    public void setIsforbid(boolean isforbid) {
        this.isforbid = isforbid;
    }

    /**
     * 1完全开放 2 指定可以看的人
     */
    public int getOpentype() {
        return opentype;
    }

    /**
     * @param opentype 1完全开放 2 指定可以看的人
     */
    public void setOpentype(int opentype) {
        this.opentype = opentype;
    }

    public List<String> getAccessIds() {
        // Returns the live list, so adding to it changes this request's ids directly.
        return accessIds;
    }

    public void setAccessIds(List<String> accessIds) {
        this.accessIds = accessIds;

    }
}
