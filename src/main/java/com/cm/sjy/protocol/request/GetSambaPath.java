/*
 * Paged path request with a path name, a directory flag defaulting to false and an order type
 * defaulting to 1.
 */
package com.cm.sjy.protocol.request;

public class GetSambaPath extends BaseReq {
    public String pathName;
    public boolean isDir = false;
    public int orderByType = 1;

    /**
     * Leaves pathName null.
     */
    public GetSambaPath(int pageNo) {
        super(pageNo);
    }


    public GetSambaPath(int pageNo, String fileName) {
        super(pageNo);
        this.pathName = fileName;
    }
}
