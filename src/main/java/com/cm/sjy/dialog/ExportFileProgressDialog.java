/*
 * Lets the user pick an export destination and then tracks the copy of the selected files in a
 * full-screen progress dialog. show() does not display the dialog; it opens the destination picker
 * and routes the chosen disk to selectDiskBack. That method either hands the job off as a sticky
 * CopyToActionEvent and closes, or displays the dialog and starts OtgDownloadService or
 * ExportFileService. Progress then arrives as broadcasts to the inner receiver, registered in
 * onCreate, which updates the USB or OTG layout and closes the dialog on completion, disconnect or
 * error. dismiss unregisters that receiver and broadcasts a stop command chosen by isOtg.
 */
package com.cm.sjy.dialog;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cc.cume.usb.device.OtgConstants;
import cc.cume.usb.device.UsbManager;
import cc.cume.usb.device.download.OtgDownloadService;
import cc.cume.usb.device.view.PhoneMemoryUtils;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.bottomsheet.BottomSheetActivity;
import com.cm.sjy.event.CopyToActionEvent;
import com.cm.sjy.event.DiskEvent;
import com.cm.sjy.event.SelectDiskEvent;
import com.cm.sjy.event.sticky.SDirEvent;
import com.cm.sjy.protocol.wxj.ExportFileResponse;
import com.cm.sjy.service.ExportFileService;
import com.cm.sjy.ui.remote.action.DiskAndDirChoose;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.widget.RoundProgressBar;
import com.cm.weixiangji.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.xutils.x;

/**
 * 文件导出到USB，或者文件同步到文件夹
 * usb: 自动同步， 或者手动复制到usb
 * OTG: OTG push
 */
public class ExportFileProgressDialog extends Dialog {

    protected final static String TAG = ExportFileProgressDialog.class.getSimpleName();
    private Context context;
    private TextView mCancelView;
    private TextView txt_progress;
    private TextView txt_title;
    private TextView txtFileSavePath;
    private TextView txtAllCount;
    private TextView txtSpeed;
    private TextView txtCurrent;
    private TextView txtFileName;

    private File cacheFile;
    private RoundProgressBar mProgressBar;
    private DialogReceiver receiver;
    /**
     * True only through the context-only constructor; in that mode the service gets the
     * AUTO_EXPORT_FILE flag and no file list or path.
     */
    private boolean autoExportFile;
    OnExportFileProgressDialogListener onExportFileProgressDialogListener;

    //手动导出时的直传去向参数
    private List<Integer> fileIds;
    /**
     * Per-item sizes in the same order as fileIds, sent to the OTG service alongside the ids.
     */
    private List<Long> lengths;
    /**
     * Sum of all item sizes, compared with free phone storage before an OTG download starts.
     */
    private long totalLength;
    /**
     * Passed unchanged to the destination picker callback and to every CopyToActionEvent this
     * dialog posts; 0 unless set.
     */
    private int hasCode = 0;
    /**
     * Set when any selected item is not a file; an OTG download refuses the whole selection in
     * that case.
     */
    private boolean hasDir = false;
    /**
     * Chooses which stop broadcast dismiss sends and how a disconnect broadcast is shown; set only
     * once an OTG or USB destination is chosen.
     */
    private boolean isOtg = false;
    private ImageView iv_loading;
    private LinearLayout layout_usb;
    private ConstraintLayout layout_otg;


    public void setHasCode(int hasCode) {
        this.hasCode = hasCode;
    }


    /**
     * Callbacks to the owner: onCancel comes from the two cancel controls, onSuccess after OTG
     * completion, and otgIsDisConnect after an OTG disconnect; the last two run after the dialog
     * has already been dismissed.
     */
    public interface OnExportFileProgressDialogListener {
        void onSuccess(File cacheFile);

        void onCancel(File cacheFile);

        void otgIsDisConnect();
    }

    /**
     * Copies the id and size of each item and sums the sizes, so items of 2 MB and 3 MB give
     * totalLength 5 MB; a null list leaves both lists empty and totalLength 0. Cancel is turned
     * off, so the back key and outside taps do not close the dialog.
     */
    public ExportFileProgressDialog(Context context, List<BaseFileItem> files) {
        super(context, R.style.FullScreenBaseDialog);
        this.context = context;
        setCancelable(false);
        autoExportFile = false;
        fileIds = new ArrayList<>();
        lengths = new ArrayList<>();
        if (files == null) {
            return;
        }
        for (BaseFileItem file : files) {
            fileIds.add(file.id);
            lengths.add(file.getFileLen());
            totalLength += file.getFileLen();
            if (!file.isFile) {
                hasDir = true;
            }
        }
    }

