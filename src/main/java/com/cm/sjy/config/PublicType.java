package com.cm.sjy.config;

/**
 * 
 * 是否公开该文件/群组：{ALL:全部公开;SOME:部分公开;NONE:私密文件}
 * 
 */
public interface PublicType {
	/** 全部公开 */
	int	ALL					= 0;
	/** 私密文件 */
	int	NONE				= 1;
	/** 部分公开 */
	int	SOME				= 2;
}
