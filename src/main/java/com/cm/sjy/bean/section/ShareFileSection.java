/*
 * Section row for shared files, built as a header or as a ShareFileItem row with a type.
 */
package com.cm.sjy.bean.section;

import com.cm.sjy.bean.item.ShareFileItem;

public class ShareFileSection extends AbsFileSection<ShareFileItem> {

    public ShareFileSection(boolean isHeader, String header, int type) {
        super(isHeader, header, type);
    }

    public ShareFileSection(ShareFileItem item, int type) {
        super(item, type);
    }
}
