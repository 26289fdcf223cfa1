/*
 * Builds a one-field edit dialog with a caller-chosen title, hint and empty-input message, and on
 * confirm passes the trimmed text to an OnUpdateListener. The constructors differ only in which
 * length bounds they set. An unset bound stays -1, and the code treats any bound not above zero as
 * absent. A positive maximum both caps typing through a LengthFilter and is checked again on
 * confirm, while the minimum is checked only on confirm.
 */
package com.cm.sjy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cm.sjy.listener.OnUpdateListener;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

public class EditInfoDialog extends Dialog {
    private EditText mEdit_name;
    private Context context;
    private String nickname;
    private OnUpdateListener updateUser;
    private String title;
    private String hint;
    private String toast;
    /**
     * Any value of 0 or less turns off the matching check, not only -1.
     */
    private int minLenght = -1; // -1表示不设置下限
    private int maxLenght = -1; // -1表示不设置上限

    public EditInfoDialog(Context context, String nickname, String title, String hint, String toast,
                          int minLenght, int maxLenght, OnUpdateListener updateUser) {
        super(context, R.style.FullScreenBaseDialog);
        this.context = context;
        this.nickname = nickname;
        this.updateUser = updateUser;
        this.title = title;
        this.hint = hint;
        this.toast = toast;
        this.minLenght = minLenght;
        this.maxLenght = maxLenght;
    }

    /**
     * Leaves minLenght at -1, so only the maximum applies.
     */
    public EditInfoDialog(Context context, String nickname, String title, String hint, String toast,
                          int maxLenght, OnUpdateListener updateUser) {
        super(context, R.style.FullScreenBaseDialog);
        this.context = context;
        this.nickname = nickname;
        this.updateUser = updateUser;
        this.title = title;
        this.hint = hint;
        this.toast = toast;
        this.maxLenght = maxLenght;
    }

    /**
     * Leaves both bounds at -1, so only the empty check runs.
     */
    public EditInfoDialog(Context context, String nickname, String title,
                          String hint, String toast, OnUpdateListener updateUser) {
        super(context, R.style.FullScreenBaseDialog);
        this.context = context;
        this.nickname = nickname;
        this.updateUser = updateUser;
        this.title = title;
        this.hint = hint;
        this.toast = toast;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_info);
        try {
            Button updateBtn = (Button) findViewById(R.id.btn_update);
            Button no_updateBtn = (Button) findViewById(R.id.btn_no_update);
            TextView txt_title = (TextView) findViewById(R.id.txt_title);
            txt_title.setText(title);
            MethodUtils.setVisible(txt_title, true);
            mEdit_name = (EditText) findViewById(R.id.edit_name);
            mEdit_name.setText(nickname);
            mEdit_name.setHint(hint);
            // nickname must be non-null; a failure here is caught below and leaves the buttons
            // without listeners.
            int len = nickname.length();
            mEdit_name.setSelection(len);
            //设置最大输入长度
            if (maxLenght > 0) {
                // The platform LengthFilter truncates typed or pasted text beyond maxLenght chars.
                mEdit_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLenght)});
            }
            updateBtn.setOnClickListener(v -> {
                // The checks run on the trimmed text: empty, then below the minimum, then above
                // the maximum. Example with minLenght 2: " a " trims to "a" of length 1, so the
                // min-length toast shows and the dialog stays open.
                String str = mEdit_name.getText().toString().trim();
                if (TextUtils.isEmpty(str)) {
                    MethodUtils.showToast(context, toast);
                    return;
                }

                if (minLenght > 0) {
                    if (str.length() < minLenght) {
                        MethodUtils.showToast(context, MethodUtils.getString(R.string.min_lenght_, minLenght));
                        return;
                    }
                }

                if (maxLenght > 0) {
                    if (str.length() > maxLenght) {
                        MethodUtils.showToast(context, MethodUtils.getString(R.string.max_lenght_, maxLenght));
                        return;
                    }
                }

                // The callback gets the trimmed text before the keyboard is hidden and the dialog
                // closes.
                updateUser.update(str);
                MethodUtils.hideSoft(context, mEdit_name);
                dismiss();
            });
            no_updateBtn.setOnClickListener(v -> {
                MethodUtils.hideSoft(context, mEdit_name);
                dismiss();
            });
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MethodUtils.hideSoft(context, getCurrentFocus());
        dismiss();
        return true;
    }

    @Override
    public void show() {
        // show() triggers onCreate on first use, so mEdit_name exists before the keyboard is
        // requested.
        super.show();
        MethodUtils.delayShowSoft(mEdit_name);
    }
}
