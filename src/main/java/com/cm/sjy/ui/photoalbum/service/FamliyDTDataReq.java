/*
 * Paged request with page size 20; recentDay starts at 366 and fileSize at 6, and neither has a
 * setter.
 */
package com.cm.sjy.ui.photoalbum.service;

public class FamliyDTDataReq extends BasePhotoAlbumReq {

    public FamliyDTDataReq(int pageNo) {
        super(pageNo);
        pageSize = 20;
    }

    //最近的天数，最近的1年
    private int recentDay = 366;
    //返回的数据文件条数
    private int fileSize = 6;
}
