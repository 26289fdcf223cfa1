/*
 * Shared paging fields that list responses inherit: total count, current page and page count.
 */
package com.cm.sjy.protocol.response;

public class BaseResp {
    public int totalNum;
    public int pageNo;
    public int totalPages;
}
