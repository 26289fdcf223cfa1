/*
 * Group entry for multi-type adapter lists; its view type is the isEdit flag, which defaults to 0,
 * and equality depends only on gName.
 */
package com.cm.sjy.ui.users.v3;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class BaseGroupInfoModel implements MultiItemEntity {
    public int gId;
    public    String gName ;
    public int isEdit;

    public int getItemType() {
        return isEdit;
    }

    public BaseGroupInfoModel() {
        this.isEdit = 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BaseGroupInfoModel gModel = (BaseGroupInfoModel) o;
        // Example: two models named "Family" with gIds 1 and 2 are equal, and two models with null
        // names are also equal.
        return gName != null ? gName.equals(gModel.gName) : gModel
                .gName == null;
    }

    @Override
    public String toString() {
        return "BaseGroupInfoModel{" +
                "gId=" + gId +
                ", gName='" + gName + '\'' +
                ", isEdit=" + isEdit +
                '}';
    }
}
