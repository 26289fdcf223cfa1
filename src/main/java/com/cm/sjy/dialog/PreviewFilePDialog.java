/*
 * Shows a progress dialog while one external-storage file is downloaded with xUtils into the
 * preview cache, under the file's own name. The required order is show() first, which runs
 * onCreate and binds the views, then downLoadFile(). Progress callbacks update the bar and the
 * percent text. Success dismisses the dialog and passes the file to the listener. An error deletes
 * the partial file, shows a toast and dismisses without a listener call. The cancel button stops
 * the request, deletes the partial file and reports it through onCancel. The listener is optional.
 */
package com.cm.sjy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cm.sjy.bean.item.ExternalFileItem;
import com.cm.sjy.http.NetParams;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Downloads one file of the device's external storage into the preview cache, showing the
 * progress, so that it can be opened on the phone. The listener gets the file when it is complete;
 * on cancel the part already loaded is deleted.
 */
public class PreviewFilePDialog extends Dialog {

    private static final String TAG = PreviewFilePDialog.class.getSimpleName();

    private Context context;
    private Button mCancelView;
    private TextView txt_title;
    private TextView txt_progress;
    private TextView txt_des;
    private ProgressBar pb_download;

    /**
     * Target file, set by downLoadFile; it stays null before that, which is why the cancel handler
     * checks it.
     */
    private File mSaveFile;
    /**
     * Handle of the running request, kept so the cancel button can stop it.
     */
    private Callback.Cancelable mDownLoadFile;
    private OnPreviewFileProgressDialogListener onPreviewFileProgressDialogListener;

    public PreviewFilePDialog(Context context) {
        super(context, R.style.FullScreenBaseDialog);
        this.context = context;
        // The back key cannot close the dialog; only the cancel button or the end of the download
        // dismisses it.
        setCancelable(false);
    }

    public void setOnPreviewFileProgressDialogListener(OnPreviewFileProgressDialogListener onPreviewFileProgressDialogListener) {
        this.onPreviewFileProgressDialogListener = onPreviewFileProgressDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download_progress);
        mCancelView = findViewById(R.id.btn_no_update);
        txt_title = findViewById(R.id.txt_title);
        txt_progress = findViewById(R.id.txt_progress);
        txt_des = findViewById(R.id.txt_des);
        pb_download = findViewById(R.id.pb_download);
        MethodUtils.setVisible(txt_des, false);
        // Starts the display at 0% before any callback arrives.
        showProgress(0);
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDownLoadFile != null) {
                    mDownLoadFile.cancel();
                }
                // A part file must not be taken for the whole file next time.
                if (mSaveFile != null && mSaveFile.exists()) {
                    mSaveFile.delete();
                }
                if (onPreviewFileProgressDialogListener != null) {
                    onPreviewFileProgressDialogListener.onCancel(mSaveFile);
                }
                dismiss();
            }
        });
    }

    /**
     * Starts the download; the dialog must be shown first.
     */
    public void downLoadFile(ExternalFileItem fileItem) {
        try {
            txt_title.setText(fileItem.name);
            // The cache path and the file name are joined directly, so a file with the same name
            // replaces the earlier copy.
            mSaveFile = new File(CMFileUtils.SDPATH_CACHE_PREVIEW + fileItem.name);
            File dir = mSaveFile.getParentFile();
            // Creates a missing cache folder so that saving does not fail on it.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            NetParams params = new NetParams(fileItem.getFileUrl());
            params.setSaveFilePath(mSaveFile.getAbsolutePath());
            // Keeps the exact name so that onSuccess returns the path built above.
            params.setAutoRename(false);
            // Always restarts from zero instead of appending to whatever is already in the file.
            params.setAutoResume(false);
            params.setCancelFast(true);
            mDownLoadFile = x.http().get(params, new Callback.ProgressCallback<File>() {
                @Override
                public void onWaiting() {
                }

                @Override
                public void onStarted() {
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    // An unknown total shows 0.
                    showProgress(total <= 0 ? 0 : (int) (current * 100 / total));
                }

                @Override
                public void onSuccess(File result) {
                    // Sets the bar to full even if the last loading callback stopped short of 100.
                    showProgress(100);
                    dismiss();
                    if (onPreviewFileProgressDialogListener != null) {
                        onPreviewFileProgressDialogListener.onSuccess(result);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtils.e(TAG, ex.toString());
                    // The partial file is removed so that a later preview does not open an
                    // incomplete file; the listener is not told of the failure.
                    if (mSaveFile.exists()) {
                        mSaveFile.delete();
                    }
                    MethodUtils.showToast(context, MethodUtils.getString(R.string._status_failure));
                    dismiss();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        } catch (Exception e) {
            // A call made before the dialog is shown finds txt_title null, and the exception is
            // handled here by logging and dismissing.
            LogUtils.e(e.toString());
            dismiss();
        }
    }

    private void showProgress(int progress) {
        // Clamps the value to 0–100; for example, 120 becomes 100 and -5 becomes 0.
        progress = Math.max(0, Math.min(100, progress));
        // The views exist only after onCreate, so updates that arrive earlier are skipped.
        if (pb_download != null) {
            pb_download.setProgress(progress);
        }
        if (txt_progress != null) {
            txt_progress.setText(String.format(MethodUtils.getString(R.string._progress), progress));
        }
    }

    public interface OnPreviewFileProgressDialogListener {
        void onSuccess(File file);

        void onCancel(File file);
    }
}
