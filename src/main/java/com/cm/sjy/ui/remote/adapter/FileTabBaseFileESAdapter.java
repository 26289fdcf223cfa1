/*
 * Grid adapter for the file tab that lays files out as fixed-width cells, each a third of the
 * screen wide. It reuses the base adapter's binding, makes each cell's main layout clickable and
 * long-clickable, and drops the thumbnail from the child-click ids. It shows the name from the
 * cached entry and hides the right-hand view on cells that hold an item.
 */
package com.cm.sjy.ui.remote.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.cm.sjy.adapter.BaseFileESAdapter;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.section.BaseFileSection;
import com.cm.weixiangji.R;

public class FileTabBaseFileESAdapter extends BaseFileESAdapter {

    public FileTabBaseFileESAdapter() {
        // Starts with no data list; content is supplied to the base adapter later.
        super(null);
    }

    @Override
    protected int gridLayoutRes() {
        return R.layout.item_file_tab_grid_layout;
    }

    @Override
    protected void setDotVisible(CMViewHolder holder, BaseFileSection item) {
        // The name comes from whatever item checkNewCache returns for this holder and section, not
        // directly from the section.
        com.cm.sjy.bean.item.BaseFileItem dotSection = checkNewCache(holder, item);
        holder.setText(R.id.txt_file_name, dotSection.name);
    }

    @Override
    protected void covertGrid(CMViewHolder helper, final BaseFileSection item) {
        super.covertGrid(helper, item);
        helper.addOnClickListener(R.id.file_tab_grid_item_mian_layout);
        helper.addOnLongClickListener(R.id.file_tab_grid_item_mian_layout);
        // The thumbnail id is dropped from the child-click set, so only the main layout's
        // listeners stay registered for this cell.
        helper.getChildClickViewIds().remove(R.id.img_thumb);

        View convertView = helper.convertView;

        // three items per row
        int mDividerPadding = WorkApp.mScreenWidth / 3;
        // Each cell gets a fixed width: with a 1080-pixel screen, 1080 / 3 = 360 pixels per cell.
        convertView.getLayoutParams().width = mDividerPadding;
        convertView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Sections without an item leave the right-hand view as it is.
        if (item.mItem == null) {
            return;
        }
        setViewVisible(helper, R.id.view_right, false);
    }


}
