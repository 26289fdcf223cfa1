/*
 * Paged response holding user infos and a list of album groups, each ListPathBean carrying album
 * details plus its own CMFile list. getRespSize counts the groups in listPath, not users or files.
 */
package com.cm.sjy.ui.photoalbum.service;

import com.cm.sjy.protocol.CMFile;
import com.cm.sjy.protocol.request.v3.V3BasePageResp;
import com.cm.sjy.ui.photoalbum.model.UserInfosBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FamliyDTDataResp extends V3BasePageResp {
    /**
     * Both lists start empty, and the getters hand back these live lists.
     */
    private List<UserInfosBean> UserInfos = new ArrayList<>();
    private List<ListPathBean> listPath = new ArrayList<>();

    @Override
    public int getRespSize() {
        return listPath.size();
    }

    public List<UserInfosBean> getUserInfos() {
        return UserInfos;
    }

    public List<ListPathBean> getListPath() {
        return listPath;
    }

    /**
     * Serializable album group: id, name, owner, creation time, file count, recentDay and
     * addDataId, plus its files in list. Only addDataId has a setter.
     */
    public static class ListPathBean implements Serializable {
        private int id;
        private String name;
        private String owner;
        //创建时间
        private long createTime;
        //文件数量
        private int fileNum;
        private int recentDay;
        /**
         * A long, the same type as the addDataId taken by HomeActionPhotoListReq and
         * opeActionAttention.
         */
        private long addDataId;

        private List<CMFile> list = new ArrayList<>();

        public int getRecentDay() {
            return recentDay;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getOwner() {
            return owner;
        }

        public long getCreateTime() {
            return createTime;
        }

        public int getFileNum() {
            return fileNum;
        }

        public List<CMFile> getList() {
            return list;
        }

        public long getAddDataId() {
            return addDataId;
        }

        public void setAddDataId(long addDataId) {
            this.addDataId = addDataId;
        }
    }

}
