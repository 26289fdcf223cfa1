/*
 * Request naming one album by albumId; paging fields come from BasePhotoAlbumReq.
 */
package com.cm.sjy.ui.photoalbum.service;

// 加入云端相册的请求

public class ChangePerToHomeReq extends BasePhotoAlbumReq {
	public int albumId;
}
