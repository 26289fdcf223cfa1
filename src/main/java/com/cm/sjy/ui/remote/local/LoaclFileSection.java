/*
 * Wraps a LocalFileItem, or a header string, as a file section for local file lists. Each
 * constructor delegates directly to AbsFileSection.
 */
package com.cm.sjy.ui.remote.local;

import com.cm.sjy.bean.item.LocalFileItem;
import com.cm.sjy.bean.section.AbsFileSection;

public class LoaclFileSection extends AbsFileSection<LocalFileItem> {
    public LoaclFileSection(boolean isHeader, String header, int isMore) {
        super(isHeader, header, isMore);
    }

    public LoaclFileSection(LocalFileItem localFileItem, int isMore) {
        super(localFileItem, isMore);
    }

    public LoaclFileSection(LocalFileItem localFileItem) {
        super(localFileItem);
    }

}
