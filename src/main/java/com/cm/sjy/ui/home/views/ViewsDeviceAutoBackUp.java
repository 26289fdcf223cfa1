/*
 * A home-screen panel for the automatic backup of local photos and videos. It shows a preview of
 * the current file and the next one, a round progress bar, a status line and how many files are
 * still waiting. checkAutoBackUpState registers a callback on the AutoUploadTasks singleton, fills
 * the previews from the list of files not yet uploaded, and asks the task to check for uploads.
 * Clicks start or cancel uploading, or open settings. While attached to a window, the view takes
 * sticky EventBus events that restart uploading, refresh the panel, set waiting or retry text, or
 * show a finished dialog.
 */
package com.cm.sjy.ui.home.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.base.v3.NormalBaseActivity;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.data.source.local.upload.UploadLocalDataSource;
import com.cm.sjy.data.source.remote.download.NetworkStrategy;
import com.cm.sjy.data.source.remote.upload.AutoUploadTasks;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.event.AutoUploadEvent;
import com.cm.sjy.event.ResetAutoUploadEvent;
import com.cm.sjy.event.ResetUploadEvent;
import com.cm.sjy.event.UploadSuccessEvent;
import com.cm.sjy.ui.SplashActivity;
import com.cm.sjy.ui.local.LocalAlbumContentDeleteFragment;
import com.cm.sjy.ui.more.setting.SettingActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMOsUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.RoundProgressBar;
import com.cm.weixiangji.R;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 关于主页自动备份界面
 */
public class ViewsDeviceAutoBackUp extends FrameLayout {

    /**
     * These four codes pick the text that setAutoBackUpState writes into item_state; any value not
     * listed gets the running text.
     */
    private final int AUTO_RUN_STATE_NORMAL = 0; //正常运行状态
    private final int AUTO_RUN_STATE_WAIT = 1; //等待运行状态
    private final int AUTO_RUN_STATE_RETRY = 2; //重试状态
    private final int AUTO_RUN_STATE_STOP = 3; //没有照片可以备份状态

    /**
     * Unlike the three-argument constructor, this one does not call init, so no layout is inflated
     * and no views are injected.
     */
    public ViewsDeviceAutoBackUp(Context context) {
        super(context);
    }

