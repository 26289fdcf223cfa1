/*
 * Binds each conversion task to a list row showing its title, URL, status label, a retry button, a
 * selection checkbox and a read-only JS-support indicator. Edit mode and the selection set come
 * from the base adapter, and retry taps go to the fragment's child-click listener.
 */
package com.cm.sjy.ui.webtopdf.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.base.EditLoadMoreBaseQuickAdapter;
import com.cm.sjy.ui.webtopdf.model.WebToPDFModel;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;

import views.PrivacyTextView;

public class TaskListAdapter extends EditLoadMoreBaseQuickAdapter<WebToPDFModel> {
    public TaskListAdapter() {
        super(R.layout.views_webtopdf_item, new ArrayList<>());
    }

    @Override
    protected void convert(BaseViewHolder helper, WebToPDFModel item) {
        helper.setText(R.id.name, item.getTitle())
                .setText(R.id.hint, item.getUrl())
                .setText(R.id.status_value, statusString(item.getStatus()))
                .setTextColor(R.id.status_value, MethodUtils.getColor(item.isError() ? R.color.red : R.color.v3_color_ff282828))
                .setGone(R.id.img_select, isEditState())
                .setVisible(R.id.status_reTry, item.isError())
                .addOnClickListener(R.id.status_reTry);
        ImageView img_select = helper.getView(R.id.img_select);
        img_select.setSelected(isSelected(item));
        // A new listener replaces the old one on every bind. getAdapterPosition is read at click
        // time, so the position is still correct after rows shift.
        img_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelect(item, helper.getAdapterPosition());
            }
        });

        PrivacyTextView privacy = helper.getView(R.id.privacy);
        privacy.setCheckPrivacy(item.isSupportJS());
        // Disabled so the indicator only displays the task's JS flag and cannot be toggled.
        privacy.setEnable(false);
    }

    /**
     * Status 1 and status 3 each get their own label; every other value, 0 and negatives included,
     * gets the in-progress label.
     */
    String statusString(int status){
        if(status == 1){
            return "成功";
        }else if(status == 3){
            return "失败";
        }else{
            return "转化中";
        }
    }
}
