/*
 * Serializable request that lists image file names and the person or group ids they belong to. One
 * constructor fills the old and new ids for a move, another fills a single personId, and the
 * no-argument one leaves everything null.
 */
package com.cm.sjy.protocol.wxj;

import java.io.Serializable;
import java.util.List;

/**
 * 文件人物归属协议
 */
public class ChangePicToPersonRequest implements Serializable {

    private static final long serialVersionUID = 3035792157456378758L;

    //fileNames 图片在设备中的路径，最终会拼成绝对路径。
    private List<String> fileNames;
    //newPersonId 新的分组图片id
    private String newPersonId;
    //oldPersonId 老的分组图片id
    private String oldPersonId;
    //personId 人物id
    private String personId;


    /**
     * Leaves personId null; this form describes moving files from the old group id to the new one.
     */
    public ChangePicToPersonRequest(List<String> fileNames, String newPersonId, String oldPersonId) {
        this.fileNames = fileNames;
        this.newPersonId = newPersonId;
        this.oldPersonId = oldPersonId;
    }

    public ChangePicToPersonRequest() {
    }

    /**
     * Leaves newPersonId and oldPersonId null; personId has no getter or setter, so this
     * constructor is the only way to set it.
     */
    public ChangePicToPersonRequest(List<String> fileNames, String personId) {
        this.fileNames = fileNames;
        this.personId = personId;
    }

    public List<String> getFileNames() {
        return fileNames;
    }

    public void setFileNames(List<String> fileNames) {
        this.fileNames = fileNames;
    }

    public String getNewPersonId() {
        return newPersonId;
    }

    public void setNewPersonId(String newPersonId) {
        this.newPersonId = newPersonId;
    }

    public String getOldPersonId() {
        return oldPersonId;
    }

    public void setOldPersonId(String oldPersonId) {
        this.oldPersonId = oldPersonId;
    }
}