    /**
     * Passes defStyleAttr 0, so a view built from XML also goes through init.
     */
    public ViewsDeviceAutoBackUp(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewsDeviceAutoBackUp(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @ViewInject(R.id.item_backup_img0)
    ImageView item_backup_img0;  //正在上传预览照片.

    @ViewInject(R.id.item_backup_img1)
    ImageView item_backup_img1; // 下张照片预览.
    @ViewInject(R.id.item_state)
    TextView item_state; //  暂停传输
    @ViewInject(R.id.item_desc)
    TextView item_desc; //  还有13个文件未上传
    @ViewInject(R.id.iv_type_video)
    ImageView iv_type_video;//"是一个视频.
    @ViewInject(R.id.pb)
    RoundProgressBar mPb;  //进度条
    @ViewInject(R.id.layout_bottom)
    LinearLayout starAutoBackUpBtn; //点击开始自动上传.

    /**
     * 初始化.
     *
     * @param context
     * @param attrs
     */
    public void init(Context context, AttributeSet attrs) {
        // Inflating must come before inject, because xUtils finds the @ViewInject ids among this
        // view's children; inject also binds the @Event click methods.
        inflate(context, R.layout.home_view_autobackup_layout, this);
        x.view().inject(this);
    }

    /**
     * Opens settings with argument 2, but nothing happens on a fast double click or while an
     * automatic upload is running.
     */
    @Event(value = R.id.layout_top, type = View.OnClickListener.class)
    private void onToSelectBackUpFloder(View convertView) {
        if (ViewClickUtil.isFastDoubleClick(convertView.getId())) {
            return;
        }

        if (AutoUploadTasks.getInstance().isAutoUpload()) {
            LogUtils.i("AutoUploadTasks.getInstance().isAutoUpload():" + AutoUploadTasks.getInstance().isAutoUpload());
            return;
        }
        SettingActivity.startActivity(getContext(), 2);
    }

    /**
     * Shows the remaining count. At zero or below, the panel is hidden and set to its stopped
     * look. Any error from the views is caught and printed.
     */
    private void setUploadSize(int length) {
        try {
            item_desc.setText(StringUtils.formatStr(R.string.unupload_file_tip3, length + ""));
            if (length <= 0) {
                checkCanUsedPersonalFilePermission(false);
                setUploadStatus(false);
            }
        } catch (Throwable w) {
            w.printStackTrace();
        }
    }

    /**
     * With one set to true, an empty list shows a toast and the callback is not called. With
     * false, the callback always gets the list, even when it is empty.
     */
    final void loadUnUploadFiles(UploadLocalDataSource.LoadFilesCallback loadFilesCallback, boolean one) {
        UploadLocalDataSource.getInstance().getUnUploadFiles((list) -> {
            if (list.size() == 0 && one) {
                MethodUtils.showToast(getContext(), R.string._no_more_file_upload);
            } else {
                loadFilesCallback.onFilesLoaded(list);
            }
        });
    }

    public void checkAutoBackUpState() {
        // Each call replaces the callback on the singleton, so only the latest registration drives
        // this panel.
        AutoUploadTasks.getInstance().setAlbumRunResult(new AutoUploadTasks.AlbumRunResult() {

            // Keeps the uuid of the last photo shown. Progress reports 10, 20 and 30 for the same
            // uuid load the previews only once, on the first report.
            String lastShowXphtoUuid = "";

            @Override
            public void onExecuteNext(XPhoto lastPhoto, XPhoto currentPhoto) {
                LogUtils.i("backUpbackUp--lastPhoto:", (lastPhoto != null ? lastPhoto.getFile_path() : " null ") + "  currentPhoto:" + (currentPhoto != null ?
                        currentPhoto.getFile_path() : " null "));
                //完成一张了,进度为0
                mPb.setProgress(0);
                // A finished file resets the bar, then the next file's previews are shown and the
                // panel switches to uploading.
                showDislplayXphoto(currentPhoto);
                setUploadStatus(true);
            }

            @Override
            public void progress(int progress, XPhoto xPhoto) {
                LogUtils.i("backUpbackUp", xPhoto.getFile_path() + " progress:" + progress);
                mPb.setProgress(progress);
                setAutoBackUpState(AUTO_RUN_STATE_NORMAL);
                // The previews are reloaded only when the reported file's uuid differs from the
                // one last shown.
                if (lastShowXphtoUuid == null || !xPhoto.uuid.equals(lastShowXphtoUuid)) {  //防止重复显示
                    showDislplayXphoto(xPhoto);
                }
            }

            @Override
            public void reSetThisTaskToWait() {
                setAutoBackUpState(AUTO_RUN_STATE_WAIT);
            }


            @Override
            public void backUp(boolean upload, int length, XPhoto photo) {
                // The count is updated even when photo is null, so a length of 0 still hides the
                // panel.
                setUploadSize(length);
                if (photo == null) {
                    return;
                }
                LogUtils.i("backUpbackUp", (photo != null ? photo.getFile_path() : " null "));
                // When upload is false, the panel switches to stopped, and the current preview and
                // video badge are cleared before the photo is shown again below.
                if (upload) {
                    setUploadStatus(true);
                } else {
                    setUploadStatus(false);
                    item_backup_img0.setImageResource(0);
                    MethodUtils.setVisible(iv_type_video, false);
                }
                showDislplayXphoto(photo);
            }


            // img0 gets the photo and img1 gets whatever loadXPhotoNoWith returns for it. The
            // video badge shows when the mime type contains "video". A null photo changes nothing.
            private void showDislplayXphoto(XPhoto photo) {
                if (photo != null) {
                    WorkApp.finalBitmap.displayLocalXPhotoWithoutDefault(item_backup_img0, photo);
                    WorkApp.finalBitmap.displayLocalXPhotoWithoutDefault(item_backup_img1, AutoUploadTasks.getInstance().loadXPhotoNoWith(photo));
                    lastShowXphtoUuid = photo.uuid;
                    iv_type_video.setVisibility(photo.getMimeType().contains("video") ? View.VISIBLE : View.GONE);
                }
            }
        });
        // An empty list hides the panel. Otherwise the first two files fill the two previews, and
        // with only one file the second slot is cleared.
        loadUnUploadFiles((list) -> {
            if (list.isEmpty()) {
                checkCanUsedPersonalFilePermission(false);
                return;
            }
            checkCanUsedPersonalFilePermission(true);
            if (list.size() >= 1) {
                XPhoto xPhoto = list.get(0);
                WorkApp.finalBitmap.displayLocalXPhotoWithoutDefault(item_backup_img0, xPhoto);
            }
            if (list.size() >= 2) {
                XPhoto xPhoto = list.get(1);
                WorkApp.finalBitmap.displayLocalXPhotoWithoutDefault(item_backup_img1, xPhoto);
            } else {
                item_backup_img1.setImageResource(0);
            }
        }, false);
        //本地是否有定时任务.
        AutoUploadTasks.getInstance().checkUpload(false);
    }


    /**
     * 开启上传服务
     */
    @Event(value = R.id.layout_bottom, type = View.OnClickListener.class)
    private void onStartUploadClick(View convertView) {
        if (ViewClickUtil.isFastDoubleClick(convertView.getId())) {
            return;
        }
        // Reports an analytics event before the permission check.
        MethodUtils.onUMengEvent(getContext(), "EVENT_313");

        // The cast needs this view to sit inside a FragmentActivity. With no permission, nothing
        // happens.
        SplashActivity.checkStoragePermission((FragmentActivity) getContext(), new SplashActivity.StoragePermissionBack() {
            @Override
            public void hasPermission() {
                LogUtils.i("自动备份照片和视频");
                // If the device status check fails, the flow stops before any files are loaded.
                if (!CMDeviceUtils.checkDeviceStatus(getContext())) {
                    return;
                }
                // one is true here, so an empty list gives a toast and the network dialog never
                // opens.
                loadUnUploadFiles((data) -> {
                    // Choosing in the dialog starts with the picked strategy. Cancelling still
                    // starts, with ONLY_WIFI.
                    CMDeviceUtils.isCanUploadFileCheckTransferOnlyWifiInDialog(getContext(), 0, 0, new CMDeviceUtils.OnCheckClickListener() {
                        @Override
                        public void onNext(boolean onlyWifi, NetworkStrategy net) {
                            startAutoUpload(net);
                        }

                        @Override
                        public void onCancle() {
                            startAutoUpload(NetworkStrategy.ONLY_WIFI);
                        }
                    });
                }, true);
            }

            @Override
            public void hasNoPermission() {
            }
        });
    }

    /**
     * The strategy must be set before checkUpload(true), so that the run uses it.
     */
    void startAutoUpload(NetworkStrategy net) {
        AutoUploadTasks.getInstance().setNetworkStrategy(net);
        AutoUploadTasks.getInstance().checkUpload(true);
    }


    @Event(value = R.id.layout_bottom_top, type = View.OnClickListener.class)
    private void onStopUploadClick(View convertView) {
        LogUtils.i("stopUpload");
        // The panel switches to stopped first, then the tasks are cancelled. After that, the
        // callback is registered again and the previews are reloaded.
        setUploadStatus(false);
        AutoUploadTasks.getInstance().cancel();
        checkAutoBackUpState();
    }

    /**
     * 是否正在上传.
     *
     * @param isUploadIng
     */
    private void setUploadStatus(boolean isUploadIng) {
        // INVISIBLE keeps the button's space, so the layout does not shift while uploading.
        starAutoBackUpBtn.setVisibility(isUploadIng ? View.INVISIBLE : View.VISIBLE);
        MethodUtils.setVisible(mPb, isUploadIng);
        MethodUtils.setVisible(item_state, isUploadIng);
        mPb.setmUsedProgressDelayed(true);
        setAutoBackUpState(isUploadIng ? AUTO_RUN_STATE_NORMAL : AUTO_RUN_STATE_STOP);
        if (!isUploadIng) {
            mPb.setProgress(0);
        }
    }

    /**
     * 设置状态
     *
     * @param state
     */
    private void setAutoBackUpState(int state) {
        // The waiting state shows the Wi-Fi text, unless there is no network at all, in which case
        // the network text replaces it.
        if (state == AUTO_RUN_STATE_WAIT) {
            item_state.setText(R.string.waiting_wifi);
            if (WorkApp.isNoNetWork()) {
                item_state.setText(R.string.waiting_network);
            }
        } else if (state == AUTO_RUN_STATE_RETRY) {
            item_state.setText(R.string.reset_bak_upload);
        } else if (state == AUTO_RUN_STATE_STOP) {
            item_state.setText(R.string.unupload_file_tip2);
        } else {
            item_state.setText(R.string.auto_backup_run);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach means the bus refers to this view only
        // while it is on screen. Sticky events posted earlier are delivered when it registers.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 上传失败需要重试之类的
     */
    @Subscribe(sticky = true)
    public void onResetUploadEvent(ResetUploadEvent event) {
        // The sticky event is removed so that later registrations do not see it again.
        // Wait-for-Wi-Fi tips take priority over the retry text, and a non-reset event changes
        // nothing.
        EventBus.getDefault().removeStickyEvent(event);
        if (AutoUploadTasks.getInstance().isShowWaitWifiTips()) {
            setAutoBackUpState(AUTO_RUN_STATE_WAIT);
            return;
        }
        if (event.isReset) {
            setAutoBackUpState(AUTO_RUN_STATE_RETRY);
        }
    }

    /**
     * 自动备份结束事件
     * eventBus 回调 -> 弹出框
     */
    @Subscribe(sticky = true)
    public void onUploadSuccessEvent(UploadSuccessEvent event) {
        // The sticky event is removed first. The screen-light call casts the context, so this
        // needs a BaseSupportActivity host whenever getmFinalCount is above 0.
        EventBus.getDefault().removeStickyEvent(event);
        //当前正在被窗口引用的统计
        if (WorkApp.getmFinalCount() > 0) {
            CMOsUtils.setScreenLight((BaseSupportActivity) getContext(), false);
        }
        // The dialog appears only when count is above 0 and the top activity is a SupportActivity.
        // Its cancel callback opens LocalAlbumContentDeleteFragment, and its update callback does
        // nothing.
        if (event.count > 0) {
            Activity activity = AllActivity.getTopActivity();
            if (activity instanceof SupportActivity) {
                new ConfirmDialog(activity, MethodUtils.getString(R.string.auto_back_finish), new UpdateData() {

                    @Override
                    public void update() {
                    }

                    @Override
                    public void cancel() {
                        //查看刚刚备份的文件
                        NormalBaseActivity.startActivity((SupportActivity) activity,
                                LocalAlbumContentDeleteFragment.newInstance(), new
                                        boolean[]
                                        {false});
                    }
                }, MethodUtils.getString(R.string.string_complete), MethodUtils.getString(R.string.string_look), true)
                        .setCanceViewColor(R.color.base_blue).show();
            }
        }
    }

    /**
     * 准备任务
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAutoUploadEvent(AutoUploadEvent event) {
        // Removes by class, so any pending sticky AutoUploadEvent is dropped. The upload then
        // starts with a null strategy, and exceptions are logged.
        EventBus.getDefault().removeStickyEvent(AutoUploadEvent.class);
        try {
            if (!CMDeviceUtils.checkDeviceStatus(getContext(), true, false)) {
                return;
            }
            startAutoUpload(null);
            LogUtils.i("onAutoUploadEvent");
            LogUtils.i(event.toString());
        } catch (Exception w) {
            LogUtils.e(w.toString());
        }
    }

    /**
     * 刷新页面
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void resetLoad(ResetAutoUploadEvent event) {
        // If isUpload is true, uploading restarts with the strategy already stored on the
        // singleton. Otherwise the panel is rebuilt after a 2000 ms delay.
        EventBus.getDefault().removeStickyEvent(ResetAutoUploadEvent.class);
        if (event.isUpload()) {
            startAutoUpload(AutoUploadTasks.getInstance().networkStrategy);
        } else {
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkAutoBackUpState();
                }
            }, 2000);
        }
    }

    /**
     * The whole panel is hidden when show is false or when the device's upload permission value is
     * 2. In every other case it is visible.
     */
    public void checkCanUsedPersonalFilePermission(boolean show) {
        int permission = CMDeviceUtils.getDeviceInfo2().getUploadPermission();
        if (!show || permission == 2) {
            MethodUtils.setVisible(this, false);
        } else {
            MethodUtils.setVisible(this, true);
        }
    }
}
