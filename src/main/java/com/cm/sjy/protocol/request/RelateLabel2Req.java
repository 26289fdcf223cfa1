/*
 * Batch request linking the listed file ids to one label id.
 */
package com.cm.sjy.protocol.request;

import java.util.List;

public class RelateLabel2Req extends BaseActionReq {
    public int labelId;

    public RelateLabel2Req(List<Integer> list, int labelId) {
        super(list);
        this.labelId = labelId;
    }
}
