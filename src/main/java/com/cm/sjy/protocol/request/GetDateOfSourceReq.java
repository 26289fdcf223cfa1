/*
 * Adds a date to the date-sorted source list request it extends.
 */
package com.cm.sjy.protocol.request;

public class GetDateOfSourceReq extends GetSourceListPathForDateReq {
    public String date;

    public GetDateOfSourceReq(int pageNo, String date) {
        super(pageNo);
        this.date = date;
    }
}
