/*
 * Paged request for the user's public group list, narrowed by condition, query type and authority
 * filter.
 */
package com.cm.sjy.ui.share.request;

import com.cm.sjy.protocol.request.BaseReq;

public class PubGroupListReq extends BaseReq{

    public int condition = 0;
    public int queryType = 0;//0全部，1创建，2加入
    public int filterAuth = 0;//0全部群，1游客，2成员，3管理员，4创建者
    public int offset = 0;

    /**
     * Sets the page size to 60 and stores the sort flag in the inherited isSort field.
     */
    public PubGroupListReq(int protocol,boolean isSort) {
        super(protocol);
        pageSize = 60;
        this.isSort = isSort;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public void setQueryType(int queryType) {
        this.queryType = queryType;
    }
}
