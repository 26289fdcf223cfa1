/*
 * Lists permission groups, each drawn with an avatar collage, name and description, and keeps a
 * list of the groups the user has picked. A tap on a row toggles that group in the list and
 * rebinds just that row, whose checkbox state is read from the list on each bind. The model with
 * id -1 shows its bare name with no member count or description. Membership is tested with
 * List.contains, so Model equality decides what counts as selected.
 */
package com.cm.sjy.ui.photoalbum.adaper;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.ui.photoalbum.FamilyPermissionSetFragment;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

public class FamilyPermissionUserGroupAdapter extends BaseQuickAdapter<FamilyPermissionSetFragment.Model, CMViewHolder> {

    /**
     * getSelected returns this live list and setSelected stores the caller's list object itself,
     * so changes on either side are shared.
     */
    private List<FamilyPermissionSetFragment.Model> selected = new ArrayList<>();

    public FamilyPermissionUserGroupAdapter(List<FamilyPermissionSetFragment.Model> tModelList) {
        super(R.layout.adapter_familypermissionusergroup, tModelList);
    }

    @Override
    protected void convert(final CMViewHolder helper, final FamilyPermissionSetFragment.Model groupModel) {
        convertGroupImage(helper, groupModel);
        // Row whose name is shown with no count and whose description view is gone.
        if (groupModel.id == -1) {
            helper.setText(R.id.txt_name, "" + groupModel.name)
                    .setGone(R.id.txt_des, false);
        } else {
            // E.g. a group named Home with 3 members shows "Home(3)".
            helper.setText(R.id.txt_name, groupModel.name + "(" + groupModel.members.size() + ")");
            helper.setText(R.id.txt_des, groupModel.desc).setVisible(R.id.txt_des, true);
        }
        ((ImageView) helper.getView(R.id.cb_head_selected)).setSelected(isSelected(groupModel));

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it matches the row even if items have
                // moved since binding.
                setSelect(groupModel, helper.getAbsoluteAdapterPosition());
            }
        });
    }


    /**
     * Each branch sets all eight avatar views because holders are reused; an earlier layout would
     * otherwise stay visible.
     */
    private void convertGroupImage(CMViewHolder helper, FamilyPermissionSetFragment.Model groupModel) {
        if (groupModel.members.size() == 1) {
            helper.setVisible(R.id.image_one, true)
                    .setVisible(R.id.image_two_1, false)
                    .setVisible(R.id.image_two_2, false)
                    .setVisible(R.id.image_three_1, false)
                    .setVisible(R.id.image_three_2, false)
                    .setVisible(R.id.image_three_3, false)
                    .setVisible(R.id.image_four_1, false)
                    .setVisible(R.id.image_four_2, false);
            WorkApp.finalBitmap.displayCircle(helper.getView(R.id.image_one), groupModel.members.get(0).headImg);
        } else if (groupModel.members.size() == 2) {
            helper.setVisible(R.id.image_one, false)
                    .setVisible(R.id.image_two_1, true)
                    .setVisible(R.id.image_two_2, true)
                    .setVisible(R.id.image_three_1, false)
                    .setVisible(R.id.image_three_2, false)
                    .setVisible(R.id.image_three_3, false)
                    .setVisible(R.id.image_four_1, false)
                    .setVisible(R.id.image_four_2, false);
            WorkApp.finalBitmap.displayCircle(helper.getView(R.id.image_two_1), groupModel.members.get(0).headImg);
            WorkApp.finalBitmap.displayCircle(helper.getView(R.id.image_two_2), groupModel.members.get(1).headImg);
        } else if (groupModel.members.size() == 3) {
            helper.setVisible(R.id.image_one, false)
                    .setVisible(R.id.image_two_1, false)
                    .setVisible(R.id.image_two_2, false)
                    .setVisible(R.id.image_three_1, true)
                    .setVisible(R.id.image_three_2, true)
                    .setVisible(R.id.image_three_3, true)
                    .setVisible(R.id.image_four_1, false)
                    .setVisible(R.id.image_four_2, false);
            WorkApp.finalBitmap.displayCircle(helper.getView(R.id.image_three_1), groupModel.members.get(0).headImg);
            WorkApp.finalBitmap.displayCircle(helper.getView(R.id.image_three_2), groupModel.members.get(1).headImg);
            WorkApp.finalBitmap.displayCircle(helper.getView(R.id.image_three_3), groupModel.members.get(2).headImg);
        } else if (groupModel.members.size() >= 4) {
            helper.setVisible(R.id.image_one, false)
                    .setVisible(R.id.image_two_1, false)
                    .setVisible(R.id.image_two_2, false)
                    .setVisible(R.id.image_three_1, false)
                    .setVisible(R.id.image_three_2, true)
                    .setVisible(R.id.image_three_3, true)
                    .setVisible(R.id.image_four_1, true)
                    .setVisible(R.id.image_four_2, true);
            WorkApp.finalBitmap.displayCircle(helper.getView(R.id.image_three_2), groupModel.members.get(0).headImg);
            WorkApp.finalBitmap.displayCircle(helper.getView(R.id.image_three_3), groupModel.members.get(1).headImg);
            WorkApp.finalBitmap.displayCircle(helper.getView(R.id.image_four_1), groupModel.members.get(2).headImg);
            WorkApp.finalBitmap.displayCircle(helper.getView(R.id.image_four_2), groupModel.members.get(3).headImg);
        } else {
            helper.setVisible(R.id.image_one, false)
                    .setVisible(R.id.image_two_1, false)
                    .setVisible(R.id.image_two_2, false)
                    .setVisible(R.id.image_three_1, false)
                    .setVisible(R.id.image_three_2, false)
                    .setVisible(R.id.image_three_3, false)
                    .setVisible(R.id.image_four_1, false)
                    .setVisible(R.id.image_four_2, false);
        }
    }


    public List<FamilyPermissionSetFragment.Model> getSelected() {
        return selected;
    }

    /**
     * Any row may change its checkbox, so the whole list is redrawn.
     */
    public void setSelected(List<FamilyPermissionSetFragment.Model> selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    /**
     * Toggle: an existing entry is removed and a new one added, so the list never holds the same
     * group twice through this path.
     */
    public void setSelect(FamilyPermissionSetFragment.Model item, int position) {
        if (selected.contains(item)) {
            selected.remove(item);
        } else {
            selected.add(item);
        }
        notifyItemChanged(position);
    }

    public boolean isSelected(FamilyPermissionSetFragment.Model model) {
        return selected.contains(model);
    }
}
