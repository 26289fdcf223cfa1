/*
 * Keeps a single dialog in the static sDialog. startConnectDeviceProgress dismisses any earlier
 * one and shows a new one over a live activity. onCreate builds the content in code. The cancel
 * button and the back key both reach cancelConnect, which clears sDialog and runs the caller's
 * callback. stopConnectDeviceProgress dismisses without going through cancelConnect, so closing
 * from code never triggers the callback.
 */
package com.cm.sjy.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

/**
 * Waiting dialog while a device is being connected: a spinner, a line of text and a cancel
 * button. One at a time, opened and closed through the static methods; only the cancel button
 * and the back key close it from the user's side, and both call the cancel callback.
 */
public class LoadingConnectDeviceDialog extends Dialog {

    /**
     * The dialog currently shown, or null; replaced by each start and cleared by stop or cancel.
     */
    private static LoadingConnectDeviceDialog sDialog;

    private final OnCancelListener onCancelListener;

    private LoadingConnectDeviceDialog(Context context, OnCancelListener onCancelListener) {
        super(context, R.style.FullScreenBaseDialog);
        this.onCancelListener = onCancelListener;
        // With outside touches off, the back key is the only system cancel path, and it arrives
        // through the listener below.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(dialog -> cancelConnect());
    }

    /**
     * Shows the dialog over the activity; a dialog already shown is closed first.
     */
    public static void startConnectDeviceProgress(FragmentActivity activity, OnCancelListener onCancelListener) {
        // The earlier dialog is closed without its callback firing.
        stopConnectDeviceProgress();
        // A finishing activity gets no dialog and sDialog stays null.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        sDialog = new LoadingConnectDeviceDialog(activity, onCancelListener);
        sDialog.show();
    }

    /**
     * Closes the dialog without the cancel callback.
     */
    public static void stopConnectDeviceProgress() {
        // Any exception from dismiss is logged instead of thrown.
        try {
            if (sDialog != null && sDialog.isShowing()) {
                sDialog.dismiss();
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        // Cleared even when dismiss failed, so the next start does not reuse a broken dialog.
        sDialog = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        // 24 dp in pixels; with density 2 this is 48 px, so the text gets 24 px above and below
        // and the cancel button 16 px.
        int padding = (int) (24 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(MethodUtils.getColor(R.color.white));

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);

        TextView text = new TextView(context);
        text.setText(R.string.dialog_connect_device_loding_layout_txt);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setTextColor(MethodUtils.getColor(R.color.black));
        text.setPadding(0, padding / 2, 0, padding / 2);
        layout.addView(text);

        TextView cancel = new TextView(context);
        cancel.setText(R.string.cancel);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        cancel.setTextColor(MethodUtils.getColor(R.color.base_blue));
        cancel.setPadding(padding, padding / 3, padding, padding / 3);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not fire the cancel listener, so the callback runs once here and
                // not a second time.
                cancelConnect();
                dismiss();
            }
        });
        layout.addView(cancel);

        setContentView(layout);
    }

    private void cancelConnect() {
        // A late cancel from an older dialog must not clear a newer one held in sDialog.
        if (sDialog == this) {
            sDialog = null;
        }
        if (onCancelListener != null) {
            onCancelListener.onCancel();
        }
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
