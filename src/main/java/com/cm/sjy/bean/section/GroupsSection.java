/*
 * Section row for group lists, built either as a header from text and a type or as a GroupsItem
 * row.
 */
package com.cm.sjy.bean.section;

import com.cm.sjy.bean.CMBaseSectionBean;
import com.cm.sjy.bean.item.GroupsItem;

public class GroupsSection extends CMBaseSectionBean<GroupsItem> {
    public GroupsSection(boolean isHeader, String header, int type) {
        super(isHeader, header, type);
    }

    public GroupsSection(GroupsItem item, int type) {
        super(item, type);
    }


}
