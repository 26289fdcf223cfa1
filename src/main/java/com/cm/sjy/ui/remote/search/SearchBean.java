/*
 * Serializable search state: query text, search-type code and a disk serial. clone makes a shallow
 * copy; if cloning throws, the error is logged and this same instance is returned.
 */
package com.cm.sjy.ui.remote.search;

import com.cm.sjy.utils.LogUtils;

import java.io.Serializable;

public class SearchBean implements Serializable, Cloneable {

    public String keyValue = "";
    public int findFileType = 1;// 1=文件名 2=日期 3=月份 4=标签 5=标签文件 6=分享 8=更多页面里的本地文件

    public String diskSerial;

    @Override
    protected SearchBean clone() throws CloneNotSupportedException {
        try {
            return (SearchBean) super.clone();
        } catch (CloneNotSupportedException e) {
            LogUtils.e(e.toString());
        }
        return this;
    }
}
