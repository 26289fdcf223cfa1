/*
 * Request body asking for one page of a record's files, starting at offset, 60 per page.
 */
package com.cm.sjy.ui.dynamic.service;

public class ActionDetailReq {

     public ActionDetailReq(int id, int offset) {
        this.id = id;
        this.offset = offset;
    }

    int id = 0;
     int offset = 0;
     int pageSize = 60;
}
