package com.cm.sjy.data;

/**
 * 分页返回: count is the number of records in all pages.
 */
public class BasePageRsp {
    private int count;

    public int getCount() {
        return count;
    }
}
