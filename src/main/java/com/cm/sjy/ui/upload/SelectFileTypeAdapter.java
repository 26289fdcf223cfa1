/*
 * Binds ClassficationBean items into the item_select_file_type grid cell by setting the icon
 * drawable and the name text. An exception while binding one item is logged, so the remaining
 * items still bind.
 */
package com.cm.sjy.ui.upload;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.utils.LogUtils;
import com.cm.weixiangji.R;

import java.util.List;

public class SelectFileTypeAdapter extends BaseQuickAdapter<ClassficationBean, BaseViewHolder> {
    public SelectFileTypeAdapter(List<ClassficationBean> data) {
        super(R.layout.item_select_file_type,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ClassficationBean item) {
        try {
            helper.setImageResource(R.id.img_icon,item.getIconDrawableId())
                    .setText(R.id.txt_name,item.getClassficationName())
            ;
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

}
