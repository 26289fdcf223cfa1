/*
 * Asks for a numeric operate code in a password-style field and hands it to a listener. The caller
 * gives the message text and whether the back key and an outside touch may close the dialog.
 * onCreate builds the views and click handlers, then show() raises the soft keyboard on the field.
 * Confirming with an entry that is empty after trimming keeps the dialog open with a toast.
 */
package com.cm.sjy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

/**
 * Asks for the device's operate code before an action that needs it; the message says what the
 * code is for. The code typed (without spaces around it) goes to the listener.
 */
public class OperateCodeDialog extends Dialog {

    private final Context context;
    private final String content;
    private final OnOperateCodeListener onOperateCodeListener;
    private EditText mEditCode;

    public OperateCodeDialog(Context context, String content, OnOperateCodeListener onOperateCodeListener, boolean cancelable) {
        super(context, R.style.FullScreenBaseDialog);
        this.context = context;
        this.content = content;
        this.onOperateCodeListener = onOperateCodeListener;
        // One flag controls both the back key and an outside touch, so neither can close a
        // non-cancelable dialog.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_info);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        // If a view is missing from the layout, the exception is only logged and the buttons get
        // no handlers.
        try {
            TextView txtTitle = findViewById(R.id.txt_title);
            Button btnOk = findViewById(R.id.btn_update);
            Button btnCancel = findViewById(R.id.btn_no_update);
            mEditCode = findViewById(R.id.edit_name);
            txtTitle.setText(content);
            mEditCode.setHint(R.string._tip_input_operate_code_first);
            // Digits only, with the typed digits hidden on screen.
            mEditCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            btnOk.setOnClickListener(v -> {
                String code = mEditCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    MethodUtils.showToast(context, MethodUtils.getString(R.string._tip_input_operate_code_first));
                    return;
                }
                // The keyboard is hidden while the field is still attached, then the dialog
                // closes, and only after that does the listener get the code.
                MethodUtils.hideSoft(context, mEditCode);
                dismiss();
                onOperateCodeListener.onOperateCode(code);
            });
            // Cancel never calls the listener, so the caller learns of no code at all.
            btnCancel.setOnClickListener(v -> {
                MethodUtils.hideSoft(context, mEditCode);
                dismiss();
            });
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    public void show() {
        super.show();
        // mEditCode is assigned in onCreate, which runs inside the first super.show(), so the
        // field exists before the keyboard is requested.
        MethodUtils.delayShowSoft(mEditCode);
    }

    public interface OnOperateCodeListener {
        void onOperateCode(String fromatCode);
    }
}
