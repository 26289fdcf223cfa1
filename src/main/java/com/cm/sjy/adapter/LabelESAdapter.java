/*
 * Each label row shows its name, a file count only when positive, and its formatted update time.
 * The checkbox, right panel and right view are reported as child clicks. The mode hooks swap
 * views: view_right shows in normal mode and is gone in edit mode, and cb_selected does the
 * reverse.
 */
package com.cm.sjy.adapter;

import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.bean.section.LabelSection;
import com.cm.sjy.protocol.CMLabel;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import java.util.List;

/**
 * Describe:用于显示标签列表
 */
public class LabelESAdapter extends EditSectionAdapter<LabelSection> {

    public LabelESAdapter(List<LabelSection> data) {
        super(R.layout.item_label_content, R.layout.item_section_stub, data);
    }

    @Override
    protected void refreshHeaderView(CMViewHolder holder, boolean isSelected) {
    }

    @Override
    protected void setSelectedRefreshView(CMViewHolder holder, boolean isSelected) {
        // Selection uses the view's selected state, not a checked state, so the checkbox drawable
        // must react to selected.
        holder.getView(R.id.cb_selected).setSelected(isSelected);
    }

    @Override
    protected void convert(CMViewHolder helper, LabelSection item) {
        super.convert(helper, item);
        CMLabel label = item.t;

        // fileNum drives both visibility and text. At 0 the view is hidden and emptied, so a
        // recycled row keeps no stale count; e.g. 5 formats the count string with 5.
        helper.setText(R.id.txt_file_name, label.name)
                .setVisible(R.id.txt_file_num, label.fileNum > 0)
                .setText(R.id.txt_file_num, label.fileNum > 0 ? MethodUtils.getString(R.string._1_d_base_file_num, label.fileNum) : "")
                .setText(R.id.txt_des, MethodUtils.formatCurrentTime5(label.updateTime))
                .addOnClickListener(R.id.cb_selected)
                .addOnClickListener(R.id.layout_right)
                .addOnClickListener(R.id.view_right);
    }

    @Override
    protected void convertHead(CMViewHolder helper, LabelSection item) {

    }

    @Override
    protected int[] getViewIdsNormalVisible() {
        return new int[]{R.id.view_right};
    }

    @Override
    protected int[] getViewIdsNormalGone() {
        return new int[]{R.id.cb_selected};
    }

    @Override
    protected int[] getViewIdsEditGone() {
        return new int[]{R.id.view_right};
    }

    @Override
    protected int[] getViewIdsEditVisible() {
        return new int[]{R.id.cb_selected};
    }
}
