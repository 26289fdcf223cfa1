/*
 * A confirm dialog with a title, optional content text, a checkbox and two buttons, configured
 * through chained setters before it is shown. The setters only store resource ids and a flag;
 * onCreate reads them once to set texts and listeners, so values set after the first show have no
 * effect. Both buttons pass the current checkbox state to the Click callback (btn_no_bind to
 * onLeft, btn_bind to onRight) and then dismiss. With setMustCheckRes(true), btn_bind ignores taps
 * and shows grey text until the box is ticked.
 */
package com.cm.sjy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

public class TipAndCheckDialog extends Dialog {

    /**
     * -1 means unset: the layout's own text stays, except the content view, which is hidden.
     */
    private int titleRes = -1;
    private int contentRes = -1;
    private int okBtnRes = -1;
    private int checkRes = -1;
    private boolean mustClickChecked = false;
    private CheckBox cb_1;
    private Click   onClick;

    public TipAndCheckDialog(Context context, Click onClick) {
        super(context, R.style.FullScreenBaseDialog);
        setCanceledOnTouchOutside(false);
        this.onClick = onClick;
    }

    /**
     * Each setter returns this so calls can be chained, e.g. new TipAndCheckDialog(ctx,
     * click).setTitleRes(a).setMustCheckRes(true).show().
     */
    public TipAndCheckDialog setTitleRes(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public TipAndCheckDialog setContentRes(int contentRes) {
        this.contentRes = contentRes;
        return this;
    }

    public TipAndCheckDialog setOkBtnRes(int okBtnRes) {
        this.okBtnRes = okBtnRes;
        return this;
    }

    public TipAndCheckDialog setCheckRes(int checkRes) {
        this.checkRes = checkRes;
        return this;
    }

    public TipAndCheckDialog setMustCheckRes(boolean mustClickChecked) {
        this.mustClickChecked = mustClickChecked;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tips_and_check);
        TextView textView = findViewById(R.id.txt_title);
        if (titleRes != (-1)) {
            textView.setText(titleRes);
        }
        textView = findViewById(R.id.txt_content);
        if (contentRes != (-1)) {
            textView.setText(contentRes);
        } else {
            // With no content set, the content view is removed from the layout rather than left
            // empty.
            textView.setVisibility(View.GONE);
        }
        Button btn_bind = findViewById(R.id.btn_bind);
        if (okBtnRes != (-1)) {
            btn_bind.setText(okBtnRes);
        }
        try {
            // 取消绑定
            findViewById(R.id.btn_no_bind).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Debounce is keyed by this button's id, so it does not block a tap on the
                    // other button.
                    if (ViewClickUtil.isFastDoubleClick(v.getId()))
                        return;
                    if (onClick != null) {
                        // The callback runs before dismiss and receives the checkbox state at the
                        // moment of the tap.
                        onClick.onLeft(isChecked());
                    }
                    dismiss();
                }
            });

            // 还是要绑定
            btn_bind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the box must be ticked and is not, the tap is dropped and the dialog
                    // stays open, before the debounce check runs.
                    if (mustClickChecked && !isChecked()) {
                        return;
                    }
                    if (ViewClickUtil.isFastDoubleClick(v.getId()))
                        return;
                    if (onClick != null) {
                        onClick.onRight(isChecked());
                    }
                    dismiss();
                }
            });

            // 选中CheckBox
            cb_1 = findViewById(R.id.cb_1);
            textView = findViewById(R.id.cb_1_content);
            if (checkRes != -1) {
                textView.setText(checkRes);
            }

            // 必须选中才能操作
            if (mustClickChecked) {
                // The listener is attached only in must-check mode: ticking gives the confirm
                // colour, unticking goes back to grey70.
                cb_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        btn_bind.setTextColor(MethodUtils.getColor(isChecked ? R.color.txt_dialog_confire : R.color.grey70));
                    }
                });
                // Starts the button grey so it looks disabled before any tick.
                btn_bind.setTextColor(MethodUtils.getColor(R.color.grey70));
            }
            // Tapping the label toggles the box, which also fires the colour listener above.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cb_1.setChecked(!cb_1.isChecked());
                }
            });
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Returns false when cb_1 is not set, e.g. before onCreate, since the resulting exception is
     * caught and logged.
     */
    public boolean isChecked() {
        try {
            return cb_1.isChecked();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return false;
    }

    public interface Click {
        void onLeft(boolean isCheck);

        void onRight(boolean isCheck);
    }
}
