/*
 * Request carrying a list of album ids and a list of file ids; both start empty, and the add
 * methods append single ids or whole lists in order, keeping duplicates.
 */
package com.cm.sjy.ui.photoalbum.service;

import java.util.ArrayList;
import java.util.List;

public class AddImageToAlbumReq extends BasePhotoAlbumReq {

	List<Integer> albumIds = new ArrayList<Integer>();
	List<Integer> fileIds = new ArrayList<Integer>();

	public AddImageToAlbumReq() {
		super();

	}

	/**
	 * @param albumIds
	 * @param fileIds
	 */
	public AddImageToAlbumReq(List<Integer> albumIds, List<Integer> fileIds) {
		super();
		// Stores the caller's lists themselves, so later add calls change them; null lists make
		// the add methods throw.
		this.albumIds = albumIds;
		this.fileIds = fileIds;
	}

	/**
	 * @param albumId
	 * 
	 *            添加一个相册id
	 */
	public void addAlbumId(int albumId) {
		albumIds.add(albumId);
	}

	public void addAlbumIds(List<Integer> ids) {
		albumIds.addAll(ids);
	}

	public void addFileId(int fileId) {
		fileIds.add(fileId);
	}

	public void addFileIds(List<Integer> ids) {
		fileIds.addAll(ids);
	}

}
