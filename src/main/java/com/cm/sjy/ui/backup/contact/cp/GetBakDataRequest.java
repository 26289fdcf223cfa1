/*
 * Bundles the backup type, the page number and the page size for a paged request of backup
 * records; the constructor sets the page size.
 */
package com.cm.sjy.ui.backup.contact.cp;

/**
 * getBakData 的请求:按页取某类备份记录
 */
public class GetBakDataRequest {
    /**
     * 备份类型 1:通讯录
     */
    public int bakType;
    /**
     * true 只取最新的一条备份
     */
    public boolean isLatest;
    public int pageNo;
    public int pageSize = 20;

    public GetBakDataRequest(int bakType, boolean isLatest, int pageNo) {
        this.bakType = bakType;
        this.isLatest = isLatest;
        this.pageNo = pageNo;
        // Asking for the latest backup needs a single record, so new GetBakDataRequest(1, true, 1)
        // ends with pageSize 1 instead of the default 20.
        if (isLatest) {
            pageSize = 1;
        }
    }
}
