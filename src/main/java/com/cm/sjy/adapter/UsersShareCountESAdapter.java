/*
 * Binds sections of users with a description and an owner marker: headers show the section header
 * text, and rows show a circular avatar, the name, the description and an owner badge. Selection
 * and header refresh hooks are empty, and getViewIdsNormalGone returns an empty array, so no view
 * is hidden outside edit mode.
 */
package com.cm.sjy.adapter;

import android.widget.ImageView;

import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.UsersAuthItem;
import com.cm.sjy.bean.section.UsersAuthSection;
import com.cm.weixiangji.R;

import java.util.List;

public class UsersShareCountESAdapter extends EditSectionAdapter<UsersAuthSection> {

    public UsersShareCountESAdapter(List<UsersAuthSection> data) {
        super(R.layout.item_users_auth, R.layout.item_section_users_auth, data);
    }

    @Override
    protected void refreshHeaderView(CMViewHolder helper, boolean selected) {

    }

    @Override
    protected void setSelectedRefreshView(CMViewHolder helper, boolean selected) {
    }

    @Override
    protected void convertHead(CMViewHolder helper, UsersAuthSection item) {
        helper.setText(R.id.txt_header, item.header);
    }

    @Override
    protected void convert(CMViewHolder helper, UsersAuthSection item) {
        super.convert(helper, item);
        UsersAuthItem mItem = item.t;
        WorkApp.finalBitmap.displayCircle((ImageView) helper.getView(R.id.img_thumb), mItem.headUrl);
        // The badge is hidden here first; the call below sets its image and shows it only when
        // mItem.isOwner is true, so that later call decides its final state.
        helper.setText(R.id.txt_name, mItem.name)
                .setVisible(R.id.img_owner_tag, false)
                .setText(R.id.txt_des, mItem.des);
        helper.setImageResource(R.id.img_owner_tag, R.drawable.user_owner)
                .setVisible(R.id.img_owner_tag, mItem.isOwner);
    }

    @Override
    protected int[] getViewIdsNormalGone() {
        return new int[]{};
    }

}
