/*
 * Shows a full-width dialog pinned to the bottom of the screen with a top action, a bottom action,
 * an optional tip under each and a cancel row. The constructors store the texts and fill defaults,
 * onCreate builds the views once the dialog is created, and each row tap closes the dialog before
 * calling the matching OnPopItemClickListener method.
 */
package com.cm.sjy.popupwindow.v3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

public class V3BaseBottomDialog extends Dialog {

    Context context;

    /**
     * 上面的文字
     */
    private String topString;
    /**
     * 下面的文字
     */
    private String bottomString;
    /**
     * 上面的提示文字
     */
    private String topTip;
    /**
     * 下面的提示文字
     */
    private String bottomTip;

    /**
     * An empty topString is replaced with the hint text and an empty bottomString with the OK
     * text.
     */
    public V3BaseBottomDialog(Activity context, String topString, String topTip, String bottomString,String bottomTip, OnPopItemClickListener onItemClick) {
        super(context, R.style.dialog_bottom_full);
        this.context = context;
        this.topString = topString;
        this.topTip = topTip;
        this.bottomString = bottomString;
        this.bottomTip = bottomTip;
        mOnPopItemClickListener = onItemClick;
        if (StringUtils.isEmpty(topString)) {
            this.topString = MethodUtils.getString(R.string.string_hint);
        }
        if (StringUtils.isEmpty(this.bottomString)) {
            this.bottomString = MethodUtils.getString(R.string.string_ok);
        }
    }
    /**
     * bottomString is still unset when it is checked here, and this constructor never sets
     * bottomTip.
     */
    public V3BaseBottomDialog(Activity context, String topString, String topTip,OnPopItemClickListener onItemClick){
        super(context, R.style.dialog_bottom_full);

        this.context = context;
        this.topString = topString;
        this.topTip = topTip;
        mOnPopItemClickListener = onItemClick;

        if (StringUtils.isEmpty(topString)) {
            this.topString = MethodUtils.getString(R.string.string_hint);
        }
        if (StringUtils.isEmpty(bottomString)) {
            bottomString = MethodUtils.getString(R.string.string_ok);
        }
    }

    private Window window;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while building the views is logged, and the dialog keeps whatever was set up
        // before it.
        try {
            setContentView(R.layout.layout_bottom_base_dialog);
            window = getWindow();
            window.setGravity(Gravity.BOTTOM);
            // 设置动画
            window.setWindowAnimations(R.style.dialog_animation);
            // Full width with height wrapped to content, so the panel spans the bottom edge.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            TextView txtTop = (TextView) findViewById(R.id.txt_top);
            TextView txtTopTip = (TextView) findViewById(R.id.txt_top_tip);
            TextView txtDown = (TextView) findViewById(R.id.txt_down);
            TextView txtDownTip = (TextView) findViewById(R.id.txt_down_tip);

            // An empty tip is collapsed with GONE rather than leaving a blank line.
            if(StringUtils.isEmpty(topTip))
                txtTopTip.setVisibility(View.GONE);
            else {
                txtTopTip.setVisibility(View.VISIBLE);
                txtTopTip.setText(topTip);
            }


            if(StringUtils.isEmpty(bottomTip))
                txtDownTip.setVisibility(View.GONE);
            else {
                txtDownTip.setVisibility(View.VISIBLE);
                txtDownTip.setText(bottomTip);
            }
            txtTop.setText(topString);
            txtDown.setText(bottomString);

            // dismiss runs before the callback, so anything the listener opens appears after this
            // dialog has started closing; with no listener a tap only closes the dialog.
            findViewById(R.id.txt_cancel).setOnClickListener(v -> {
                dismiss();
                if (mOnPopItemClickListener != null)
                    mOnPopItemClickListener.clickCancel();
            });
            findViewById(R.id.txt_top).setOnClickListener(v -> {
                dismiss();
                if (mOnPopItemClickListener != null)
                    mOnPopItemClickListener.clickTop();
            });
            findViewById(R.id.txt_down).setOnClickListener(v -> {
                dismiss();
                if (mOnPopItemClickListener != null)
                    mOnPopItemClickListener.clickDown();
            });

        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    public void show() {
        super.show();
    }

    private OnPopItemClickListener mOnPopItemClickListener;

    /**
     * Replaces the listener passed to the constructor and returns this for chaining.
     */
    public V3BaseBottomDialog setOnPopItemClickListener(OnPopItemClickListener onItemClick) {
        mOnPopItemClickListener = onItemClick;
        return this;
    }

    public interface OnPopItemClickListener {
        void clickTop();

        void clickDown();
        void clickCancel();
    }

}
