/*
 * Wraps a failed move/copy entry, or a header string, as a list section item for the error
 * adapter. Every constructor simply delegates to CMBaseSectionBean, which takes the extra isMore
 * value where one is given.
 */
package com.cm.sjy.ui.remote.external.copy;

import com.cm.sjy.bean.CMBaseSectionBean;

public class MoveCopyFileErrorSection extends CMBaseSectionBean<MoveCopyFileErrorListResponse.ListPathBean> {
    public MoveCopyFileErrorSection(boolean isHeader, String header, int isMore) {
        super(isHeader, header, isMore);
    }

    public MoveCopyFileErrorSection(MoveCopyFileErrorListResponse.ListPathBean listPathBean, int isMore) {
        super(listPathBean, isMore);
    }

    public MoveCopyFileErrorSection(MoveCopyFileErrorListResponse.ListPathBean listPathBean) {
        super(listPathBean);
    }
}
