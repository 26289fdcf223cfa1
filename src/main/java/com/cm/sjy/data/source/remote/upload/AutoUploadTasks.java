/*
 * Drives the automatic backup queue as a lazily created singleton on top of UploadTasks, with a
 * limit of six passed to the parent. start first checks the disk on devices where
 * WorkApp.isNotFirstDevice holds. startToAdd then loads the unuploaded files, stamps each with the
 * disk serial and network strategy, creates folders for the directory entries on a background
 * task, and hands the remaining files to add. The mAutoUpload flag blocks a second start while a
 * run is active, and it is cleared by cancel, end and the empty-list path. The inner callback
 * forwards progress to the registered AlbumRunResult and stops the run through runToClose on end,
 * on certain errors, or when there are no files.
 */
package com.cm.sjy.data.source.remote.upload;

import android.app.Activity;
import android.content.Context;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.data.source.local.setting.DeviceSettingManager;
import com.cm.sjy.data.source.local.upload.UploadLocalDataSource;
import com.cm.sjy.data.source.remote.download.NetworkStrategy;
import com.cm.sjy.database.WXJSyncMediaTableHelper;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.GetDiskListWXJHttpBaseInter;
import com.cm.sjy.http.StateException;
import com.cm.sjy.protocol.wxj.GetDiskListInfoReq;
import com.cm.sjy.service.UploadService;
import com.cm.sjy.utils.CMOsUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.xutils.common.task.AbsTask;
import org.xutils.x;

/**
 * 自动备份 线程池处理 控制类
 */
public class AutoUploadTasks extends UploadTasks {

    private Context context;

    private AutoUploadTasks() {
        this.context = WorkApp.workApp;
        // Passes six to the parent as the upload limit for automatic backup.
        setMAX_UPLOAD(6);
    }

    /**
     * A null strategy falls back to the stored device setting: transferOnlyWifi true gives
     * ONLY_WIFI, otherwise ALL. A non-null value is used as given.
     */
    public void setNetworkStrategy(NetworkStrategy networkStrategy){
        if (networkStrategy==null){
            this.networkStrategy = DeviceSettingManager.getInstance().getConfig().transferOnlyWifi?
                    NetworkStrategy.ONLY_WIFI:NetworkStrategy.ALL;
        }else {
            this.networkStrategy = networkStrategy;
        }
    }

    private static AutoUploadTasks instance;

    /**
     * Double-checked lazy creation under the class lock. The new instance is marked as automatic
     * backup and reads its network strategy from the device setting once, at creation.
     */
    public static AutoUploadTasks getInstance() {
        if (instance == null) {
            synchronized (AutoUploadTasks.class) {
                if (instance == null) {
                    instance = new AutoUploadTasks();
                    instance.isAutoBak = true;
                    instance.networkStrategy = DeviceSettingManager.getInstance().getConfig().transferOnlyWifi? NetworkStrategy.ONLY_WIFI:NetworkStrategy.ALL;
                }
            }
        }
        return instance;
    }

