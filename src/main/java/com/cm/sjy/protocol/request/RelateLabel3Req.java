/*
 * Batch request linking the listed file ids to several labels at once.
 */
package com.cm.sjy.protocol.request;

import java.util.List;

public class RelateLabel3Req extends BaseActionReq {
    public List<Integer> labelIds;

    public RelateLabel3Req(List<Integer> list, List<Integer> labelIds) {
        super(list);
        this.labelIds = labelIds;
    }
}
