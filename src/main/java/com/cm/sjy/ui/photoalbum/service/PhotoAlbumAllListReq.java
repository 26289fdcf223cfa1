package com.cm.sjy.ui.photoalbum.service;

/**
 * Album list filtered by type and subject; pages hold 20 albums.
 */
public class PhotoAlbumAllListReq extends BasePhotoAlbumReq {

    private int albumType;
    private int albumSubjectType;

    /**
     * @param pageNo
     * @param albumType        1 家庭相册，2 个人相册
     * @param albumSubjectType 见 PhotoService.AlbumSubType
     */
    public PhotoAlbumAllListReq(int pageNo, int albumType, int albumSubjectType) {
        // albumType must be an AlbumType value and albumSubjectType an AlbumSubType value, with 0
        // meaning all.
        super(pageNo);
        this.albumType = albumType;
        this.albumSubjectType = albumSubjectType;
        pageSize = 20;
    }
}
