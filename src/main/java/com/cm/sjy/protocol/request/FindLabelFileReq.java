/*
 * Keyword search limited to one label id, using the inherited 30-item page size.
 */
package com.cm.sjy.protocol.request;

public class FindLabelFileReq extends BaseSearchReq {
    public int labelId;

    public FindLabelFileReq(int pageNo, String kValue, int labelId) {
        super(pageNo, kValue);
        this.labelId = labelId;
    }
}
