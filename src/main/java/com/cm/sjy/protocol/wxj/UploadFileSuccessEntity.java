/*
 * Result of a file upload, tying a command name and an upload id to the returned files, with flags
 * for backup-data uploads.
 */
package com.cm.sjy.protocol.wxj;

import com.google.gson.JsonElement;

import java.io.Serializable;

public class UploadFileSuccessEntity implements Serializable{

    private static final long serialVersionUID = -59188104348252459L;

    public String cmdName;

    /**
     * 是否是补备份文件 上传内容
     */
    public boolean isBakData;

    public int bakdata_num;

    /**
     * Kept as a raw Gson JsonElement, so any JSON shape, object or array, is held without mapping
     * to a fixed type.
     */
    public JsonElement files; // 返回结果

    public String openId; // id 标识一次上传

    public void setBakData(boolean bakData) {
        isBakData = bakData;
    }

    public void setBakdata_num(int bakdata_num) {
        this.bakdata_num = bakdata_num;
    }
}
