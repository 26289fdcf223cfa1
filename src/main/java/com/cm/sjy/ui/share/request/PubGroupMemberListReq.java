/*
 * Paged request for one public group's members starting from offset; the page size is fixed at 60
 * and type starts at 1 until setType changes it.
 */
package com.cm.sjy.ui.share.request;

import com.cm.sjy.protocol.request.BaseReq;

public class PubGroupMemberListReq  extends BaseReq {

    public int groupId = 0;
    public int offset = 0;//id
    public int type = 1;//1正常、2游客

    public PubGroupMemberListReq(int protocol,int groupId,int offset) {
        super(protocol);
        pageSize = 60;
        this.groupId = groupId;
        this.offset = offset;
    }

    public void setType(int type) {
        this.type = type;
    }
}
