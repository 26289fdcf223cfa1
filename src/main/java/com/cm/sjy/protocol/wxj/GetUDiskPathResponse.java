/*
 * One directory listing of external storage, with one entry per file or folder carrying its size,
 * times, import flag and capacities. listPath starts as an empty list, so an object built here
 * without data returns an empty list rather than null.
 */
package com.cm.sjy.protocol.wxj;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 外接存储(U盘/SD卡/Samba)的目录内容; isDirectory marks the root of the storage itself.
 */
public class GetUDiskPathResponse {
    public boolean isDirectory;
    private List<DirFileEntity> listPath = new ArrayList<>();

    public List<DirFileEntity> getListPath() {
        return listPath;
    }

    public static class DirFileEntity {
        public String name;
        public String filePath;
        public String parent;
        public boolean isFile;
        public boolean isDevice;
        public long fileLen;
        public long lastModified;
        public int isImport;
        public long freeCapacity;
        public long totalCapacity;
        /** 局域网下载地址 */
        @SerializedName("url")
        public String url$LAN;
    }
}
