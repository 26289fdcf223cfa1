/*
 * Declares how a download service reports its directory count, keeps a data type, and collects the
 * child sections under a root file.
 */
package com.cm.sjy.service;

import com.cm.sjy.bean.item.AbsFileItem;
import com.cm.sjy.bean.section.AbsFileSection;

import java.util.List;

public interface IDownloadService<T extends AbsFileSection, K extends AbsFileItem> {

    /**
     * 有子目录的文件总个数
     */
    int getDirCount();

    int getDataType();

    void setDataType(int dataType);

    /**
     * 下载所有的子目录
     */
    List<T> getAllChildFile(final int dataType, K rootFile, boolean shouldDownLoadSectionFiles);
}