    /**
     * Same as the list constructor, but also stores the listener and replaces the default hasCode
     * of 0.
     */
    public ExportFileProgressDialog(Context context, int hasCode, List<BaseFileItem> files, OnExportFileProgressDialogListener listener) {
        this(context, files);
        this.onExportFileProgressDialogListener = listener;
        this.hasCode = hasCode;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Automatic export with no file list; the flag is set after the delegated constructor has
     * reset it to false, so this order is needed.
     */
    public ExportFileProgressDialog(Context context) {
        this(context, null);
        autoExportFile = true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_export_file_progress);
        // The receiver is created here, so it exists only once the dialog has been shown; until
        // then dismiss skips unregistering it.
        initReceiverFilter();
        layout_usb = findViewById(R.id.layout_usb);
        layout_otg = findViewById(R.id.layout_otg);
        mCancelView = findViewById(R.id.btn_no_update);
        txt_progress = findViewById(R.id.txt_progress);
        txt_title = findViewById(R.id.txt_title);
        iv_loading = findViewById(R.id.iv_loading);
        mProgressBar = findViewById(R.id.pb);
        txtCurrent = findViewById(R.id.txt_current);
        txtAllCount = findViewById(R.id.txt_all_count);
        txtSpeed = findViewById(R.id.txt_speed);
        txtFileName = findViewById(R.id.txt_file_name);
        // The close control asks for confirmation first, then reports a cancel with a null file
        // and dismisses.
        findViewById(R.id.layout_close).setOnClickListener(v ->
                new ConfirmDialog(context, null, MethodUtils.getString(R.string.are_you_sure_stop_otg), new UpdateData() {
                    @Override
                    public void update() {
                        if (onExportFileProgressDialogListener != null) {
                            onExportFileProgressDialogListener.onCancel(null);
                        }
                        dismiss();
                    }

                    @Override
                    public void cancel() {

                    }
                }).show());
        txtFileSavePath = findViewById(R.id.txt_file_save_path);
        txtFileSavePath.setText(MethodUtils.getString(R.string.file_save_path, OtgConstants.OTG_DOWNLOAD_PATG));
        // The cancel button passes the cacheFile field to the listener, then dismisses, which also
        // broadcasts the stop command for the running service.
        mCancelView.setOnClickListener(v -> {
            if (onExportFileProgressDialogListener != null) {
                onExportFileProgressDialogListener.onCancel(cacheFile);
            }
            dismiss();
        });
    }

    /**
     * One receiver serves both the USB export flow and the OTG download flow, and the action name
     * picks the branch in DialogReceiver; it is registered on the dialog's context and
     * unregistered in dismiss.
     */
    private void initReceiverFilter() {
        receiver = new DialogReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("AUTO_EXPORT_FILE");
        filter.addAction("exportDisconnect");
        filter.addAction("exportFileException");

        filter.addAction("otgDownloading");//复制文件数
        filter.addAction("otgDownloadingProgress");//复制进度条
        filter.addAction("otgStop");
        filter.addAction("otgDisConnect");
        getContext().registerReceiver(receiver, filter);
    }


    public void setOnExportFileProgressDialogListener(OnExportFileProgressDialogListener listener) {
        onExportFileProgressDialogListener = listener;
    }