    /**
     * Default listener, used by checkUpload and by startToAdd when no caller callback is given. It
     * relays queue events to albumRunResult and shuts the run down on end, on matching errors and
     * when there are no files.
     */
    UploadTasksCallback mUploadTasksCallback = new UploadTasksCallback() {

        // Last percentage seen in onLoading. onSuccess uses it to decide whether the bar must be
        // stepped up to 100.
        int progress = 0;
        // Photo that the success animation reports for. It is set by onExecuteNext, or by the
        // first onLoading if nothing was set yet.
        XPhoto currentPhoto;

        @Override
        public void onWait() {
            LogUtils.e("UploadTasksCallback---onWait");
        }

        @Override
        public void onExecuteNext(XPhoto lastFile, XPhoto currentFile) {
            // Posted through x.task() so that currentPhoto and the listener are updated on the UI
            // thread.
            x.task().post(new Runnable() {
                @Override
                public void run() {
                    currentPhoto = currentFile;
                    if (albumRunResult != null) {
                        albumRunResult.onExecuteNext(lastFile, currentPhoto);
                    }
                    LogUtils.e("UploadTasksCallback---onExecuteNext");
                }
            });


        }

        @Override
        public void onLoading(XPhoto rpl, int progress, long currentByte, long speed, String showCmd) {
            if (currentPhoto == null) {
                currentPhoto = rpl;
            }
            if (albumRunResult != null) {
                // Bytes and speed are read from the queue's current task, not from the callback
                // arguments. If no task is current, rpl keeps its earlier values.
                BaseUploadTask baseUploadTask = getInstance().getCurrentTask(null);
                this.progress = progress;
                rpl.progress = progress;
                if (baseUploadTask != null) {
                    rpl.currentByte = baseUploadTask.getCurrentByte();
                    rpl.speed = baseUploadTask.getSpeed();
                }
                albumRunResult.progress(progress, rpl);
            }
            LogUtils.e("UploadTasksCallback---onLoading:" + progress);
        }

        @Override
        public void onSuccess(XPhoto rpl) {
            LogUtils.e("UploadTasksCallback---onSuccess");
            if (albumRunResult == null) {
                return;
            }
            // A file that finished below 100% is stepped up to 100 by setSuccessProgress instead
            // of jumping straight there.
            if (this.progress == 100) {
                albumRunResult.progress(100, rpl);
            } else {
                setSuccessProgress(this.progress);
            }
        }

        // Adds 10 per step and reposts itself every 10 ms until the value passes 100, then reports
        // exactly 100. For example, starting from 75 it reports 85, then 95, then 100.
        private void setSuccessProgress(int progress) {
            progress = progress + 10;
            if (progress > 100) {
                if (albumRunResult != null) {
                    albumRunResult.progress(100, currentPhoto);
                }
            } else {
                if (albumRunResult != null) {
                    albumRunResult.progress(progress, currentPhoto);
                }
                final int finalProgress = progress;
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int i = finalProgress;
                        setSuccessProgress(i);
                    }
                }, 10);
            }


        }


        @Override
        public void onError(XPhoto rpl, Throwable th) {
            LogUtils.i("上传出错" + th);
            //根据报错类型判定是不是要取消循环备份
            String message = th.getMessage();
            // Only messages containing one of the four localized strings named for server, disk,
            // permission and disconnection end the whole backup. Other errors just get logged and
            // the queue keeps running.
            if (message != null && (message.contains(MethodUtils.getString(R.string.string_server))
                    || message.contains(MethodUtils.getString(R.string.string_disk2))
                    || message.contains(MethodUtils.getString(R.string.string_permiss))
                    || message.contains(MethodUtils.getString(R.string.upload_fail_is_disconnect))
                    )) {
                showStopUploadTips(message);
            }
        }

        @Override
        public void onFinished(XPhoto rpl, UploadTasksInfo uploadTasksInfo) {
            // Refreshes the state shown by albumRunResult without starting a new run, since
            // isBaking is false.
            checkUpload(false);
        }

        @Override
        public void showDialog(String msg) {
            //回调
            System.out.println("showDialog>>"+msg);
            showStopUploadTips(msg);
        }

        @Override
        public void reSetThisTaskToWait(XPhoto rpl) {
            if (albumRunResult != null) {
                albumRunResult.reSetThisTaskToWait();
            }
        }


        /**
         * 提示备份已停止 并关闭自动备份
         */
        private void showStopUploadTips(String msg) {
            // A dialog is used only when the top activity can still show one; otherwise a toast on
            // the application context carries the message.
            Activity topActivity = AllActivity.getTopActivity();
            if (topActivity != null && !topActivity.isFinishing() && !topActivity.isDestroyed()) {
                new ConfirmDialog(topActivity,null,msg,null,false).show();
            } else {
                MethodUtils.showToast(WorkApp.getContext(), msg);
            }
            // The run is stopped whether or not the message could be displayed.
            runToClose();
        }

        @Override
        public void onCancel() {
            LogUtils.i("主动取消");
        }

        @Override
        public void onExceptCancelled(String errUuid) {
            checkUpload(false);
        }

        @Override
        public void successSize(int successSize) {}

        @Override
        public void onEnd() {
            // Both end paths go through runToClose, so the screen-on flag is released and the idle
            // status is reported again.
            runToClose();
        }

        @Override
        public void onNoFileEnd() {
            runToClose();
        }

    };

    public boolean isAutoUpload() {
        return mAutoUpload;
    }

    public void setAutoUpload(boolean mAutoUpload) {
        this.mAutoUpload = mAutoUpload;
    }

    /**
     * Returns false without doing anything if a run is already active. Otherwise it returns true
     * at once, even though the disk check and the file loading continue asynchronously and may end
     * without queuing anything.
     */
    public boolean start(UploadTasksCallback uploadTasksCallback,
                         UploadService.UploadServiceCallBack uploadServiceCallBack) {
        if (mAutoUpload) {
            LogUtils.i("if return");
            return false;
        }

        // On devices where WorkApp.isNotFirstDevice holds, the disk list is requested before any
        // file is queued.
        if (WorkApp.isNotFirstDevice()) {
            GetDiskListInfoReq getDiskListInfoReq = new GetDiskListInfoReq(2);
            DeviceCmdAgent.getInstance().getDiskListInfo(getDiskListInfoReq, new GetDiskListWXJHttpBaseInter() {

                @Override
                public void onFailure(StateException e, String msg) {
                    super.onFailure(e, msg);
                    // A failed disk query still goes on to queue the files after the toast.
                    MethodUtils.showToast(WorkApp.getContext(), MethodUtils.getString(R.string.auto_upload_disk_error));
                    startToAdd(uploadTasksCallback, uploadServiceCallBack);
                }

                @Override
                public void onHttpBaseSuccess(int httpBaseCode, String loginToken, String httpBaseResponse) throws JSONException {
                    super.onHttpBaseSuccess(httpBaseCode, loginToken, httpBaseResponse);
                    // The serial and the hasDisk flag come from shared preferences, not from
                    // httpBaseResponse. An empty serial blocks the run with one of two messages,
                    // depending on whether a disk is known.
                    String diskSerial = WorkApp.getShare().getString("diskSerial");
                    if (StringUtils.isEmpty(diskSerial)) {
                        if (!WorkApp.getShare().getBoolean("hasDisk", false)) {
                            // When the callback is mUploadTasksCallback, showDialog also stops the
                            // run through runToClose.
                            if (uploadTasksCallback != null) {
                                uploadTasksCallback.showDialog(MethodUtils.getString(R.string.not_has_used_disk));
                            } else {
                                MethodUtils.showToast(WorkApp.getContext(), MethodUtils.getString(R.string.not_has_used_disk));
                            }
                        } else {//有硬盘 但是还没有进入盘的文件列表
                            if (uploadTasksCallback != null) {
                                uploadTasksCallback.showDialog(MethodUtils.getString(R.string.format_to_disk_content));
                            } else {
                                MethodUtils.showToast(WorkApp.getContext(), MethodUtils.getString(R.string.format_to_disk_content));
                            }
                        }
                    } else {
                        startToAdd(uploadTasksCallback, uploadServiceCallBack);
                    }
                }

                @Override
                public void onHttpBaseFinished(int httpBaseCode, String loginToken, String httpBaseResponse) {
                    super.onHttpBaseFinished(httpBaseCode, loginToken, httpBaseResponse);
                    // This finished handler reports the disk error, through the caller's dialog
                    // when one was given, else through a toast.
                    if (uploadTasksCallback != null) {
                        uploadTasksCallback.showDialog(MethodUtils.getString(R.string.auto_upload_disk_error));
                    } else {
                        MethodUtils.showToast(WorkApp.getContext(), MethodUtils.getString(R.string.auto_upload_disk_error));
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        } else {
            startToAdd(uploadTasksCallback, uploadServiceCallBack);
        }
        return true;
    }


    /**
     * Listener for the backup display, set through setAlbumRunResult. Every use checks it for
     * null, since none may be registered.
     */
    AlbumRunResult albumRunResult;

    /**
     * 开始处理队列
     *
     * @param uploadTasksCallback
     * @param uploadServiceCallBack
     */
    private void startToAdd(UploadTasksCallback uploadTasksCallback, UploadService.UploadServiceCallBack uploadServiceCallBack) {
        // Set before the file query so a second start is rejected at once; it is cleared again if
        // the query finds nothing.
        mAutoUpload = true;
        isAutoNotEnoughSpace = false;
        UploadLocalDataSource.getInstance().getUnUploadFiles( (List<XPhoto> list) -> {
            if (list.size() == 0) {
                LogUtils.i("没有需要要备份的文件");
                mAutoUpload = false;
                if (uploadTasksCallback != null) {
                    uploadTasksCallback.onNoFileEnd();
                }
                return;
            }
            // Splitting the entries and creating folders run off the main thread in an xUtils
            // AbsTask; onSuccess then queues what remains.
            x.task().start(new AbsTask<Object>() {
                @Override
                protected Object doBackground() throws Throwable {
                    List<XPhoto> fileList = new ArrayList<>();
                    List<XPhoto> dirList = new ArrayList<>();
                    for (XPhoto file : list) {
                        //设置硬盘序列号
                        if (WorkApp.isNotFirstDevice()) {
                            // Each entry is tagged with the current disk serial (only on such
                            // devices) and with this queue's network strategy.
                            file.setDiskSerial(WorkApp.getShare().getString("diskSerial"));
                        }
                        file.setNetworkStrategy(networkStrategy);
                        if (file.isFile()) {
                            fileList.add(file);
                        } else {//需要创建文件夹
                            dirList.add(file);
                        }
                    }
                    // The shared list is rewritten in place to hold files only. Directory entries
                    // go to createAutoUploadTaskDir and are never queued.
                    list.clear();
                    list.addAll(fileList);
                    if (!dirList.isEmpty()) {
                        // If folder creation reports failure, the run is cancelled and the list
                        // emptied, so onSuccess ends it without uploading.
                        if (!createAutoUploadTaskDir(dirList)) {
                            cancelInStartError();
                            list.clear();
                        }
                    }
                    return null;
                }

                @Override
                protected void onSuccess(Object result) {
                    // An empty list here, whether it held only folders or folder creation failed,
                    // ends the run with end(true), which also clears mAutoUpload.
                    if (list.isEmpty()) {
                        end(true);
                        return;
                    }
                    // The caller's callback takes precedence; the inner default is used only when
                    // none was passed.
                    if (uploadTasksCallback == null) {
                        add(list, mUploadTasksCallback);
                    } else {
                        add(list, uploadTasksCallback);
                    }

                }

                @Override
                protected void onError(Throwable ex, boolean isCallbackError) {
                    cancelInStartError();
                }

            });
        });

        // Invoked here whatever the file query returns, including when the list is empty.
        if (uploadServiceCallBack != null) {
            uploadServiceCallBack.upload();
        }
    }

    /**
     * Failures during start go through cancel, so mAutoUpload is cleared as well.
     */
    void cancelInStartError() {
        cancel();
    }

    private boolean mAutoUpload;

    /**
     * Inherited flag; startToAdd resets it to false at the start of each run.
     */
    public boolean isAutoNotEnoughSpace() {
        return isAutoNotEnoughSpace;
    }

    public boolean isShowWaitWifiTips() {
        return reSetThisTaskToWait;
    }

    /**
     * Clears mAutoUpload before the parent cancels, so start can run again afterwards.
     */
    @Override
    public void cancel() {
        mAutoUpload = false;
        super.cancel();

    }

    // 线程在结束的时候调用此方法
    @Override
    protected void end(boolean isImmediate) {
        // The parent finishes first; only then is the run marked inactive.
        super.end(isImmediate);
        mAutoUpload = false;
    }

    @Override
    protected void isShowNotification(int isShow) {
        // Ignores the requested value and always passes 2 to the parent.
        super.isShowNotification(2);

    }

    /**
     * Receives backup state. backUp carries a running flag, a count and a sample photo; progress
     * carries a percentage for a photo; the other two methods signal a move to the next file and a
     * task put back to waiting.
     */
    public interface AlbumRunResult {
        void backUp(boolean isBaking, int fileCount, XPhoto pro);

        void progress(int progress, XPhoto pro);

        void onExecuteNext(XPhoto preFile, XPhoto currentFile);

        void reSetThisTaskToWait();
    }


    /**
     * isBaking true:有未备份文件时开始备份 false:只更新备份状态
     */
    public void checkUpload(boolean isBaking) {
        // While a run is active, this only reports the running task count and the current photo,
        // and isBaking is ignored.
        if (getInstance().isAutoUpload()) {
            XPhoto xPhoto = null;
            if (getInstance().getCurrentTask(null) != null) {
                xPhoto = getInstance().getCurrentTask(null).getmPhoto();
            }
            if (albumRunResult != null) {
                albumRunResult.backUp(true, getInstance().getRunTaskNum(), xPhoto);
            }
            LogUtils.i("BackUpAllHelper--正在上传,更新上传进度");
        } else {
            UploadLocalDataSource.getInstance().getUnUploadFiles(list -> {
                LogUtils.i("BackUpAllHelper--checkUpload:" + isBaking + " " + list.size());

                if (isBaking) {
                    if (list.isEmpty()) {
                        if (albumRunResult != null) {
                            // The list is empty here, so this reports zero files and a null photo.
                            albumRunResult.backUp(false, list.size(), list.isEmpty() ? null : list.get(0));
                        }
                        //已经备份完成了 关闭屏幕常亮
                        runToClose();
                    } else {
                        // Starts a run with the default callback. Once start reaches startToAdd,
                        // upload keeps the screen on and reports the pending count and the first
                        // file.
                        start(mUploadTasksCallback, new UploadService.UploadServiceCallBack() {
                            @Override
                            public void upload() {
                                final Activity activity = AllActivity.getTopActivity();
                                if (activity != null) {
                                    CMOsUtils.setScreenLight(activity, true);
                                }
                                if (albumRunResult != null) {
                                    albumRunResult.backUp(true, list.size(), list.isEmpty() ? null : list.get(0));
                                }
                            }
                        });
                    }
                } else {
                    if (albumRunResult != null) {
                        albumRunResult.backUp(false, list.size(), list.isEmpty() ? null : list.get(0));
                    }
                }

            });
        }
    }

    public void setAlbumRunResult(AlbumRunResult albumRunResult) {
        this.albumRunResult = albumRunResult;
    }

    /**
     * Cancelling and refreshing local files happen only when a run is active. Releasing the
     * screen-on flag and the final checkUpload(false) happen in every case; after a cancel, that
     * call reports the idle count of pending files.
     */
    public void runToClose() {
        if (isAutoUpload()) {
            getInstance().cancel();
            //结束时刷进度
            UploadLocalDataSource.getInstance().refreshFiles();
        }
        //已停止备份 关闭屏幕常亮
        final Activity activity = AllActivity.getTopActivity();
        if (activity != null) {
            CMOsUtils.setScreenLight(activity, false);
        }
        checkUpload(false);
    }

    /**
     * 自动备份-创建上传文件夹
     *
     * @param list
     */
    public boolean createAutoUploadTaskDir(List<XPhoto> list) {
        // A single-element array lets the anonymous callback change the result.
        final boolean[] isSuccess = {true};
        for (XPhoto xPhoto : list) {
            // Each directory entry gets its remote folder through the helper. On success, its path
            // and MD5 are saved to the sync table; on error, the result becomes false.
            UploadTaskCreateDirHelper.getInstance().checkCreateUploadTaskUploadDirId(xPhoto, true, new UploadTaskCreateDirHelper.OnCreateUploadTaskFolder() {
                @Override
                public void onHttpBaseSuccess(int uploadDirId) {

                }

                @Override
                public void onFinish(boolean isError) {
                    if (!isError) {//创建文件夹成功后 需要将本地数据存储起来
                        WXJSyncMediaTableHelper.getInstance().save(xPhoto.getFile_path(), xPhoto.getFileMd5());
                    } else {
                        isSuccess[0] = false;
                    }
                }
            });
        }
        // False if any onFinish reported an error before this point.
        return isSuccess[0];

    }

}
