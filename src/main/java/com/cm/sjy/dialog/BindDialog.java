/*
 * Shows a binding prompt whose two buttons report to one caller-supplied listener. It can replace
 * the title and has a checkbox that the caller reads after a choice is made.
 */
package com.cm.sjy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cm.sjy.utils.LogUtils;
import com.cm.weixiangji.R;

public class BindDialog extends Dialog {
    private View.OnClickListener onClickListener;
    private CheckBox cb_1;
    /**
     * Zero keeps the layout's own title; any positive value is treated as a string resource id in
     * onCreate.
     */
    int titleId = 0;

    public BindDialog(Context context, View.OnClickListener onClickListener) {
        super(context, R.style.FullScreenBaseDialog);
        setCanceledOnTouchOutside(false);
        this.onClickListener = onClickListener;
    }

    /**
     * @param titleId 修改标题文字
     */
    public BindDialog(Context context, View.OnClickListener onClickListener, int titleId) {
        this(context, onClickListener);
        this.titleId = titleId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bind);
        try {
            // Both buttons share one listener, so the listener has to tell them apart by the id of
            // the clicked view.
            findViewById(R.id.btn_no_bind).setOnClickListener(onClickListener);
            findViewById(R.id.btn_bind).setOnClickListener(onClickListener);
            if (titleId > 0) {
                TextView txt_title = findViewById(R.id.txt_title);
                txt_title.setText(titleId);
            }
            cb_1 = findViewById(R.id.cb_1);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Returns false instead of throwing when the checkbox has not been found yet, for example
     * before the first show has run onCreate.
     */
    public boolean isChecked() {
        try {
            return cb_1.isChecked();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return false;
    }
}
