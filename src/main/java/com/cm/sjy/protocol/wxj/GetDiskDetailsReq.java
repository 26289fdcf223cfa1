/*
 * Request holding one internal path, set at construction, with no getter or setter.
 */
package com.cm.sjy.protocol.wxj;

//获取盘图片详情
public class GetDiskDetailsReq {

    private String internalPath;

    public GetDiskDetailsReq(String internalPath) {
        this.internalPath = internalPath;
    }
}
