/*
 * Shows groups and members in one editable sectioned list. A MultiTypeDelegate picks view type 1
 * or 2 from the runtime class of each entry's extendObj, and convert sends the row to the matching
 * binder on the view holder. In edit mode the checkbox is visible; in normal mode it is removed,
 * and selection is drawn by checking it.
 */
package com.cm.sjy.adapter;

import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.bean.item.GroupsItem;
import com.cm.sjy.bean.section.GroupsSection;
import com.cm.sjy.protocol.Group;
import com.cm.sjy.protocol.Member;
import com.cm.weixiangji.R;

import java.util.List;

public class GroupsUsersESAdapter extends EditSectionAdapter<GroupsSection> {

    public GroupsUsersESAdapter(List<GroupsSection> data) {
        super(R.layout.item_groups_es_content_cb, R.layout.item_section_stub, data);
        setMultiTypeDelegate(new MultiTypeDelegate<GroupsSection>() {
            @Override
            protected int getItemType(final GroupsSection entity) {
                if (entity.t.extendObj instanceof Group) {
                    return 1;
                } else if (entity.t.extendObj instanceof Member) {
                    return 2;
                }
                return 1;
            }
        });

        // Type 1 reuses the constructor's default content layout; type 2 inflates the member
        // layout.
        getMultiTypeDelegate().registerItemType(1, R.layout.item_groups_es_content_cb)
                .registerItemType(2, R.layout.item_users_es_content);
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Returns the delegate's type for every position, so convert below sees 1 or 2.
        return getMultiItemType(position);
    }

    @Override
    protected void refreshHeaderView(CMViewHolder holder, boolean isSelected) {
    }

    @Override
    protected void setSelectedRefreshView(CMViewHolder holder, boolean isSelected) {
        holder.setChecked(R.id.cb_selected, isSelected);
    }

    @Override
    protected void convert(CMViewHolder helper, GroupsSection item) {
        super.convert(helper, item);
        // Any other view type gets only the base binding.
        switch (helper.getItemViewType()) {
            case 1:
                convertGroup(helper, item);
                break;
            case 2:
                convertMember(helper, item);
                break;
        }
    }

    private void convertMember(CMViewHolder helper, GroupsSection item) {
        // Safe cast only because type 2 is assigned only when extendObj is a Member.
        Member member = (Member) item.t.extendObj;
        helper.convertMember(member);

    }

    private void convertGroup(CMViewHolder helper, GroupsSection item) {
        helper.covertGroup(item.t);
    }

    @Override
    protected int[] getViewIdsNormalGone() {
        // cb_selected is removed in normal mode and, through the edit-visible hook below, shown
        // again in edit mode.
        return new int[]{R.id.cb_selected};
    }

    @Override
    protected int[] getViewIdsEditVisible() {
        return new int[]{R.id.cb_selected};
    }

    @Override
    protected void convertHead(CMViewHolder helper, GroupsSection item) {
    }
}
