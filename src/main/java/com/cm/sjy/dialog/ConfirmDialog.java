package com.cm.sjy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

/**
 * Message dialog with a confirm button and a cancel button, or with the confirm button alone.
 * The confirm button calls {@link UpdateData#update()}, the cancel button and a cancel by back
 * key or outside touch call {@link UpdateData#cancel()}; the callback may be null. An empty title
 * keeps the title of the layout, an empty button text keeps the text of the layout.
 */
public class ConfirmDialog extends Dialog {

    private String title;
    private String content;
    private String okText;
    private String cancelText;
    private UpdateData updateData;
    /**
     * Only the confirm button is shown.
     */
    private boolean singleButton = false;
    private boolean titleGone = false;
    private boolean contentCenter = false;
    /**
     * Colour resource of the cancel button, 0 keeps the layout colour.
     */
    private int cancelColorRes = 0;

    /**
     * Set by the caller that shows a logout dialog, so the same dialog is not shown twice.
     */
    public boolean isLogoutDialog = false;
    /**
     * Class name of the activity the dialog was shown on.
     */
    public String activityTag;

    public ConfirmDialog(Context context, String title, String content, UpdateData updateData) {
        super(context, R.style.FullScreenBaseDialog);
        this.title = title;
        this.content = content;
        this.updateData = updateData;
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (ConfirmDialog.this.updateData != null) {
                    ConfirmDialog.this.updateData.cancel();
                }
            }
        });
    }

    public ConfirmDialog(Context context, String title, String content, UpdateData updateData, boolean singleButton) {
        this(context, title, content, updateData);
        this.singleButton = singleButton;
    }

    public ConfirmDialog(Context context, String title, String content, UpdateData updateData, boolean singleButton, String okText) {
        this(context, title, content, updateData, singleButton);
        this.okText = okText;
    }

    public ConfirmDialog(Context context, String title, String content, UpdateData updateData, boolean singleButton, String okText, boolean cancelable) {
        this(context, title, content, updateData, singleButton, okText);
        setCancelable(cancelable);
    }

    public ConfirmDialog(Context context, String title, String content, String okText, String cancelText, UpdateData updateData) {
        this(context, title, content, updateData);
        this.okText = okText;
        this.cancelText = cancelText;
    }

    public ConfirmDialog(Context context, String title, String content, String okText, String cancelText, UpdateData updateData, boolean cancelable) {
        this(context, title, content, okText, cancelText, updateData);
        setCancelable(cancelable);
    }

    /**
     * Without a title line.
     */
    public ConfirmDialog(Context context, String content, UpdateData updateData, String okText, String cancelText, boolean cancelable) {
        this(context, null, content, okText, cancelText, updateData, cancelable);
        this.titleGone = true;
    }

    /**
     * Without a title line.
     */
    public ConfirmDialog(Context context, String content, UpdateData updateData, boolean singleButton, String okText, boolean cancelable) {
        this(context, null, content, updateData, singleButton, okText, cancelable);
        this.titleGone = true;
    }

    public ConfirmDialog(Context context, boolean titleGone, String title, String content, UpdateData updateData, boolean singleButton, String okText) {
        this(context, title, content, updateData, singleButton, okText);
        this.titleGone = titleGone;
    }

    public ConfirmDialog cancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    /**
     * Colour resource of the cancel button; with the confirm button alone it colours that one.
     */
    public ConfirmDialog setCanceViewColor(int colorRes) {
        this.cancelColorRes = colorRes;
        return this;
    }

    public ConfirmDialog setTitleGone() {
        this.titleGone = true;
        return this;
    }

    /**
     * Centres the message text.
     */
    public ConfirmDialog setContentGravity() {
        this.contentCenter = true;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confire_pop);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        try {
            TextView txtTitle = findViewById(R.id.txt_title);
            TextView txtContent = findViewById(R.id.txt_content);
            TextView btnOk = findViewById(R.id.btn_update);
            TextView btnCancel = findViewById(R.id.btn_no_update);

            if (titleGone) {
                txtTitle.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(title)) {
                txtTitle.setText(title);
            }
            txtContent.setText(content);
            if (contentCenter) {
                txtContent.setGravity(Gravity.CENTER);
            }
            if (!TextUtils.isEmpty(okText)) {
                btnOk.setText(okText);
            }
            if (!TextUtils.isEmpty(cancelText)) {
                btnCancel.setText(cancelText);
            }
            if (singleButton) {
                btnCancel.setVisibility(View.GONE);
                if (cancelColorRes != 0) {
                    btnOk.setTextColor(MethodUtils.getColor(cancelColorRes));
                }
            } else if (cancelColorRes != 0) {
                btnCancel.setTextColor(MethodUtils.getColor(cancelColorRes));
            }

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (updateData != null) {
                        updateData.update();
                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (updateData != null) {
                        updateData.cancel();
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }
}
