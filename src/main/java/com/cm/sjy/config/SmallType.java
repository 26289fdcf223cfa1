package com.cm.sjy.config;

/**
 * 请求图片时传入的尺寸类型
 * 缩略图：small=1
 * 原图：small=2
 */
public interface SmallType {
	 /**
	  * Sent as the small parameter when requesting an image.
	  */
	 int	THUMBNAIL			= 1;
	 int	ORIGINAL			= 2;
	 int	CENTRAL				= 3;		// Central screen
}
