/*
 * Binds backup records into a list drawn as a timeline, with the first row highlighted as the
 * newest. Each row shows either a restore button or a selection checkbox. The selection lives in
 * the shared selects list, which setEditState, setSelectAll and the checkbox click all change. A
 * single toggle also posts the new count as a SelectedNumChangeEvent. Switching mode through
 * setEditState clears the selection and redraws every row.
 */
package com.cm.sjy.ui.backup.contact.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.event.SelectedNumChangeEvent;
import com.cm.sjy.ui.backup.contact.cp.GetBakDataResponse;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ContactBakDataAdapter extends BaseQuickAdapter<GetBakDataResponse.BakListEntity, BaseViewHolder> {

    /**
     * Highlight colour for the newest record, read from the base_blue resource.
     */
    private int color_new;
    /**
     * Grey used for the connector lines and dates of older records.
     */
    private int color_old;
    private boolean editState = false;//false 正常模式，显示还原按钮；true 显示选择框
    /**
     * Null until the first selection call; getSelectCount and isSelectedAll treat null as empty.
     * Holds entity references, so contains and remove depend on the entity's equals.
     */
    List<GetBakDataResponse.BakListEntity> selects;
    private GetBakDataResponse.BakListEntity selectedItem;

    public ContactBakDataAdapter(List<GetBakDataResponse.BakListEntity> data) {
        super(R.layout.fm_cbackup_record_list_item, data);
        color_new = MethodUtils.getColor(R.color.base_blue);
        color_old = Color.parseColor("#E5E5E5");
    }


    /**
     * Any mode change drops the current selection, so both entering and leaving edit mode start
     * with nothing selected.
     */
    public void setEditState(boolean editState) {
        this.editState = editState;
        setSelectAll(false);
        notifyDataSetChanged();
    }

    boolean getEditState() {
        return this.editState;
    }

    public List<GetBakDataResponse.BakListEntity> getSelect() {
        return selects;
    }

    int getSelectCount() {
        return selects == null ? 0 : selects.size();
    }

    @Override
    protected void convert(BaseViewHolder helper, GetBakDataResponse.BakListEntity item) {
        // The top connector is hidden on the first row so the timeline starts at the newest
        // record.
        helper.setVisible(R.id.img_thumb_top, helper.getAdapterPosition() == 0 ? false : true);
        // Every row is reset to grey first because recycled views keep whatever the previous bind
        // set.
        helper.setImageResource(R.id.img_thumb, R.drawable.record_item_round_gray_bg);
        helper.setBackgroundColor(R.id.img_thumb_top, color_old);
        helper.setBackgroundColor(R.id.img_thumb_bottom, color_old);
        // Row 0 gets the blue dot and a blue line going down, and row 1 gets a blue line coming
        // up, so the blue segment joins the first two rows. With three records, rows 0 and 1 are
        // linked in blue and row 2 is all grey.
        if (helper.getAbsoluteAdapterPosition() == 0) {
            helper.setImageResource(R.id.img_thumb, R.drawable.record_item_round_bg);
            helper.setBackgroundColor(R.id.img_thumb_bottom, color_new);
        } else if (helper.getAbsoluteAdapterPosition() == 1) {
            helper.setBackgroundColor(R.id.img_thumb_top, color_new);
        }
        // The last row has no bottom connector; the else branch restores it for recycled views.
        if (helper.getAbsoluteAdapterPosition() == getData().size() - 1) {
            helper.setVisible(R.id.img_thumb_bottom, false);
        }else {
            helper.setVisible(R.id.img_thumb_bottom, true);
        }

        helper.setText(R.id.txt_date, MethodUtils.format_yyyy_MM_dd_HH_mm_ss(item.getCreateTime()))
                .setTextColor(R.id.txt_date, (helper.getAdapterPosition() == 0 ? color_new : color_old))
                .setText(R.id.txt_des, item.getBakdata_num() + "")
                .addOnClickListener(R.id.tv_reset_record)
                .addOnLongClickListener(R.id.record_content);


        helper.setVisible(R.id.tv_reset_record, !editState)
                .setVisible(R.id.img_select, editState);
        ImageView img_select = helper.getView(R.id.img_select);
        // The checked state comes from membership in selects, so a redraw shows changes made by
        // setSelectAll and setSelect.
        img_select.setSelected(selects != null && selects.contains(item));
        img_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not bind time.
                setSelect(item, helper.getAdapterPosition());
            }
        });

        helper.addOnClickListener(R.id.tv_reset_record);
    }

    public boolean isSelectedAll() {
        // Compares sizes only, so with zero records this is true once selects exists.
        return selects != null && selects.size() == mData.size();
    }

    /**
     * Reuses the existing list rather than replacing it, so a reference taken from getSelect sees
     * the change. Selecting all copies every current row, and no SelectedNumChangeEvent is posted
     * here, unlike setSelect.
     */
    public void setSelectAll(boolean isSelect) {
        if (selects != null) selects.clear();
        else selects = new ArrayList<>();
        if (isSelect) {
            selects.addAll(mData);
        }
        notifyDataSetChanged();
    }

    void setSelect(GetBakDataResponse.BakListEntity select, int position) {
        if (selects == null) selects = new ArrayList<>();
        if (selects.contains(select)) {
            selects.remove(select);
        } else {
            selects.add(select);
        }
        // Posts the new count before redrawing the single changed row.
        EventBus.getDefault().post(new SelectedNumChangeEvent(selects.size()));
        notifyItemChanged(position);
    }
}
