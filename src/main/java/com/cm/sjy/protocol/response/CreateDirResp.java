/*
 * Response holding only the id of the directory that was created.
 */
package com.cm.sjy.protocol.response;

/**
 * 新建文件夹，上传文件返回体
 */
public class CreateDirResp {
    public int dirId;
}
