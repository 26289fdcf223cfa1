/*
 * Paging base shared by the album requests here; pageNo is 0 unless given, pageSize starts at 60.
 */
package com.cm.sjy.ui.photoalbum.service;

public class BasePhotoAlbumReq {

    public BasePhotoAlbumReq() {
        super();
    }

    public BasePhotoAlbumReq(int pageNo) {
        super();
        this.pageNo = pageNo;
    }

    public int pageNo;
    public int pageSize = 60;
}
