/*
 * Keyword search built on BaseReq paging, with optional safe-box, path, directory and disk filters
 * that callers assign after construction.
 */
package com.cm.sjy.protocol.request;

public class BaseSearchReq extends BaseReq {
    public String keyValue;
    public boolean isSafetyBox;

    public String path;

    public int dirId;

    public String diskSerial;

    public BaseSearchReq(int pageNo, String kValue) {
        super(pageNo);
        keyValue = kValue;
        // Both constructors replace BaseReq's default page size of 0 with 30.
        pageSize = 30;
    }

    public BaseSearchReq(int pageNo, String kValue, boolean isSafetyBox) {
        super(pageNo);
        this.keyValue = kValue;
        this.isSafetyBox = isSafetyBox;
        pageSize = 30;
    }

}
