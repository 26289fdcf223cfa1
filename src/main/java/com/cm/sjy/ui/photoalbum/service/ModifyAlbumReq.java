/*
 * Request carrying a new name and an album id as strings; the constructor leaves photoId null.
 */
package com.cm.sjy.ui.photoalbum.service;

public class ModifyAlbumReq extends BasePhotoAlbumReq {

	public String photoId;
	public String newName;
	public String albumId;

	public ModifyAlbumReq(String newName, String albumID) {
		super();
		this.newName = newName;
		this.albumId = albumID;
	}

}
