/*
 * Plain data holder for one image entry: its source URL, the local file name it is saved under, a
 * start and end time, a position string, a link, an activity id and a level. Each field is read
 * and written through its own getter and setter, with no checks on any value.
 */
package com.cm.sjy.model;

/**
 * 图片保存类
 */

public class LoadImgModel {
	private String imageUrl;
	private long end_at;
	private long start_at;
	private String fileName;
	private String position;
	private String ad_url;
	private String id;// 活动id
	private int level;

	/**
	 * Leaves every string null and both times and the level at 0 until setters run.
	 */
	public LoadImgModel() {
	}

	/**
	 * Sets every field except level, which keeps its default 0 until setLevel is called.
	 */
	public LoadImgModel(String imageUrl, long start_at, Boolean isFrist,
                        String fileName, long end_at, String position, String ad_url,
                        String id) {
		this.imageUrl = imageUrl;
		this.start_at = start_at;
		this.fileName = fileName;
		this.end_at = end_at;
		this.position = position;
		this.ad_url = ad_url;
		this.id = id;
	}

	public long getEnd_at() {
		return end_at;
	}

	public void setEnd_at(long end_at) {
		this.end_at = end_at;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public long getStart_at() {
		return start_at;
	}

	public void setStart_at(long start_at) {
		this.start_at = start_at;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getAd_url() {
		return ad_url;
	}

	public void setAd_url(String ad_url) {
		this.ad_url = ad_url;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
