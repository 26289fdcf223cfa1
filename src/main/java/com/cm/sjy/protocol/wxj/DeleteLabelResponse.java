/*
 * Serializable response holding a list of label entries, each pairing an int label id with an int
 * isDelete flag. The list is null until it is set.
 */
package com.cm.sjy.protocol.wxj;

import java.io.Serializable;
import java.util.List;

/**
 * 盘数据捕捉 删除标签
 */

public class DeleteLabelResponse implements Serializable{

    private static final long serialVersionUID = -134248321559869639L;

    private List<DeleteLabelsEntity> deleteLabels;

    public List<DeleteLabelsEntity> getDeleteLabels() {
        return deleteLabels;
    }

    public void setDeleteLabels(List<DeleteLabelsEntity> deleteLabels) {
        this.deleteLabels = deleteLabels;
    }

    /**
     * isDelete is an int, not a boolean, so whatever number the sender uses is kept as it is, with
     * no mapping to true or false.
     */
    public static class DeleteLabelsEntity {
        private int labelId;
        private int isDelete;

        public int getIsDelete() {
            return isDelete;
        }

        public void setIsDelete(int isDelete) {
            this.isDelete = isDelete;
        }

        public int getLabelId() {
            return labelId;
        }

        public void setLabelId(int labelId) {
            this.labelId = labelId;
        }
    }
}
