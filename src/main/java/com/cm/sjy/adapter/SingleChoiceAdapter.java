/*
 * Base for single-choice lists. Each row shows the bean's name, and the row whose type equals the
 * public type field gets the right-hand mark and a selected name view. Changing type only shows
 * after the rows are bound again.
 */
package com.cm.sjy.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.bean.SingleChoiceBean;
import com.cm.weixiangji.R;

import java.util.List;

public abstract class SingleChoiceAdapter<T extends SingleChoiceBean> extends BaseQuickAdapter<T, BaseViewHolder> {

    public int type;

    public SingleChoiceAdapter(List<T> data) {
        super(R.layout.item_single_choice, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, T item) {
        // The same comparison drives the mark and the selected state, so at most the rows sharing
        // that type show as chosen.
        helper.setText(R.id.txt_name , item.name)
                .setVisible(R.id.img_right , type == item.type)
                .getView(R.id.txt_name)
                .setSelected(type == item.type);

    }
}
