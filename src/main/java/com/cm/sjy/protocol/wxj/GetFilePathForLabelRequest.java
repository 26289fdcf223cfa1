/*
 * Request body naming a label and a page number; both are fixed at construction and have no
 * setters.
 */
package com.cm.sjy.protocol.wxj;

import java.io.Serializable;

/**
 * 按标签获取文件请求
 *
 */
public class GetFilePathForLabelRequest implements Serializable {

	private static final long serialVersionUID = -1342483418559869633L;
	private int labelId;
	private int pageNo;
	
	public GetFilePathForLabelRequest(int labelId, int pageNo){
		this.labelId = labelId;
		this.pageNo = pageNo;
	}
}
