/*
 * A variant of the label list using the done layout. It binds name, positive file count and update
 * time as LabelESAdapter does, but registers no child clicks and overrides none of the mode id
 * hooks.
 */
package com.cm.sjy.adapter;

import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.bean.section.LabelSection;
import com.cm.sjy.protocol.CMLabel;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import java.util.List;

public class SLabelESAdapter extends EditSectionAdapter<LabelSection> {

    public SLabelESAdapter(List<LabelSection> data) {
        super(R.layout.item_label_content_done, R.layout.item_section_stub, data);
    }

    @Override
    protected void refreshHeaderView(CMViewHolder holder, boolean isSelected) {
    }

    @Override
    protected void setSelectedRefreshView(CMViewHolder holder, boolean isSelected) {
        // setVisible(false) makes the mark invisible but keeps its space, so selected and
        // unselected rows stay aligned.
        holder.setVisible(R.id.cb_selected, isSelected);
    }

    @Override
    protected void convert(CMViewHolder helper, LabelSection item) {
        super.convert(helper, item);
        CMLabel label = item.t;

        // With fileNum 0 the count view is hidden and set to empty text, so a recycled row shows
        // no old count.
        helper.setText(R.id.txt_file_name, label.name)
                .setVisible(R.id.txt_file_num, label.fileNum > 0)
                .setText(R.id.txt_file_num, label.fileNum > 0 ? MethodUtils.getString(R.string._1_d_base_file_num, label.fileNum) : "")
                .setText(R.id.txt_des, MethodUtils.formatCurrentTime5(label.updateTime));
    }

    @Override
    protected void convertHead(CMViewHolder helper, LabelSection item) {

    }
}
