/*
 * Holds the BaseGroupInfoModel list from a get-all-groups response.
 */
package com.cm.sjy.ui.users.v3;

import java.util.List;

public class GetAllGroupListResp {
    private List<BaseGroupInfoModel> list;

    public List<BaseGroupInfoModel> getList() {
        return list;
    }

    public void setList(List<BaseGroupInfoModel> list) {
        this.list = list;
    }
}
