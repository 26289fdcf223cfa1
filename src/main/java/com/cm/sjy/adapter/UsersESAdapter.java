/*
 * Binds user sections for a selectable list: each content row shows a circular avatar loaded from
 * the user's head URL and the user's name, while section headers and header refresh do nothing.
 * The checkbox follows the selected state, and it is listed both as shown in edit mode and as gone
 * in normal mode, so the base adapter toggles it with the edit state.
 */
package com.cm.sjy.adapter;

import android.widget.ImageView;

import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.UsersSimpleItem;
import com.cm.sjy.bean.section.UsersSection;
import com.cm.weixiangji.R;

import java.util.List;

/**
 * 展示我分享给别人 用户列表及其文件 分享列表和分享给我的文件
 */
public class UsersESAdapter extends EditSectionAdapter<UsersSection> {

    public UsersESAdapter(List<UsersSection> data) {
        super(R.layout.item_users_es_content, R.layout.item_section_stub, data);
    }

    @Override
    protected void setSelectedRefreshView(CMViewHolder helper, boolean selected) {
        helper.setChecked(R.id.cb_selected, selected);
    }

    @Override
    protected void convert(CMViewHolder helper, UsersSection item) {
        // Base binding runs first, then the avatar and name are filled in.
        super.convert(helper, item);
        UsersSimpleItem mItem = item.t;
        WorkApp.finalBitmap.displayCircle(((ImageView) helper.getView(R.id.img_thumb)), mItem.headUrl);
        // A null name is shown as the text "null".
        helper.setText(R.id.txt_name, mItem.name + "");
    }

    @Override
    protected void convertHead(CMViewHolder helper, UsersSection item) {

    }

    @Override
    protected void refreshHeaderView(CMViewHolder helper, boolean selected) {

    }

    @Override
    protected int[] getViewIdsEditVisible() {
        return new int[]{R.id.cb_selected};
    }

    @Override
    protected int[] getViewIdsNormalGone() {
        return new int[]{R.id.cb_selected};
    }

}
