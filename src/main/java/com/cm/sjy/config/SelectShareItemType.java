/*
 * Two int codes for share-item kinds; compare by value.
 */
package com.cm.sjy.config;

public interface SelectShareItemType {
	// 1-Group组，2-member组
	int	group				= 1;
	int	member				= 2;
}
