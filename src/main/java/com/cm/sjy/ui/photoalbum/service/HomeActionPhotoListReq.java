/*
 * Photo page request keyed by addDataId, 60 per page.
 */
package com.cm.sjy.ui.photoalbum.service;

public class HomeActionPhotoListReq extends BasePhotoAlbumReq {

    /**
     * @param pageNum
     * @param addDataId 请确保此 id在调用前获取
     */
    public HomeActionPhotoListReq(int pageNum, long addDataId) {
        // pageNo stays 1 and the page number goes into offset: pageNum 3 gives pageNo 1, offset 3.
        super(1);
        offset = pageNum;
        this.addDataId = addDataId;
        pageSize = 60;
    }

    public long addDataId = -1;
    public int offset = 0;

}
