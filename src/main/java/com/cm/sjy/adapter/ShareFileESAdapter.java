/*
 * Shows shared files in sections headed by a user layout, building on AbsFileESAdapter's list and
 * grid binding. convert adds the owner's avatar and name and removes the collect icon, public tag
 * and label. Each view is touched only when the current layout contains it, because list and grid
 * layouts differ. selectItemState reports whether the selection holds files of the current user,
 * of others, or both.
 */
package com.cm.sjy.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.section.ShareFileSection;
import com.cm.weixiangji.R;

import java.util.List;

public class ShareFileESAdapter extends AbsFileESAdapter<ShareFileSection> {

    public ShareFileESAdapter(List<ShareFileSection> data) {
        super(R.layout.item_share_file_content, R.layout.item_section_users_auth, data);
    }

    @Override
    protected void convertHead(CMViewHolder helper, ShareFileSection item) {
        // Concatenating with "" turns a null header into the text "null" rather than throwing.
        helper.setText(R.id.txt_header, item.header + "");
    }

    @Override
    protected void convert(CMViewHolder helper, ShareFileSection item) {
        super.convert(helper, item);
        View viewOwnerImg = helper.getView(R.id.img_owner_head);
        if (viewOwnerImg != null) {
            viewOwnerImg.setVisibility(View.VISIBLE);
            WorkApp.finalBitmap.displayCircle((ImageView) helper.getView(R.id.img_owner_head), item.t.getOwnerImgUrl());
        }
        TextView viewOwnerName = helper.getView(R.id.txt_owner_name);
        if (viewOwnerName != null) {
            viewOwnerName.setVisibility(View.VISIBLE);
            viewOwnerName.setText(item.t.getOwnerName());
        }
        if (helper.getView(R.id.img_wxj_collect) != null) {
            helper.setGone(R.id.img_wxj_collect, false);
        }

        if (helper.getView(R.id.public_file_tag) != null) {
            helper.setGone(R.id.public_file_tag, false);
        }

        if (helper.getView(R.id.txt_label) != null) {
            helper.setGone(R.id.txt_label , false);
        }

    }

    public boolean[] selectItemState() {
        // b[0] becomes true for any selected own file and b[1] for any other file; headers are
        // skipped. The loop stops once both are true, e.g. a selection of header, own file, other
        // file ends at the third entry with {true, true}.
        boolean[] b = {false, false};
        for (ShareFileSection section : getSelectedSection()) {
            if (!section.isHeader) {
                if (section.t.isMyFile()) {
                    b[0] = true;
                } else {
                    b[1] = true;
                }
            }
            if (b[0] && b[1]) {
                break;
            }
        }
        return b;
    }

    @Override
    protected void displayItem(CMViewHolder helper, ShareFileSection item) {
        super.displayItem(helper, item);

        helper.addOnClickListener(R.id.item_check_right);

        helper.addOnClickListener(R.id.layout_file_item);

    }

    @Override
    protected void setDotVisible(CMViewHolder helper, ShareFileSection item) {
        //无需加小红点
        helper.setText(R.id.txt_file_name , ((BaseFileItem)item.mItem).name);
    }

    @Override
    protected int gridLayoutRes() {
        return R.layout.item_file_tab_grid_layout;
    }

    @Override
    protected void covertGrid(CMViewHolder helper, ShareFileSection item) {
        super.covertGrid(helper, item);
        helper.addOnClickListener(R.id.file_tab_grid_item_mian_layout);
        helper.addOnLongClickListener(R.id.file_tab_grid_item_mian_layout);
        // Takes img_thumb out of the holder's child-click ids, so the main grid layout registered
        // above is the reported click target.
        helper.getChildClickViewIds().remove(R.id.img_thumb);

        View convertView = helper.convertView;
        // Three cells per screen row, e.g. a 1080 px wide screen gives 360 px cells. Height wraps
        // content.
        convertView.getLayoutParams().width = WorkApp.mScreenWidth / 3;
        convertView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        helper.setVisible(R.id.img_owner_head_layout, true);
        // Entries with no mItem stop here after showing the owner head layout; only real items get
        // view_right hidden.
        if (item.mItem == null) {
            return;
        }

        setViewVisible(helper, R.id.view_right, false);
    }

}
