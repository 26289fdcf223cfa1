/*
 * Renders file entries on external-link screens on top of BaseFileESAdapter. After the base
 * binding it hides the edit controls and the right-side layout, then sets the one action icon from
 * a mode fixed at construction: a clickable delete icon when adding, a clickable download icon for
 * user details, and no icon for device details.
 */
package com.cm.sjy.ui.exlink.adapter;

import com.cm.sjy.adapter.BaseFileESAdapter;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.bean.section.BaseFileSection;
import com.cm.weixiangji.R;

import java.util.ArrayList;

public class ExLinkFileAdapter extends BaseFileESAdapter {
    public static final int STATE_DEVICE_DETAIL = 0;
    public static final int STATE_ADD = 1;
    public static final int STATE_USER_DETAIL = 2;

    public int state = 0;

    public ExLinkFileAdapter(int state) {
        super(R.layout.views_adapter_exlink_item_file_content, new ArrayList());
        this.state = state;
    }


    @Override
    protected void convert(CMViewHolder helper, BaseFileSection item) {
        super.convert(helper, item);
        setViewVisible(helper, getViewIdsEditGone(), false);
        setViewVisible(helper, getViewIdsEditVisible(), false);
        setViewVisible(helper, R.id.layout_right, false);


        // A state outside the three constants leaves the action view as the layout or the recycled
        // row left it.
        if (state  == STATE_ADD) {
            helper.setVisible(R.id.exlink_item_action, true)
                    .setImageResource(R.id.exlink_item_action, R.drawable.red_delete_2)
            .addOnClickListener(R.id.exlink_item_action);
        } else if (state == STATE_DEVICE_DETAIL){
            helper.setVisible(R.id.exlink_item_action, false);
        } else if (state == STATE_USER_DETAIL) {
            helper.setVisible(R.id.exlink_item_action, true)
                    .setImageResource(R.id.exlink_item_action, R.drawable.exlink_detail_right_download)
                    .addOnClickListener(R.id.exlink_item_action);
        }
    }
}