    @Override
    public void dismiss() {
        try {
            if (receiver != null) {
                getContext().unregisterReceiver(receiver);
            }
            if (isOtg) {
                MethodUtils.sendBroadcastReceiver(WorkApp.workApp, "stopOtgDownload");
            } else {
                MethodUtils.sendBroadcastReceiver(WorkApp.workApp, "stopExportService");
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        super.dismiss();
    }

    @Override
    public void show() {
        BottomSheetActivity.startExportPage((SupportActivity) context);
        DiskAndDirChoose.getInstance().setCallBack(new DiskAndDirChoose.DiskAndDirChooseCallBack() {
            @Override
            public void onSelectDisk(SelectDiskEvent event) {
                selectDiskBack(event);
            }

            @Override
            public void onDiskEvent(DiskEvent event) {
            }

            @Override
            public void onSDirEvent(SDirEvent event) {
            }
        }, hasCode);
    }

    /**
     * Chooses the export route for the picked destination. A Samba target, or any non-OTG target
     * when the new USB copy logic is on, is posted as a sticky CopyToActionEvent after dismissing,
     * so the dialog is never displayed. Only the remaining cases show the dialog and start a
     * service.
     */
    public void selectDiskBack(SelectDiskEvent event) {
        LogUtils.i("选择磁盘事件, path:" + event.path);
        if (event.isSamba) {
            dismiss();
            CopyToActionEvent copyEvent = new CopyToActionEvent(fileIds, event.path);
            copyEvent.hasCode = hasCode;
            EventBus.getDefault().postSticky(copyEvent);
            return;
        }
        if (CMDeviceUtils.userNewCopyUsbLogic() && !"otg_path".equals(event.path)) {
            dismiss();
            CopyToActionEvent copyEvent = new CopyToActionEvent(fileIds, event.path);
            // With the new logic the disk serial is cleared and the path is set again before
            // posting.
            copyEvent.diskSerial = null;
            copyEvent.path = event.path;
            copyEvent.hasCode = hasCode;
            EventBus.getDefault().postSticky(copyEvent);
            return;
        }
        super.show();

        try {
            // For the OTG target the dialog is already showing, so a rejected selection dismisses
            // it and shows a toast. Folders are refused before space is checked; for example, 100
            // MB selected with 80 MB free is refused for space.
            if ("otg_path".equals(event.path)) {
                if (hasDir) {
                    dismiss();
                    MethodUtils.showToast(context, MethodUtils.getString(R.string.otg_do_not_download_dir));
                } else if (PhoneMemoryUtils.getAvailableSize() < totalLength) {
                    dismiss();
                    MethodUtils.showToast(context, MethodUtils.getString(R.string.stroage_space_no_enough));
                } else {
                    layout_otg.setVisibility(View.VISIBLE);
                    layout_usb.setVisibility(View.GONE);
                    LogUtils.i("start otg download!!!");
                    // isOtg is set before the service starts, so dismiss and the disconnect branch
                    // treat this as an OTG run.
                    isOtg = true;
                    Intent intent = new Intent(context, OtgDownloadService.class);
                    // fileIds and lengths are ArrayLists, so the Serializable casts hold; the
                    // service receives the ids, the sizes and the destination path.
                    intent.putExtra("HAND_EXPORT_FILE", (Serializable) fileIds);
                    intent.putExtra("HAND_EXPORT_FILE_LENGTH", (Serializable) lengths);
                    intent.putExtra("HAND_EXPORT_PATH", event.path);
                    context.startService(intent);
                    UsbManager.getInstance().initTimer();
                }
            } else {
                isOtg = false;
                layout_otg.setVisibility(View.GONE);
                layout_usb.setVisibility(View.VISIBLE);
                // Spins the loading icon about its center, one full turn every 1300 ms, repeating
                // without end at a constant speed.
                RotateAnimation rotateAnimation = new RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                rotateAnimation.setDuration(1300);
                rotateAnimation.setRepeatCount(ValueAnimator.INFINITE);
                rotateAnimation.setInterpolator(new LinearInterpolator(context, null));
                iv_loading.setAnimation(rotateAnimation);
                rotateAnimation.startNow();

                Intent intent = new Intent(context, ExportFileService.class);
                intent.putExtra("AUTO_EXPORT_FILE", autoExportFile);
                // In automatic mode only the flag is sent; manual mode adds the ids and the
                // destination path. Unlike the OTG route, no sizes are sent and no free-space
                // check is made.
                if (!autoExportFile) {
                    intent.putExtra("HAND_EXPORT_FILE", (Serializable) fileIds);
                    intent.putExtra("HAND_EXPORT_PATH", event.path);
                }
                context.startService(intent);
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * A receiver registered on a context runs onReceive on the main thread, so it updates views
     * directly. Each branch catches its own exceptions, and the outer catch also covers a
     * broadcast with a null action.
     */
    class DialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals("AUTO_EXPORT_FILE")) {
                    try {
                        ExportFileResponse.ExportFileDataEntity mDataEntity = (ExportFileResponse.ExportFileDataEntity) intent.getSerializableExtra("AUTO_EXPORT_FILE");
                        // The extra carries the current and total counts. For 3 of 10 the text
                        // shows those two numbers and the dialog stays open.
                        int nCurrent = mDataEntity.getCurrent();
                        int nTotal = mDataEntity.getTotal();
                        LogUtils.i(TAG, nCurrent + "/" + nTotal);

                        txt_title.setText(context.getString(R.string._export_file_start));
                        String text = String.format(MethodUtils.getString(R.string._download_progress_txt), nCurrent, nTotal);
                        MethodUtils.setVisible(txt_progress, true);
                        txt_progress.setText(text);
                        // When current equals total, e.g. 10 of 10, the service is told to stop,
                        // the button becomes a completion label, and the dialog closes one second
                        // later.
                        if (nCurrent == nTotal) {
                            MethodUtils.sendBroadcastReceiver(WorkApp.workApp, "stopExportService");
                            mCancelView.setText(MethodUtils.getString(R.string.string_complete));
                            txt_title.setText(context.getString(R.string._export_file_complete));
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismiss();
                                }
                            }, 1000);
                        }
                    } catch (Exception e) {
                        LogUtils.e(e.toString());
                    }
                } else if (action.equals("exportDisconnect") || action.equals("otgDisConnect")) {
                    // Reacts one second after the disconnect broadcast. An OTG run shows a red
                    // tip, closes after another second and then notifies the listener; a USB run
                    // only changes the title and leaves the dialog open.
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (isOtg) {
                                    txtFileName.setText(MethodUtils.getString(R.string.otg_disconnect_tip));
                                    txtFileName.setTextColor(MethodUtils.getColor(R.color.red));
                                    new Handler().postDelayed(() -> {
                                        dismiss();
                                        if (onExportFileProgressDialogListener != null) {
                                            onExportFileProgressDialogListener.otgIsDisConnect();
                                        }
                                    }, 1000);
                                } else {
                                    txt_title.setText(MethodUtils.getString(R.string._export_file_disconnect));
                                }
                            } catch (Exception e) {
                                LogUtils.e(e.toString());
                            }
                        }
                    }, 1000);
                } else if (action.equals("exportFileException")) {
                    try {
                        // An export error closes the dialog without notifying the listener.
                        dismiss();
                    } catch (Exception e) {
                        LogUtils.e(e.toString());
                    }

                } else if (action.equals("otgDownloading")) {
                    //---otg start
                    try {
                        // currentCount works as the 1-based index of the file being copied.
                        // Progress uses count - 1, so 3 of 10 gives 20 percent, and the shown
                        // count is capped at totalCount. A count above totalCount, e.g. 11 of 10,
                        // means every file is done: the bar reads 100, the dialog closes after one
                        // second, and then onSuccess(null) is called.
                        int count = intent.getIntExtra("currentCount", 0);
                        int totalCount = intent.getIntExtra("totalCount", 0);
                        txtCurrent.setText("" + (count > totalCount ? totalCount : count));
                        txtAllCount.setText("" + totalCount);
                        mProgressBar.setProgress((int) ((count - 1) * 100.0 / totalCount));
                        if (count > totalCount) {
                            // This stopExportService broadcast is followed by stopOtgDownload from
                            // dismiss, since isOtg is true here.
                            MethodUtils.sendBroadcastReceiver(WorkApp.workApp, "stopExportService");
                            txtFileName.setText(context.getString(R.string._export_file_complete));
                            new Handler().postDelayed(() -> {
                                dismiss();
                                if (onExportFileProgressDialogListener != null) {
                                    onExportFileProgressDialogListener.onSuccess(null);
                                }
                            }, 1000);
                        }
                    } catch (Exception e) {
                        LogUtils.e(e.toString());
                    }


                } else if (action.equals("otgDownloadingProgress")) {
                    //otg download 同步
                    try {
                        intent.getIntExtra("fileId", 0);
                        String fileName = intent.getStringExtra("fileName");
                        intent.getLongExtra("recvLength", 0);
                        intent.getLongExtra("totalLength", 0);
                        String speed = intent.getStringExtra("speed");
                        // Only the file name and speed are shown; the save path is set again to
                        // the fixed OTG download folder.
                        txtFileName.setText(fileName);
                        txtSpeed.setText(speed);
                        txtFileSavePath.setText(MethodUtils.getString(R.string.file_save_path, OtgConstants.OTG_DOWNLOAD_PATG));
                    } catch (Exception e) {
                        LogUtils.e(e.toString());
                    }

                }
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        }
    }
}
