/*
 * Binds each MoreMenuItem to the item_more_menu row: its icon, name and description, plus a badge
 * whose visibility follows item.badge. The badge is set only when the inflated row has a badge
 * view, so rows without one still bind.
 */
package com.cm.sjy.ui.more.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.bean.item.MoreMenuItem;
import com.cm.weixiangji.R;

import java.util.List;

public class MoreMenuItemAdapter extends BaseQuickAdapter<MoreMenuItem, BaseViewHolder> {

    public MoreMenuItemAdapter(List<MoreMenuItem> data) {
        super(R.layout.item_more_menu, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MoreMenuItem item) {

        helper.setImageResource(R.id.imageView, item.leftDrawableId)
                .setText(R.id.textView, item.name)
                .setText(R.id.textView2, item.des);
        //提示
        if (helper.getView(R.id.badge) != null) {
            helper.setVisible(R.id.badge, item.badge);
        }
    }
}
