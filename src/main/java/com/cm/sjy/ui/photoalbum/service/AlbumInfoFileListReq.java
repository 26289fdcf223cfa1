/*
 * Paged request for one album's files; albumId starts at 0 and page size is 60.
 */
package com.cm.sjy.ui.photoalbum.service;

public class AlbumInfoFileListReq extends BasePhotoAlbumReq {

	int albumId = 0;

	public AlbumInfoFileListReq(int id, int pageNo) {
		super(pageNo);
		this.albumId = id;
		pageSize = 60;
	}

}
