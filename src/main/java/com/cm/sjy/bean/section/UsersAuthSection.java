/*
 * Section row for the user-authorization list, built as a header from text and a type or as a
 * UsersAuthItem row.
 */
package com.cm.sjy.bean.section;

import com.cm.sjy.bean.CMBaseSectionBean;
import com.cm.sjy.bean.item.UsersAuthItem;

public class UsersAuthSection extends CMBaseSectionBean<UsersAuthItem> {
    public UsersAuthSection(UsersAuthItem item, int type) {
        super(item, type);
    }

    public UsersAuthSection(boolean isHeader, String header, int type) {
        super(isHeader, header, type);
    }
}
