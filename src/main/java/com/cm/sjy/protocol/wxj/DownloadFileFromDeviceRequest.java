/*
 * Serializable request to fetch files from a device by listing their MD5 values and file names,
 * with a flag choosing the small form; the constructor sets all three together.
 */
package com.cm.sjy.protocol.wxj;

import java.io.Serializable;
import java.util.List;

/**
 * 下载文件
 */
public class DownloadFileFromDeviceRequest implements Serializable {

    private static final long serialVersionUID = 1352792154456378758L;

    /**
     * Has no default beyond the constructor argument and is read through isIsSmall.
     */
    private boolean isSmall;

    //接入平台手动添加 fMd5
    private List<String> fMd5s;
    /**
     * Kept as a list separate from fMd5s; nothing here checks that the two lists match in length
     * or order.
     */
    private List<String> fileNames;

    public DownloadFileFromDeviceRequest(boolean isSmall, List<String> fMd5s, List<String> fileNames) {
        this.isSmall = isSmall;
        this.fMd5s = fMd5s;
        this.fileNames = fileNames;
    }

    public boolean isIsSmall() {
        return isSmall;
    }

    public void setIsSmall(boolean isSmall) {
        this.isSmall = isSmall;
    }

    public List<String> getFMd5s() {
        return fMd5s;
    }

    public void setFMd5s(List<String> fMd5s) {
        this.fMd5s = fMd5s;
    }

    public List<String> getFileNames() {
        return fileNames;
    }

    public void setFileNames(List<String> fileNames) {
        this.fileNames = fileNames;
    }
}
