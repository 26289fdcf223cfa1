/*
 * List adapter that draws each CMYunPanModel into R.layout.yunpan_list_item, with name in the name
 * view and status in the desc view.
 */
package com.cm.sjy.ui.yunpan;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.base.BaseSupportFragment;
import com.cm.weixiangji.R;

import java.util.ArrayList;

public class YunPanAdapter extends BaseQuickAdapter<CMYunPanModel, BaseViewHolder> {

    BaseSupportFragment fragment;

    public YunPanAdapter(BaseSupportFragment fragment) {
        // Starts with an empty list; YunPanListFragment fills it through setNewData.
        super(R.layout.yunpan_list_item, new ArrayList());
        this.fragment = fragment;

    }

    @Override
    protected void convert(BaseViewHolder helper, CMYunPanModel item) {
        helper.setText(R.id.name, item.name);
        helper.setText(R.id.desc, item.status);

    }

}
