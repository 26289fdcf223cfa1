/*
 * Section row for external-device files: an item row built from an ExternalFileItem, with type 0
 * by default, or a header row built from text and a type.
 */
package com.cm.sjy.bean.section;

import com.cm.sjy.bean.item.ExternalFileItem;

public class ExternalFileSection extends AbsFileSection<ExternalFileItem> {

    public ExternalFileSection(ExternalFileItem item) {
        super(item);
    }

    public ExternalFileSection(ExternalFileItem item, int type) {
        super(item, type);
    }


    public ExternalFileSection(boolean isHeader, String header, int type) {
        super(isHeader, header, type);
    }


}
