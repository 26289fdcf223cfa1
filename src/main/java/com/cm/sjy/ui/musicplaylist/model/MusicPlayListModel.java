/*
 * Serializable holder for one playlist, so it can travel in an Intent or Bundle. MPLManager posts
 * the whole model to create or modify a playlist, and sends only its id to delete or query one.
 */
package com.cm.sjy.ui.musicplaylist.model;

import java.io.Serializable;

/**
 * 歌单
 */
public class MusicPlayListModel implements Serializable {

    /**
     * Numeric playlist id; deletePlaylist and getPlaylistInfo send only this value, as playlistId.
     */
    private int id;
    private String title;//歌单名称
    private String des;//简介
    /**
     * 标签,多个以 # 分隔
     */
    private String label;
    /**
     * 封面,base64 图片
     */
    private String pageImg;
    /**
     * Write-only here; no getter reads it back.
     */
    private String owner;//创建者 accessId

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPageImg() {
        return pageImg;
    }

    public void setPageImg(String pageImg) {
        this.pageImg = pageImg;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
