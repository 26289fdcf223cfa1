/*
 * Keyword search that adds a find type and a type string.
 */
package com.cm.sjy.protocol.request;

public class FindFileForTypeReq extends BaseSearchReq {
    public int findType;
    public String type;

    public FindFileForTypeReq(int pageNo, String kValue, int findType, String type) {
        super(pageNo, kValue);
        this.findType = findType;
        this.type = type;
        // Repeats the page size of 30 already set by the BaseSearchReq constructor.
        pageSize = 30;
    }
}
