/*
 * Binds share-list sections for a sectioned file adapter: header rows show the section's header
 * text, list rows reuse the base file-row binding and add click targets, and grid rows are sized
 * to a third of the screen width. The isOwner flag, set through setOwner before rows are bound,
 * decides whether list rows also fill the collect, public-tag and label views. Which views report
 * clicks depends on the inherited isEdited flag, so the whole file row becomes clickable only in
 * edit mode.
 */
package com.cm.sjy.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.section.ShareFileSection;
import com.cm.weixiangji.R;

import java.util.List;

/**
 * 展示我分享给别人 用户列表及其文件 分享列表和分享给我的文件
 */
public class UserShareFileESAdapter extends AbsFileESAdapter<ShareFileSection> {

    /**
     * Defaults to false, so owner-only views are left untouched unless setOwner(true) is called.
     */
    boolean isOwner = false;

    public void setOwner(boolean owner) {
        isOwner = owner;
    }

    public UserShareFileESAdapter(List<ShareFileSection> data) {
        super(R.layout.item_file_content, R.layout.item_section_users_auth, data);
    }

    @Override
    protected void convertHead(CMViewHolder helper, ShareFileSection item) {
        // Concatenating with an empty string turns a null header into the text "null" instead of
        // passing null.
        helper.setText(R.id.txt_header, (item.header + ""));
    }

    @Override
    protected void displayItem(CMViewHolder helper, ShareFileSection item) {
        super.displayItem(helper, item);
        helper.addOnClickListener(R.id.layout_right);
        if (isEdited) {
            helper.addOnClickListener(R.id.layout_file_item);
        } else helper.getChildClickViewIds().remove(R.id.layout_file_item);
        BaseFileItem mItem = item.mItem;
        if (isOwner) {
            helper.showCollect(R.id.img_wxj_collect, mItem)
                    .showPublicTag(R.id.public_file_tag, mItem)
                    .setLabel(R.id.txt_label, mItem, true);

        }
    }

    @Override
    protected void setDotVisible(CMViewHolder helper, ShareFileSection item) {
        // This override only writes the wrapped item's name into the file-name text.
        helper.setText(R.id.txt_file_name, ((BaseFileItem) item.mItem).name);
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
        // Drops the thumbnail from the child-click ids so it no longer reports its own click.
        helper.getChildClickViewIds().remove(R.id.img_thumb);
        View convertView = helper.convertView;
        // Integer division gives each grid cell a third of the screen, e.g. 1080 px becomes 360 px
        // and 1081 px also becomes 360 px.
        int width = WorkApp.mScreenWidth / 3;
        convertView.getLayoutParams().width = width;
        convertView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        helper.setVisible(R.id.img_owner_head_layout, false);
        // Rows with no wrapped item keep view_right as it is.
        if (item.mItem == null) return;
        setViewVisible(helper, R.id.view_right, false);
    }

}
