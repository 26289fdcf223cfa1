package com.cm.sjy.protocol.wxj;

/**
 * 消息列表请求: one page (page from 1, limit rows); isRead filters read (1) or unread (0)
 * messages, -1 (the default) lists both.
 */
public class MsgListReq {
    private int page = 1;
    private int limit = 20;
    private int isRead = -1;

    public void setPage(int page) {
        this.page = page;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    @Override
    public String toString() {
        return "MsgListReq{page=" + page + ", limit=" + limit + ", isRead=" + isRead + '}';
    }
}
