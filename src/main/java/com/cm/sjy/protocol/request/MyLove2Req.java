/*
 * Batch request that sets or clears the collected mark on the listed ids through isCollect.
 */
package com.cm.sjy.protocol.request;

import java.util.List;

public class MyLove2Req extends BaseActionReq {
    public boolean isCollect;

    public MyLove2Req(List<Integer> list, boolean isCollect) {
        super(list);
        this.isCollect = isCollect;
    }
}
