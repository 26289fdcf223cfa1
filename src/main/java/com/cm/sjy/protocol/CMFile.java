/*
 * Serializable record for one cloud-disk entry, either a file or a directory, with public mutable
 * fields and no behaviour. Defaults are isFile true, fileCatetory 0 (undefined), groupId -1,
 * publicType PublicType.NONE and isOwnLabel false. Every other field starts at Java's zero, false
 * or null. size is a String, while fileLen holds the length as a long.
 */
package com.cm.sjy.protocol;

import com.cm.sjy.config.PublicType;

import java.io.Serializable;

/**
 * 云盘文件目录对象
 * 
 */
public class CMFile implements Serializable {

	public long createTime;

	public String ower;

	public String fileMd5;

	/**
	 * 文件类型分类 只针对数据库文件 0,未定义
	 * 1,文档 2,图片 3,音频 4,视频 5,zip压缩包 6,外部文件 8,照片扫描文件 9,照片修复版文件
	 */
	public int fileCatetory = 0;

	public long lastModified;
	public boolean isFile = true;// 是否文件
	public String name;
	public int rid;
	public String parent;
	public String size;
	public boolean isDevice;
	public String url;
	public String mime_type;
	public int id;
	public long deleteTime;
	public int publicType = PublicType.NONE;
	public int groupId = -1;
	public long shareTime;
	public boolean isCollect;

	public long fileLen;

	public String filePath;

	public long videoTime; // 视频时长（秒单位）

	public int labelId;

	public String labelName;

	/***
	 * 是否为samba共享目录文件
	 */
	public boolean isSamba;

	/**
	 * 是否隐藏
	 */
	public boolean isHidden;

	public boolean isOwnLabel = false;

}
