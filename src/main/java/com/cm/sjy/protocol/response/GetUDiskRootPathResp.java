/*
 * Paged list of external storage roots, where each UDiskEntity holds a name, device flag,
 * capacities, type code and path. listPath stays null until it is set.
 */
package com.cm.sjy.protocol.response;

import java.util.List;

/**
 * 获取外接存储设备
 */
public class GetUDiskRootPathResp {

    public int totalPages;
    public int pageNo;
    public List<UDiskEntity> listPath;

    public static class UDiskEntity {

        public String name;
        public boolean isDevice;
        public long freeCapacity;
        public int type; //1.U盘   2.sd卡   3.移动硬盘   4.未知设备
        public long totalCapacity;
        public String filePath;
    }
}
