/*
 * Each value is the column count itself, not an index.
 */
package com.cm.sjy.config;

/**
 * 列表显示样式（1列、3列、4列）
 */
public interface ListType { // columnNum
	int	column$1			= 1;
	int	grid$3				= 3;
	int	grid$4				= 4;
}
