package com.cm.sjy.bean.authmanager;

import java.util.List;

/**
 * 授权设备分页列表: the rows of one page and the number of records in all pages.
 */
public class ListAuthDeviceBean {
    private List<AuthDeviceBean> list;
    private int totalNum;

    public List<AuthDeviceBean> getList() {
        return list;
    }

    public int getTotalNum() {
        return totalNum;
    }
}
