/*
 * Paged response for a group's members. listPath starts empty and its getter returns the field
 * itself, while offset and totalNum are readable both as public fields and through getters.
 */
package com.cm.sjy.ui.share.request;

import com.cm.sjy.protocol.request.v3.V3BasePageResp;
import com.cm.sjy.ui.share.model.PubGroupMemberModel;

import java.util.ArrayList;
import java.util.List;

public class PubGroupMemberListResp extends V3BasePageResp {

    private List<PubGroupMemberModel> listPath = new ArrayList<>();
    public int offset = 0;
    public int totalNum = 0;

    public List<PubGroupMemberModel> getListPath() {
        return listPath;
    }

    public int getOffset() {
        return offset;
    }

    public int getTotalNum() {
        return totalNum;
    }
}
