package com.cm.sjy.ui.photoalbum.service;

// 退出家庭相册的请求

public class ExitFamilyAlbumReq extends BasePhotoAlbumReq {
	/**
	 * 需要退出的相册ID
	 */
	public int albumId;
	/**
	 * Per its own note, this carries the share list left after removal, not a single id.
	 */
	public String delAccessId;// 删除以后的共享人数组 注意,这里发送的是这个数组	
}
