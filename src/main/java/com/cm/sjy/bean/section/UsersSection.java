/*
 * Section row for simple user lists; an item row gets type 0 unless one is given, and the header
 * form takes text and a type.
 */
package com.cm.sjy.bean.section;

import com.cm.sjy.bean.CMBaseSectionBean;
import com.cm.sjy.bean.item.UsersSimpleItem;

public class UsersSection extends CMBaseSectionBean<UsersSimpleItem> {
    public UsersSection(UsersSimpleItem item) {
        this(item,0);
    }

    public UsersSection(UsersSimpleItem item, int type) {
        super(item, type);
    }

    public UsersSection(boolean isHeader, String header, int type) {
        super(isHeader, header, type);
    }
}
