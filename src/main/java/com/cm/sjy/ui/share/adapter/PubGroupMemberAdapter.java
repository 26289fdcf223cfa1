/*
 * Lists the members of a public group file with an avatar, a name, and a control label for owner,
 * edit right or download only. In edit mode a selection marker appears on every row except the
 * owner's. Selection is kept in an adapter list, and changes go out over EventBus as
 * SelectedNumChangeEvent counts and SelectAllEvent flags. setListModel must run before rows bind,
 * because convert reads the owner id from it.
 */
package com.cm.sjy.ui.share.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.event.SelectAllEvent;
import com.cm.sjy.event.SelectedNumChangeEvent;
import com.cm.sjy.ui.share.model.PubGroupListModel;
import com.cm.sjy.ui.share.model.PubGroupMemberModel;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PubGroupMemberAdapter extends BaseQuickAdapter<PubGroupMemberModel, CMViewHolder> {

    PubGroupListModel listModel;

    boolean isEditModel = false;


    /**
     * Uses PubGroupMemberModel equals for contains and remove. After selectAll it also holds the
     * owner, which getSelectModels filters out.
     */
    List<PubGroupMemberModel> select = new ArrayList<>();


    public PubGroupMemberAdapter(List<PubGroupMemberModel> data) {
        super(R.layout.adapter_pub_group_member_list_item, data);
    }

    public void setListModel(PubGroupListModel listModel) {
        this.listModel = listModel;
    }

    /**
     * Leaving edit mode drops the selection, and every row rebinds so the markers update.
     */
    public void setEditModel(boolean editModel) {
        isEditModel = editModel;
        if (!editModel) {
            select.clear();
        }
        notifyDataSetChanged();
    }

    public boolean isEditModel() {
        return isEditModel;
    }

    @Override
    protected void convert(CMViewHolder helper, PubGroupMemberModel item) {
        WorkApp.finalBitmap.displayCircle(helper.<ImageView>getView(R.id.image_icon), item.getHeadImg());
        helper.setText(R.id.member_name, item.getMarkName());
        helper.setVisible(R.id.control, true);
        helper.addOnClickListener(R.id.control);
        // The owner is matched by account id and gets the owner label whatever its authority
        // value.
        if (listModel.getOwer().equals(item.getAccId())) {
            helper.setText(R.id.control, R.string.pgf_member_contorl);

        } else {
            // Authority 1 gives the edit label; any other value gives the download label.
            if (item.getMemberAuthority() == 1) {
                //有控制权
                helper.setText(R.id.control, R.string.pgf_member_edit);
            } else {
                helper.setText(R.id.control, R.string.pgf_member_down);
            }
        }

        if (isEditModel) {
            helper.getView(R.id.img_select).setSelected(select.contains(item));
            helper.setVisible(R.id.img_select, !item.getAccId().equals(listModel.getOwer()));
        } else {
            // Outside edit mode the marker is hidden and deselected, so recycled rows show no
            // stale selection.
            helper.setGone(R.id.img_select, false);
            helper.getView(R.id.img_select).setSelected(false);
        }

    }


    /**
     * Returns a new list without the first selected entry whose account id equals the owner. The
     * break matters: removing inside a for-each and then continuing would throw
     * ConcurrentModificationException.
     */
    public List<PubGroupMemberModel> getSelectModels() {
        PubGroupMemberModel onwer = mData.get(0);
        List<PubGroupMemberModel> selectedOwer = new ArrayList<>();
        selectedOwer.addAll(select);
        for (PubGroupMemberModel member : selectedOwer) {
            if (member.getAccId().equals(listModel.getOwer())) {
                selectedOwer.remove(member);
                break;
            }
        }
        return selectedOwer;

    }

    public void selectAll() {
        int size = 0;
        boolean selectAll = false;
        // Works as a toggle. If all rows, or all but the owner, are selected, it clears; otherwise
        // it selects every row. For example, with 5 members and 4 non-owners selected it clears
        // and reports 0; with fewer selected it selects all and reports 4, which leaves out the
        // owner.
        if (select.size() == mData.size() || getSelectModels().size() + 1 == mData.size()) {
            //全选 清空
            select.clear();
            size = 0;
        } else {
            select.clear();
            select.addAll(mData);
            size = select.size() - 1;
            selectAll = true;
        }
        notifyDataSetChanged();
        EventBus.getDefault().post(new SelectedNumChangeEvent(size));
        EventBus.getDefault().post(new SelectAllEvent(selectAll));

    }

    /**
     * Toggles the item and redraws only its row. The posted count excludes the owner.
     * SelectAllEvent(true) fires once every non-owner is selected, for example 3 of 4 members;
     * dropping below that posts no false event here.
     */
    public void setSelect(PubGroupMemberModel item, int position) {

        if (select.contains(item)) {
            select.remove(item);
        } else {
            select.add(item);
        }
        notifyItemChanged(position);
        int size = getSelectModels().size();
        EventBus.getDefault().post(new SelectedNumChangeEvent(size));
        if (size + 1 == mData.size()) {
            EventBus.getDefault().post(new SelectAllEvent(true));
        }
    }


}
