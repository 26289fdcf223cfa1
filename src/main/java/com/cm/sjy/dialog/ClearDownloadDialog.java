/*
 * Shows a confirmation with two buttons that share one caller listener, a message, an optional
 * title and a checkbox. The caller can choose the checkbox's starting state and whether it is
 * visible. Every setter only stores a value that onCreate reads, so it must be called before the
 * dialog is first shown.
 */
package com.cm.sjy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

public class ClearDownloadDialog extends Dialog {
    private View.OnClickListener onClickListener;
    /**
     * Default message from a string resource, used when no tip is passed.
     */
    private String tip = MethodUtils.getString(R.string.content_clear_download);
    /**
     * Starting state of the checkbox; it is true unless the five-argument constructor passes
     * otherwise.
     */
    private boolean isChecked = true;
    private CheckBox cb_1;
    private View checkLayout;
    private boolean showCheckLayout = true;

    public ClearDownloadDialog(Context context, View.OnClickListener onClickListener) {
        super(context, R.style.FullScreenBaseDialog);

        setCanceledOnTouchOutside(false);
        this.onClickListener = onClickListener;
    }

    /**
     * @param tip     修改提示文字
     */
    public ClearDownloadDialog(Context context, View.OnClickListener onClickListener, String tip) {
        super(context, R.style.FullScreenBaseDialog);

        setCanceledOnTouchOutside(false);
        this.onClickListener = onClickListener;
        this.tip = tip;
    }

    private String title;
    /**
     * @param tip     修改提示文字
     */
    public ClearDownloadDialog(Context context, View.OnClickListener onClickListener, String tip, String title) {
        super(context, R.style.FullScreenBaseDialog);

        setCanceledOnTouchOutside(false);
        this.onClickListener = onClickListener;
        this.tip = tip;
        this.title= title;
    }

    /**
     * @param isChecked 勾选框是否选中
     */
    public ClearDownloadDialog(Context context, View.OnClickListener onClickListener, String tip,
                               String title, boolean isChecked) {
        super(context, R.style.FullScreenBaseDialog);

        setCanceledOnTouchOutside(false);
        this.onClickListener = onClickListener;
        this.tip = tip;
        this.title= title;
        this.isChecked = isChecked;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_clear_download);
        try {
            findViewById(R.id.btn_no_update).setOnClickListener(onClickListener);
            findViewById(R.id.btn_update).setOnClickListener(onClickListener);

            TextView txt_content = findViewById(R.id.txt_content);
            txt_content.setText(tip);
            // A null or empty title keeps the layout's own title text.
            if(!StringUtils.isEmptyOrNull(title)) {
                TextView txt_title = findViewById(R.id.txt_title);
                txt_title.setText(title);
            }
            cb_1 = findViewById(R.id.cb_1);
            cb_1.setChecked(isChecked);
            checkLayout = findViewById(R.id.checkLayout);
            checkLayout.setVisibility(showCheckLayout ? View.VISIBLE : View.GONE);

            // When the checkbox row is hidden, the message is centred horizontally. This casts the
            // message's layout params to RelativeLayout params, and any other parent type throws a
            // cast exception that is then logged.
            if(!showCheckLayout) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) txt_content.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                txt_content.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            // A missing view or a failed cast is only logged. The steps after the failing one are
            // skipped, but the dialog still shows.
            LogUtils.e(e.toString());
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.tip = content;
    }

    /**
     * Returns the live checkbox state, or false when onCreate has not yet found the checkbox.
     */
    public boolean isChecked() {
        try {
            return cb_1.isChecked();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return false;
    }

    /**
     * Must be set before the first show; a later change does not update a row that is already laid
     * out.
     */
    public void showCheckLayout(boolean show) {
        showCheckLayout = show;
    }
}
