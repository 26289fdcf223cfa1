/*
 * Request with a single request type, which is 2 when built with the empty constructor; toString
 * prints it as GetDiskListInfoReq{requestType=N}.
 */
package com.cm.sjy.protocol.wxj;

/**
 * 获取盘列表和详情
 */

public class GetDiskListInfoReq {

    /**
     * requestType 请求类型 0请求详情；1请求硬件信息；2请求所有信息
     */
    private int requestType = 2;


    public GetDiskListInfoReq() {
    }

    /**
     * Accepts any int with no range check.
     */
    public GetDiskListInfoReq(int requestType) {
        this.requestType = requestType;
    }

    @Override
    public String toString() {
        return "GetDiskListInfoReq{" +
                "requestType=" + requestType +
                '}';
    }
}
