/*
 * A dialog listing four sort options that highlights the current one and reports a tap to a
 * caller-supplied listener. onCreate injects the ViewHolder views with xUtils, highlights the
 * option matching SortTypeUtil.getListSortType(), and points all four option layouts at
 * myOnClickListener. A tap highlights the tapped option, dismisses the dialog, then forwards the
 * tapped view, whose id tells the caller which option was chosen. Highlighting means a selected
 * icon and #66a6ff text; every other option is reset to its plain icon and #b3b3b3 text.
 */
package com.cm.sjy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.sjy.utils.SortTypeUtil;
import com.cm.weixiangji.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SortTypeDialog extends Dialog {

    private static final String TAG = "SortTypeDialog";

    ViewHolder  viewHolder;
    private View.OnClickListener onClickListener;

    public SortTypeDialog(Context context) {
        super(context, R.style.FullScreenBaseDialog);
    }

    public SortTypeDialog(Context context, boolean flag) {
        super(context, R.style.FullScreenBaseDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sort_type);
        setCanceledOnTouchOutside(true);

        // The holder is created once and kept, so a second onCreate injects into the same object.
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
        }
        // Fills the @ViewInject fields with the views found by id under the dialog's root layout.
        x.view().inject(viewHolder, findViewById(R.id.dialog_sort_type_root));

        // The stored sort type is matched against layout ids in setSelect, so it is highlighted
        // only if it equals R.id.layout_order_file_early or R.id.layout_order_file_late.
        setSelect(SortTypeUtil.getListSortType());

        viewHolder.layout_order_file_early.setOnClickListener(myOnClickListener);
        viewHolder.layout_order_file_late.setOnClickListener(myOnClickListener);
        viewHolder.layout_order_upload_early.setOnClickListener(myOnClickListener);
        viewHolder.layout_order_upload_late.setOnClickListener(myOnClickListener);

    }

    /**
     * Shared by all four option layouts; the tapped view's id picks the highlight.
     */
    View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The highlight is set before dismissing; the outer listener then receives the same
            // LinearLayout and can read its id.
            setSelect(view.getId());
            dismiss();

            if (onClickListener != null) {
                onClickListener.onClick(view);
            }

        }
    };

    /**
     * resetView runs first so at most one option is highlighted. Only the two file-time ids have a
     * case; for any other id, including both upload ids, all four stay in the plain style. Needs
     * viewHolder, so call it only after onCreate.
     */
    public void setSelect(int id) {
        resetView();

        switch (id) {
            case R.id.layout_order_file_early:
                viewHolder.img_order_file_early.setImageResource(R.drawable.order_file_early_selected);
                viewHolder.txt_order_file_early.setTextColor(Color.parseColor("#66a6ff"));
                break;
            case R.id.layout_order_file_late:
                viewHolder.img_order_file_late.setImageResource(R.drawable.order_file_late_selected);
                viewHolder.txt_order_file_late.setTextColor(Color.parseColor("#66a6ff"));
                break;
        }

    }

    /**
     * Puts every icon back to its plain drawable and every label to grey #b3b3b3.
     */
    private void resetView() {
        viewHolder.img_order_file_early.setImageResource(R.drawable.order_file_early);
        viewHolder.txt_order_file_early.setTextColor(Color.parseColor("#b3b3b3"));
        viewHolder.img_order_file_late.setImageResource(R.drawable.order_file_late);
        viewHolder.txt_order_file_late.setTextColor(Color.parseColor("#b3b3b3"));
        viewHolder.img_order_upload_early.setImageResource(R.drawable.order_upload_early);
        viewHolder.txt_order_upload_early.setTextColor(Color.parseColor("#b3b3b3"));
        viewHolder.img_order_upload_late.setImageResource(R.drawable.order_upload_late);
        viewHolder.txt_order_upload_late.setTextColor(Color.parseColor("#b3b3b3"));
    }


    /**
     * With no listener set (null), a tap still highlights and dismisses but reports nothing.
     */
    public void setOnClickListener(View.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    /**
     * Plain holder whose annotated fields xUtils binds by view id during onCreate.
     */
    class ViewHolder {

        @ViewInject(R.id.img_order_file_early)
        ImageView img_order_file_early;
        @ViewInject(R.id.img_order_file_late)
        ImageView img_order_file_late;
        @ViewInject(R.id.img_order_upload_early)
        ImageView img_order_upload_early;
        @ViewInject(R.id.img_order_upload_late)
        ImageView img_order_upload_late;


        @ViewInject(R.id.txt_order_file_early)
        TextView txt_order_file_early;
        @ViewInject(R.id.txt_order_file_late)
        TextView txt_order_file_late;
        @ViewInject(R.id.txt_order_upload_early)
        TextView txt_order_upload_early;
        @ViewInject(R.id.txt_order_upload_late)
        TextView txt_order_upload_late;


        @ViewInject(R.id.layout_order_file_early)
        LinearLayout layout_order_file_early;
        @ViewInject(R.id.layout_order_file_late)
        LinearLayout layout_order_file_late;
        @ViewInject(R.id.layout_order_upload_early)
        LinearLayout layout_order_upload_early;
        @ViewInject(R.id.layout_order_upload_late)
        LinearLayout layout_order_upload_late;


        @ViewInject(R.id.layout_file_time)
        LinearLayout layout_file_time;
        @ViewInject(R.id.layout_upload_time)
        LinearLayout layout_upload_time;

    }
}
