/*
 * Paged request that filters documents by a docType string.
 */
package com.cm.sjy.protocol.request;

public class GetDocForTypeReq extends BaseReq {
    public String docType;

    public GetDocForTypeReq(int pageNo, String docType) {
        super(pageNo);
        this.docType = docType;
    }
}
