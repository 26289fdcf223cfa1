/*
 * Warns before a backup, upload or download on a non-WiFi connection and lets the user go ahead or
 * stop. The static show method keeps a single instance on screen through the shared dialog field.
 * Each close path clears that field: dismiss, window detach and both button handlers. In onCreate,
 * actionType picks the texts for both buttons and showType can turn the second one into a cancel
 * label. The caller learns the choice through OnOKClickListener.
 */
package com.cm.sjy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cm.sjy.base.WorkApp;
import com.cm.weixiangji.R;

/**
 * 非WIFI下执行操作提醒
 */
public class NonWiFiOperationDialog extends Dialog {

    /**
     * Values for actionType; any other value leaves the layout's default button texts in place.
     */
    public static final int BACKUP = 0, UPLOAD = 1, DOWNLOAD = 2;
    private Context context;
    private OnOKClickListener listener;
    private int actionType = BACKUP;//BACKUP-备份，UPLOAD-上传，DOWNLOAD-下载

    /**
     * At most one instance is shown at a time through show(); the field is cleared in dismiss, or
     * when the dialog's window is detached, so a later call can open a new one.
     */
    protected static NonWiFiOperationDialog dialog;


    public int showType = 0;// showType 非0时第二个按钮显示为取消

    /**
     * Does nothing while another instance is held, so a second request made while one is open is
     * dropped rather than queued.
     */
    public static void show(Context context, int actionType, int showType, OnOKClickListener listener) {
        if (dialog == null) {
            dialog = new NonWiFiOperationDialog(context, actionType, showType, listener);
            dialog.show();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Also runs when the dialog is cancelled with the back key, because Dialog.cancel ends in
        // dismiss.
        dialog = null;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the shared field only if it still points to this instance, so detaching an older
        // dialog cannot release a newer one.
        if (dialog == this) {
            dialog = null;
        }
    }

    public NonWiFiOperationDialog(Context context, int actionType, int showType, OnOKClickListener listener) {
        super(context, R.style.FullScreenBaseDialog);
        this.context = context;
        this.listener = listener;
        this.actionType = actionType;
        this.showType = showType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_non_wifi_operation_tip);
        // Stretches the window to full screen width and lets its height follow the content.
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(windowParams);
        findViewById(R.id.btn_ok).setOnClickListener(v -> {
                dismiss();
                // Sets an app-wide flag that records the user's consent before onNext runs, so
                // code reached from onNext already sees it set.
                WorkApp.getInstance().isCanWapUploadUserClick = true;
                NonWiFiOperationDialog.dialog = null;
                if (null != listener) {
                    listener.onNext();
                }
            }
        );

        Button btn_ok = findViewById(R.id.btn_ok);
        TextView txt_no_start = findViewById(R.id.txt_no_start);
        if (actionType == BACKUP) {
            btn_ok.setText(R.string.dialog_non_wifi_operation_backup);
            txt_no_start.setText(R.string.dialog_non_wifi_operation_backup_wait);
        } else if (actionType == UPLOAD) {
            btn_ok.setText(R.string.dialog_non_wifi_operation_up);
            txt_no_start.setText(R.string.dialog_non_wifi_operation_up_wait);
        } else if (actionType == DOWNLOAD) {
            btn_ok.setText(R.string.dialog_non_wifi_operation_down);
            txt_no_start.setText(R.string.dialog_non_wifi_operation_down_wait);
        }

        // Applied after the actionType texts, so a non-zero showType overrides the wait text
        // whatever the action is.
        if (showType != 0) {
            txt_no_start.setText(R.string.cancel);
        }

        findViewById(R.id.txt_no_start).setOnClickListener(v -> {
                dismiss();
                NonWiFiOperationDialog.dialog = null;
                if (null != listener) {
                    listener.onCancle();
                }
            }
        );

        // A back-key cancel closes the dialog without calling onNext or onCancle.
        setCancelable(true);
    }

    public interface OnOKClickListener {
        void onNext();

        void onCancle();
    }
}
