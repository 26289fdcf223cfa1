/*
 * Request for one directory of a removable disk, named by pathName; the one-argument constructor
 * leaves pageNo and pageSize at 0.
 */
package com.cm.sjy.protocol.wxj;

/**
 * 获取U盘文件路径
 */

public class GetUDiskPathReq {

    public int pageSize;

    /**
     * 需要查询的路径
     */
    public String pathName;

    public int pageNo;

    public GetUDiskPathReq(String pathName, int pageNo) {

        this.pathName = pathName;
        this.pageNo = pageNo;
    }


    public GetUDiskPathReq(String pathName) {
        this.pathName = pathName;
    }


}
