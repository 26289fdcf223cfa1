/*
 * Maps one row of the wxj_sync_media table through the xUtils column annotations; callers fill the
 * fields with setters before saving, and only the path can be read back.
 */
package com.cm.sjy.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 已同步(备份)到设备的手机文件: one row of the wxj_sync_media table per file, account and device.
 */
@Table(name = "wxj_sync_media")
public class WXJSyncMediaBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Generated by the database on insert, so a new object keeps 0 here until it is saved.
     */
    @Column(name = "_id", isId = true, autoGen = true)
    private int id;
    @Column(name = "accessId")
    private String accessId;
    @Column(name = "deviceId")
    private String deviceId;
    @Column(name = "img_path")
    private String img_path;
    @Column(name = "img_md5")
    private String img_md5;
    /**
     * Stored as the long it is given; the class does no conversion.
     */
    @Column(name = "img_upload_time")
    private long img_upload_time;
    @Column(name = "mimeType")
    private String mimeType;

    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getImg_path() {
        return img_path;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

    public void setImg_md5(String img_md5) {
        this.img_md5 = img_md5;
    }

    public void setImg_upload_time(long img_upload_time) {
        this.img_upload_time = img_upload_time;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
