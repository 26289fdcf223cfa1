/*
 * Shows a small wrap-content popup beside an anchor view with three text actions: a top one, a
 * bottom one and an info one. Each tap first dismisses the popup and then calls the matching
 * method of the registered OnPopItemClickListener, if there is one. showPopupWindow toggles
 * visibility. The setters change the two action labels and the bottom action's left icon after
 * construction.
 */
package com.cm.sjy.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.utils.CMDimenUtils;
import com.cm.weixiangji.R;

public class BenefitPlanPop extends PopupWindow {
    /**
     * Read when an action is tapped, so it can be set before or after the popup is shown; while it
     * is null, a tap only dismisses.
     */
    private OnPopItemClickListener mOnPopItemClickListener;
    boolean isOpen = true;
    TextView topView;
    TextView bottomView;
    Context context;

    public BenefitPlanPop(Activity context) {
        super();
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.popup_benefit_plan, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(false);
        // The popup is not focusable but is touchable outside, and it has a background drawable,
        // so a tap outside closes it without the popup taking key focus from the activity.
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());

        topView = contentView.findViewById(R.id.txt_exit_plan);
        bottomView = contentView.findViewById(R.id.txt_pasue_plan);
        topView.setOnClickListener(v -> {
            dismiss();
            if (null != mOnPopItemClickListener) {
                mOnPopItemClickListener.topClick();
            }
        });
        bottomView.setOnClickListener(v -> {
            dismiss();
            if (null != mOnPopItemClickListener) {
                mOnPopItemClickListener.bottomClick();
            }
        });
        contentView.findViewById(R.id.txt_plan_info).setOnClickListener(v -> {
            dismiss();
            if (null != mOnPopItemClickListener) {
                mOnPopItemClickListener.remarkClick();
            }
        });
    }

    /**
     * Toggles: a call while the popup is showing dismisses it instead of reopening it.
     */
    public void showPopupWindow(View anchor) {
        if (!isShowing()) {
            int[] location = new int[2];
            // Fills location with the anchor's top-left corner in screen pixels. For example, an
            // anchor at (100, 400) that is 50 wide puts the popup at x 150 and at y 400 minus 15dp
            // converted to pixels.
            anchor.getLocationOnScreen(location);
            // Gravity.NO_GRAVITY makes the x/y absolute screen coordinates: the popup's left edge
            // sits at the anchor's right edge, and its top is 15dp above the anchor's top.
            showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + anchor.getWidth(), location[1] - CMDimenUtils.dp2px(WorkApp.workApp, 15));
        } else {
            this.dismiss();
        }
    }

    public void setOnPopItemClickListener(OnPopItemClickListener onPopItemClickListener) {
        this.mOnPopItemClickListener = onPopItemClickListener;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public void setTextData(String top, String bottom) {
        topView.setText(top);
        bottomView.setText(bottom);
    }

    public void setbBottomText(String bottom) {
        bottomView.setText(bottom);
    }


    public void setBottomImage(int colseId) {
        // colseId is a drawable resource id. The drawable is drawn at its minimum size to the left
        // of the bottom label and replaces any left icon set before.
        Drawable drawable = context.getResources().getDrawable(colseId);
        //说明一定要设置 否则无效果
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        bottomView.setCompoundDrawables(drawable, null, null, null);
    }


    public interface OnPopItemClickListener {
        void topClick();

        void bottomClick();

        void remarkClick();
    }
}
