/*
 * Binds public group file rows: a name, an owner-only marker, a clickable control button, and a
 * description joining the formatted total size, a time and a status text. In the picking mode set
 * by setIsAddFileToChoose, the description and marker are hidden and the control shows a right
 * arrow.
 */
package com.cm.sjy.ui.share.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.ui.share.logic.PubGroupListSortView;
import com.cm.sjy.ui.share.model.PubGroupListModel;
import com.cm.sjy.utils.CMConvertUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import java.util.List;

public class PubGroupListAdapter extends BaseQuickAdapter<PubGroupListModel, CMViewHolder> {
    /**
     * Holds a sort type, taken from the first entry of timeSortType and restored by reSetConditon.
     * Nothing in this adapter reads it.
     */
    public int condition = 0;

    /**
     * 是否是从添加文件
     */
    boolean isAddFileToChoose = false;

    public PubGroupListAdapter(List<PubGroupListModel> data) {
        super(R.layout.adapter_pub_group_file_list_item, data);
        reSetConditon();
    }

    public void reSetConditon() {
        condition = PubGroupListSortView.timeSortType()[0];
    }


    @Override
    protected void convert(CMViewHolder helper, PubGroupListModel item) {
        helper.setText(R.id.pub_group_file_name, item.getName());
        helper.setVisible(R.id.can_control, item.meIsOwer());
        helper.addOnClickListener(R.id.pub_group_file_control);
        // Status 0 shows the creation time with the status0 text. Any other status shows the
        // last-modified time with the status1 text.
        helper.setText(R.id.pub_group_file_des, MethodUtils.getString(R.string.pub_group_file_list_des,
                CMConvertUtils.byte2FitMemorySize(item.getTotalSize()),
                MethodUtils.formatCurrentTime5(item.getStatus() == 0 ? item.getCreateTime() : item.getLastModified()),
                MethodUtils.getString(item.getStatus() == 0 ? R.string.pub_group_file_list_status0 : R.string.pub_group_file_list_status1))
        );
        // This branch only hides views and nothing here shows them again, so the flag must be set
        // before rows bind.
        if (isAddFileToChoose) {
            helper.setGone(R.id.pub_group_file_des, false)
                    .setGone(R.id.can_control, false);
            helper.setImageResource(R.id.pub_group_file_control, R.drawable.arrow_right);
        }


    }


    public void setIsAddFileToChoose(boolean addFileToChoose) {
        isAddFileToChoose = addFileToChoose;
    }
}
