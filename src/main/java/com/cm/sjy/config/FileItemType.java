package com.cm.sjy.config;

/**
 * YP is 3 and falls outside the three-way list above.
 */
public interface FileItemType {
	// 0 本地 1 设备 2 外部
	int	LOCAL		= 0;
	int	DEVICE		= 1;
	int	EXTERNAL	= 2;
	int	YP			= 3;
}
