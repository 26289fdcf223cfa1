/*
 * Adds a list of BtTaskBean entries to the BaseResp fields; the list stays null until setList is
 * called.
 */
package com.cm.sjy.bean.bt;

import com.cm.sjy.protocol.response.BaseResp;

import java.util.List;

public class BtTaskResp extends BaseResp {

    private List<BtTaskBean> list;

    public List<BtTaskBean> getList() {
        return list;
    }

    public void setList(List<BtTaskBean> list) {
        this.list = list;
    }


}
