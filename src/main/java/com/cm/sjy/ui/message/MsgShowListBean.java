package com.cm.sjy.ui.message;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of msgShowMsgList: the notices to pop up on start, and whether a bind application is
 * waiting.
 */
public class MsgShowListBean {
    private boolean hasApply;
    private List<ListBean> list;

    public boolean isHasApply() {
        return hasApply;
    }

    /**
     * Never null, so an answer without a list reads as empty.
     */
    public List<ListBean> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public static class ListBean {
        private int msgType;
        private String msg;
        private List<Integer> msgIdList;

        public int getMsgType() {
            return msgType;
        }

        public String getMsg() {
            return msg;
        }

        public List<Integer> getMsgIdList() {
            if (msgIdList == null) {
                msgIdList = new ArrayList<>();
            }
            return msgIdList;
        }
    }
}
