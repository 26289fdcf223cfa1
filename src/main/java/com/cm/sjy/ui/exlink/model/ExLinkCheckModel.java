package com.cm.sjy.ui.exlink.model;

import java.util.ArrayList;
import java.util.List;

/**
 * getDeviceShareInfos 的返回:各外链在云端的状态
 */
public class ExLinkCheckModel {

    private List<ListBean> list = new ArrayList<>();

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String shareId;
        private boolean isBaned;//是否被封禁

        public String getShareId() {
            return shareId;
        }

        public boolean getIsBaned() {
            return isBaned;
        }
    }
}
