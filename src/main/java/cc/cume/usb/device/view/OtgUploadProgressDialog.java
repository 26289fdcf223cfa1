/*
 * Shows a full-screen progress dialog for an OTG copy and keeps it current from the upload queue's
 * broadcasts. onCreate shows only the OTG part of the shared layout, sets the start values, wires
 * the close and background buttons and registers UploadReceiver. dismiss unregisters that
 * receiver. Every way out (a confirmed stop, going to the background, finishing, a dropped link)
 * calls dismiss first and then the matching listener method, so the receiver lives only from
 * onCreate to the first dismiss.
 */
package cc.cume.usb.device.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import cc.cume.usb.device.utils.LogUtils;

import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.widget.RoundProgressBar;
import com.cm.weixiangji.R;

/**
 * Progress of copying phone files to the device over OTG. It uses the OTG part of the export
 * progress layout and follows the broadcasts of the OTG upload queue: "otgUploading" (current and
 * total count, file name), "otgUploadingProgress" (speed) and "otgUploadDisConnect".
 */
public class OtgUploadProgressDialog extends Dialog {

    private final FragmentActivity activity;
    private final OnOtgUploadProgressDialogListener listener;
    private final String filePath;
    private final int totalCount;

    private TextView txtCurrent;
    private TextView txtAllCount;
    private TextView txtSpeed;
    private TextView txtFileName;
    private TextView txtFileSavePath;
    private RoundProgressBar mProgressBar;
    /**
     * Non-null only while the receiver is registered; dismiss clears it.
     */
    private UploadReceiver receiver;

    public interface OnOtgUploadProgressDialogListener {
        /**
         * The user stopped the copy.
         */
        void onCancel();

        /**
         * Every file has been copied.
         */
        void onSuccess();

        /**
         * The dialog was closed and the copy goes on in the background.
         */
        void background();

        /**
         * The OTG link dropped during the copy.
         */
        void otgIsDisConnect();
    }

    /**
     * @param filePath   the folder on the device the files go to
     * @param totalCount how many files are copied
     */
    public OtgUploadProgressDialog(FragmentActivity activity, OnOtgUploadProgressDialogListener listener, String filePath, int totalCount) {
        super(activity, R.style.FullScreenBaseDialog);
        this.activity = activity;
        this.listener = listener;
        this.filePath = filePath;
        this.totalCount = totalCount;
        // Back presses and outside taps don't close the dialog, so it ends only through the
        // buttons or the receiver, and each of these also tells the listener.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_export_file_progress);
        LinearLayout layoutUsb = findViewById(R.id.layout_usb);
        ConstraintLayout layoutOtg = findViewById(R.id.layout_otg);
        layoutUsb.setVisibility(View.GONE);
        layoutOtg.setVisibility(View.VISIBLE);
        txtCurrent = findViewById(R.id.txt_current);
        txtAllCount = findViewById(R.id.txt_all_count);
        txtSpeed = findViewById(R.id.txt_speed);
        txtFileName = findViewById(R.id.txt_file_name);
        txtFileSavePath = findViewById(R.id.txt_file_save_path);
        mProgressBar = findViewById(R.id.pb);

        txtCurrent.setText("0");
        // Starts at 0 of the constructor's count; the first otgUploading broadcast replaces both
        // numbers.
        txtAllCount.setText("" + totalCount);
        mProgressBar.setProgress(0);
        // The target folder is filled into the file_save_path text.
        txtFileSavePath.setText(MethodUtils.getString(R.string.file_save_path, new Object[]{filePath}));

        // The close button asks before stopping every OTG upload.
        findViewById(R.id.layout_close).setOnClickListener(v ->
                new ConfirmDialog(activity, null, MethodUtils.getString(R.string.are_you_sure_stop_otg), new UpdateData() {
                    @Override
                    public void update() {
                        dismiss();
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }

                    @Override
                    public void cancel() {

                    }
                }).show());
        // The other button only hides the progress; the queue keeps copying.
        findViewById(R.id.btn_no_update).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.background();
            }
        });

        receiver = new UploadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("otgUploading");
        filter.addAction("otgUploadingProgress");
        filter.addAction("otgUploadDisConnect");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a receiver registered at run time must say whether it is exported;
            // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out.
            getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(receiver, filter);
        }
    }

    @Override
    public void dismiss() {
        // The field is cleared after unregistering, so a delayed success or disconnect dismiss
        // that follows a button's dismiss skips unregistering; a failed unregister is only logged
        // and the dialog still closes.
        try {
            if (receiver != null) {
                getContext().unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        super.dismiss();
    }

    class UploadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if ("otgUploading".equals(action)) {
                    int count = intent.getIntExtra("currentCount", 0);
                    // A broadcast without totalCount falls back to the count given to the
                    // constructor.
                    int total = intent.getIntExtra("totalCount", totalCount);
                    String fileName = intent.getStringExtra("fileName");
                    // The queue reports total + 1 once every file is done.
                    txtCurrent.setText("" + (count > total ? total : count));
                    txtAllCount.setText("" + total);
                    if (total > 0) {
                        // count is the file now being copied, so count - 1 files are done: with
                        // total 4 and count 3 the bar shows (2 * 100 / 4) = 50. A total of 0
                        // leaves the bar unchanged.
                        mProgressBar.setProgress((int) ((count - 1) * 100.0 / total));
                    }
                    if (fileName != null) {
                        txtFileName.setText(fileName);
                    }
                    // For total 4 the queue sends count 5: the text stays at 4, the bar is set to
                    // 100, and one second later the dialog closes and onSuccess runs.
                    if (count > total) {
                        mProgressBar.setProgress(100);
                        // A receiver registered without a handler gets onReceive on the main
                        // thread, so this Handler posts back to the main looper.
                        new Handler().postDelayed(() -> {
                            dismiss();
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }, 1000);
                    }
                } else if ("otgUploadingProgress".equals(action)) {
                    txtSpeed.setText(intent.getStringExtra("speed"));
                } else if ("otgUploadDisConnect".equals(action)) {
                    // A dropped link shows the red tip in place of the file name for one second,
                    // then the dialog closes and otgIsDisConnect runs.
                    txtFileName.setText(MethodUtils.getString(R.string.otg_disconnect_tip));
                    txtFileName.setTextColor(MethodUtils.getColor(R.color.red));
                    new Handler().postDelayed(() -> {
                        dismiss();
                        if (listener != null) {
                            listener.otgIsDisConnect();
                        }
                    }, 1000);
                }
            } catch (Exception e) {
                // A failure while reading the extras or updating the views is logged, and that
                // broadcast is dropped.
                LogUtils.e(e.toString());
            }
        }
    }
}
