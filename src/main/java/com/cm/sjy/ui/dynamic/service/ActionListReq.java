/*
 * Request body for one page of the activity list. Only pageNo, type and optionally pageSize vary;
 * the rest keep their defaults: 20 per page, recentDay 366, fileSize 4.
 */
package com.cm.sjy.ui.dynamic.service;

public class ActionListReq {
    int recentDay = 366;
    int pageNo = 1;
    int pageSize = 20;
    int fileSize = 4;
    int type = 1;


    public ActionListReq(int pageNo, int type) {
        this.pageNo = pageNo;
        this.type = type;
    }

    public ActionListReq(int pageNo, int pageSize, int type) {
        this.pageNo = pageNo;
        this.type = type;
        this.pageSize = pageSize;
    }
}
