/*
 * Shows a link address and offers two actions. Cancel clears the clipboard message and closes.
 * Create-task passes the click to the caller's listener, then clears the clipboard message and
 * closes. The address comes from the constructor and can be replaced later with setAddress, which
 * also refreshes the visible text.
 */
package com.cm.sjy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.SystemUtils;
import com.cm.weixiangji.R;

public class DownloadBtDialog extends Dialog {
    private String linkAddress;
    TextView textView;
    private View.OnClickListener onClickListener;

    public DownloadBtDialog(Context context, View.OnClickListener onClickListene, String address) {
        super(context, R.style.FullScreenBaseDialog);
        // Taps outside do not close the dialog. Back still does, because cancelable is left at the
        // Dialog default.
        setCanceledOnTouchOutside(false);
        this.linkAddress = address;
        this.onClickListener = onClickListene;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_download_bt);
        // Both buttons call clearClipboardMessage before dismissing, so either way out clears it.
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils systemUtils = new SystemUtils();
                systemUtils.clearClipboardMessage(getContext());
                dismiss();
            }
        });
        // The caller's listener runs first, receiving the clicked view; a null listener is skipped
        // and the dialog still closes.
        findViewById(R.id.btn_create_task).setOnClickListener(v -> {
            if (onClickListener != null)
                onClickListener.onClick(v);
            SystemUtils systemUtils = new SystemUtils();
            systemUtils.clearClipboardMessage(getContext());
            dismiss();
        });
        textView = (TextView) findViewById(R.id.txt_message);
        // The address is inserted as the format argument of the link_address string.
        textView.setText(MethodUtils.getString(R.string.link_address, linkAddress));
    }

    /**
     * textView is assigned only in onCreate, so this must be called after the dialog has been
     * created. The stored address is what getAddress later returns.
     */
    public void setAddress(String address) {
        linkAddress = address;
        textView.setText(MethodUtils.getString(R.string.link_address, address));
    }

    public String getAddress() {
        return linkAddress;
    }
}
