/*
 * Request naming one album, a list of file ids and a list of related ids; both lists start empty.
 */
package com.cm.sjy.ui.photoalbum.service;

import java.util.ArrayList;
import java.util.List;

public class MoveImageFromAlbumReq extends BasePhotoAlbumReq {
	int albumId;
	List<Integer> fileIds = new ArrayList<Integer>();
	List<Integer> rIds = new ArrayList<Integer>();

	public MoveImageFromAlbumReq() {
		super();

	}

	/**
	 * @param albumId
	 * @param fileIds
	 * 
	 */
	public MoveImageFromAlbumReq(int albumId, List<Integer> fileIds) {
		super();
		this.albumId = albumId;
		// Keeps the caller's list itself, so addFileId and addFileIds then change it.
		this.fileIds = fileIds;
	}

	/**
	 * @param rIds
	 * 
	 *            设置关联文件ID
	 * 
	 */
	public void setrIds(List<Integer> rIds) {
		// Replaces the list rather than copying it.
		this.rIds = rIds;
	}

	public void addFileId(int fileId) {
		fileIds.add(fileId);
	}

	public void addFileIds(List<Integer> ids) {
		fileIds.addAll(ids);
	}

}
