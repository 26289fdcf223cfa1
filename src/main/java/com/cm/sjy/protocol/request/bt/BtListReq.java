/*
 * Extends the paging request with a vType; the two-argument constructor leaves vType at 0, and the
 * three-argument one sets it as well as the page number and size.
 */
package com.cm.sjy.protocol.request.bt;

import com.cm.sjy.protocol.request.PagingeReq;

public class BtListReq extends PagingeReq {

    private int vType;

    public int getvType() {
        return vType;
    }

    public void setvType(int vType) {
        this.vType = vType;
    }

    public BtListReq(int pageNo, int pageSize) {
        super(pageNo, pageSize);
    }

    public BtListReq(int pageNo, int pageSize, int vType) {
        super(pageNo, pageSize);
        this.vType = vType;
    }
}
