package com.cm.sjy.ui.dynamic.service;

import com.cm.sjy.protocol.CMFile;
import com.cm.sjy.protocol.request.v3.V3BasePageResp;

import java.util.ArrayList;
import java.util.List;

/**
 * getActionList 的返回:一页动态节点,每个节点带几个文件
 */
public class ActionListResp extends V3BasePageResp {

    private List<ListPathBean> listPath = new ArrayList<>();

    public List<ListPathBean> getListPath() {
        return listPath;
    }

    @Override
    public int getRespSize() {
        return listPath.size();
    }

    public static class ListPathBean {
        private int id;
        private int refId;//关联的相册/共享圈/分享 id
        private String name;
        private String owner;
        private int actionType;
        private int mix;//DynamicService.DynamicMixType
        private long createTime;
        private int num;//文件个数
        private int dtype;//上传设备类型 1 android 2 ios 3 win 4 mac 5 pad
        private List<CMFile> list = new ArrayList<>();

        public int getId() {
            return id;
        }

        public int getRefId() {
            return refId;
        }

        public String getName() {
            return name;
        }

        public String getOwner() {
            return owner;
        }

        public int getActionType() {
            return actionType;
        }

        public int getMix() {
            return mix;
        }

        public long getCreateTime() {
            return createTime;
        }

        public int getNum() {
            return num;
        }

        public int getDtype() {
            return dtype;
        }

        public List<CMFile> getList() {
            return list;
        }
    }
}
