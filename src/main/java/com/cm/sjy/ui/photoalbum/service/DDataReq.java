/*
 * Paged request, 60 per page; the one-argument constructor leaves date null, and albumId starts at
 * 0.
 */
package com.cm.sjy.ui.photoalbum.service;

public class DDataReq extends BasePhotoAlbumReq {

	/**
	 * 请求的日期
	 */
	public String date;
	public int albumId = 0;

	public DDataReq(int pageNo) {
		super(pageNo);
		pageSize = 60;
	}

	public DDataReq(String date, int pageNo) {
		super(pageNo);
		this.date = date;
		pageSize = 60;
	}

}
