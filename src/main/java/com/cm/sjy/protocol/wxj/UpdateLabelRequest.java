/*
 * Request that renames a label and sets its photo id, holding both next to the label id.
 */
package com.cm.sjy.protocol.wxj;

import java.io.Serializable;

/**
 * 更新标签请求
 *
 */
public class UpdateLabelRequest implements Serializable {
	
	private static final long serialVersionUID = -1342483418559869639L;
	private int labelId;
	private String newName;
	private int photoId;
	
	/**
	 * Nothing is checked: a null newName or any int ids are stored as passed, and each setter can
	 * change its value later.
	 */
	public UpdateLabelRequest(int labelId, String newName, int photoId){
		this.labelId = labelId;
		this.newName = newName;
		this.photoId = photoId;
	}

	public int getLabelId() {
		return labelId;
	}

	public void setLabelId(int labelId) {
		this.labelId = labelId;
	}

	public String getNewName() {
		return newName;
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}

	public int getPhotoId() {
		return photoId;
	}

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}
}
