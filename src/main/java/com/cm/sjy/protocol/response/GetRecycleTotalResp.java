/*
 * Response with one long total for the recycle bin.
 */
package com.cm.sjy.protocol.response;

/**
 * 回收站文件返回体
 */
public class GetRecycleTotalResp {
    public long total;// 总文件大小
}
