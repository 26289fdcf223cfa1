/*
 * Follows one download through the xUtils progress callbacks. Byte counts feed a SpeedUtils
 * monitor, and its periodic onSpeed tick saves progress, detects a one-minute stall, checks the
 * network policy and pushes speed to the DownloadManager. onSuccess, onError and onCancelled share
 * the class-wide lock; onError reads a server code and spends the tryTime retry budget, marking
 * the task ERROR once it is used up. onFinished later marks the callback done, stops the monitor,
 * sets a still-running task to WAITING and starts the next task. setDownloadManager must be called
 * before any callback fires, since these paths use the manager without a null check.
 */
package com.cm.sjy.data.source.remote.download;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.source.remote.SpeedUtils;
import com.cm.sjy.data.source.remote.TransfersErrorCodeLogic;
import com.cm.sjy.http.ExceptionCom;
import com.cm.sjy.ui.exlink.base.ExLinkInfoTransLogic;
import com.cm.sjy.ui.exlink.model.ExLinkTokenModel;
import com.cm.sjy.ui.home.v3.DeviceManager;
import com.cm.sjy.utils.CMConvertUtils;
import com.cm.sjy.utils.CMPhoneUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;

import java.io.File;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.HttpException;
import org.xutils.x;

/**
 * Acts as both the listener and the cancel handle for one request; cancel() flags this object and
 * forwards to the wrapped request handle.
 */
public class DownloadCallback implements Callback.ProgressCallback<File>, Callback.Cancelable {

    /**
     * Request handle from setCancelable; it stays null until set, so every use is null-checked.
     */
    private Callback.Cancelable cancelable;
    /**
     * 是否取消下载
     */
    private boolean cancelled = false;
    /**
     * 是否下载完成
     */
    private boolean isFinish = false;
    /**
     * Only written to the logs here.
     */
    public long time;
    /**
     * 下载速度
     */
    private long speed = 0;
    /**
     * 当前下载进度
     */
    private long currentBytes = 0;
    /**
     * 是否回调
     */
    public boolean callback = true;

    /**
     * Self reference so the Runnable posted in onFinished can pass this callback, not the
     * Runnable, to the manager.
     */
    DownloadCallback mDownloadCallback;
    /**
     * Checked in onFinished together with callback to decide whether the manager is told about
     * this task.
     */
    TaskState lastState = TaskState.STARTED;
    private DownloadManager downloadManager;
    private DownloadInfo downloadInfo;
    private boolean isError = false;
    /**
     * Time of the last observed change in the byte count; the stall check measures from it.
     */
    long lastCurrentTime = 0;


    SpeedUtils speedUtils;
    /**
     * currentBytes starts from the saved progress, so a resumed task counts only new bytes as
     * progress.
     */
    public DownloadCallback(final DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        this.mDownloadCallback = this;
        currentBytes = downloadInfo.progress;
        lastCurrentTime = System.currentTimeMillis();
        speedUtils = new SpeedUtils(currentBytes, downloadInfo, new SpeedUtils.SpeedCallBack() {
            @Override
            public void onSpeed(long speed, long current) {
                // Progress is written back on every tick, even after a cancel or an error.
                downloadInfo.progress = current;
                if (!cancelled && !isError) {
                    if (currentBytes == current) {
                        // Stall rule: e.g. lastCurrentTime 0 and a tick at 61000 ms with an
                        // unchanged count exceeds 60000, so the monitor stops and cancleAutoNet
                        // reports an error and finishes.
                        if (System.currentTimeMillis() - lastCurrentTime > 60 * 1000) {
                            //1分钟无反应，超时
                            LogUtils.d("[下载]-DownloadCallback SpeedUtils callback--" + "this.currentBytes:" + currentBytes + " current：" + current + " lastCurrentTime:" + lastCurrentTime + " System.currentTimeMillis()：" + System.currentTimeMillis());
                            lastCurrentTime = System.currentTimeMillis();
                            cancelSpeedCheck();
                            cancleAutoNet();
                        }
                    } else {
                        lastCurrentTime = System.currentTimeMillis();
                        currentBytes = current;
                        // Any progress refills the retry budget to 12, above the default of 10 in
                        // DownloadInfo.
                        downloadInfo.tryTime = 12;//重置
                    }
                    // If the task's network rule can no longer be met, report the -10000 error and
                    // finish at once.
                    if (isWaitNetworkStrategy()) {
                        onError(new Throwable("-10000"), true);
                        cancelSpeedCheck();
                        onFinished();
                    }
                    LogUtils.d("[下载]-DownloadCallback", CMConvertUtils.speed(speed) + ";" + current + ";" + downloadInfo.filename);
                    // setSpeed also refreshes the notification and the manager's view.
                    setSpeed(speed);
                } else {
                    // After a cancel or an error the monitor stops; the isError guard in onError
                    // keeps the repeat report from being handled twice.
                    cancelSpeedCheck();
                    cancleAutoNet();
                }
            }
        });
    }


    /**
     * 网络不支持下载策略
     *
     * @return
     */
    private boolean isWaitNetworkStrategy() {
        // ONLY_WIFI fails off Wi‑Fi; any strategy fails with no network at all.
        if (downloadInfo.networkStrategy == NetworkStrategy.ONLY_WIFI && !WorkApp.isWifiNetWork()) {
            return true;
        } else {
            if (WorkApp.isNoNetWork()) {
                return true;
            }
        }
        return false;
    }

    public void setDownloadManager(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    public void setCancelable(Callback.Cancelable cancelable) {
        this.cancelable = cancelable;
    }

    public long getSpeed() {
        return speed;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
        downloadManager.updateNotification();
        downloadManager.performDownloading(this);
    }

    @Override
    public void onWaiting() {
    }

    @Override
    public void onStarted() {
    }

    /**
     * Resets the stall clock so time spent queued does not count as a stall, then notifies and
     * saves the task; any failure is only printed.
     */
    public void onTaskRun() {
        LogUtils.d("[下载]-DownloadCallback", "onTaskRun..." + (downloadInfo == null ? "" : downloadInfo.filename));
        try {
            lastState = TaskState.STARTED;
            lastCurrentTime = System.currentTimeMillis();
            downloadInfo.state = TaskState.STARTED;
            downloadManager.performDownloading(this);
            downloadManager.updateDownloadInfo(downloadInfo);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        // A finished callback cancels the request on any late progress.
        if (isFinish) {
            if (cancelable != null) {
                cancelable.cancel();
            }
            return;
        }

        if (isDownloading && !cancelled) {
            try {
                LogUtils.d("[下载]-DownloadCallback", "onLoading->total:" + total + " current:" + current + " filename:" + downloadInfo.filename + " cancelled：" + cancelled + " isFinish：" + isFinish + " time:" + time);
                if (speedUtils != null) {
                    // Only bytes from an active, uncancelled transfer reach the speed monitor.
                    speedUtils.addCurrent(current);
                }
            } catch (Exception e) {
                LogUtil.e(e.getMessage(), e);
            }
        }
        if (cancelled || isFinish) {
            if (cancelable != null) {
                cancelable.cancel();
            }
        }
    }

    /**
     * Nulling the field makes repeat calls no-ops and stops onLoading from feeding a stopped
     * monitor.
     */
    private void cancelSpeedCheck() {
        if (speedUtils != null) {
            speedUtils.cancle();
            speedUtils = null;
        }
    }

    @Override
    public void onSuccess(File file) {
        // The lock is the class object, so success, error and cancel handling of every download
        // run one at a time.
        synchronized (DownloadCallback.class) {
            if (isFinish) {
                return;
            }
            try {
                isError = false;
                LogUtils.d("[下载]-DownloadCallback", "success...");
                downloadInfo.state = TaskState.FINISHED;
                // createdAt becomes the completion time, which DownloadInfo.compareTo sorts on.
                downloadInfo.createdAt = System.currentTimeMillis();
                downloadManager.updateDownloadInfo(downloadInfo);
                downloadManager.listenerTaskCount();
                speed = 0;
                downloadManager.performDownloading(this);
                MethodUtils.notifyMedia(WorkApp.workApp, file.getAbsolutePath());
            } catch (Throwable e) {
                LogUtil.e(e.getMessage(), e);
            }
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        synchronized (DownloadCallback.class) {
            // Only the first error of a round is handled; isError is cleared when the retries run
            // out or in onFinished.
            if (isFinish) {
                return;
            }
            if (isError) {
                return;
            } else {
                isError = true;
            }
            int errorCode = -1;
            String result = null;
            // An HttpException body is read as JSON for "code"; a body that is not JSON leaves
            // errorCode at -1.
            if (ex != null && ex instanceof HttpException) {
                HttpException httpEx = (HttpException) ex;
                result = httpEx.getResult();
                try {
                    JSONObject ob = new JSONObject(result);
                    errorCode = ob.optInt("code");
                    String info = ob.optString("info");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                LogUtils.d("[下载]-DownloadCallback", "onError..." + downloadInfo.filename + " ex:" + (ex != null ? ex.getMessage() : result) + " result:" + result + " isP2p:" + false + "tryTime: " + downloadInfo.tryTime);
            } else {
                LogUtils.d("[下载]-DownloadCallback", "onError..." + downloadInfo.filename + " ex:" + (ex != null ? ex.getMessage() : result) + " isP2p:" + false + "tryTime: " + downloadInfo.tryTime);
            }
            // A zero-length file is completed by creating an empty file and returning before the
            // retry logic; if creating it fails, the normal error path runs.
            if (downloadInfo.fileLength == 0) {
                try {
                    File f = new File(downloadInfo.fileSavePath);
                    LogUtils.d("[下载]downloadInfo.fileLength == 0：parent：" + f.getParent());

                    File dir = new File(f.getParent());
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    f.createNewFile();
                    downloadInfo.state = TaskState.FINISHED;
                    downloadManager.updateDownloadInfo(downloadInfo);
                    downloadManager.performDownloading(this);
                    return;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // The code picks a message and a retry flag; a code that allows no retry zeroes
            // tryTime, so the decrement below leaves it at -1.
            TransfersErrorCodeLogic.Model errorMessage = TransfersErrorCodeLogic.loadCodeErrorMessage(errorCode);
            if (!errorMessage.isReTry()) {
                downloadInfo.tryTime = 0;
            }
            downloadInfo.message = errorMessage.getErrorMsg();
            // E.g. tryTime 10 becomes 9, which is still above 0, so the state stays and only the
            // manager is notified.
            --downloadInfo.tryTime;
            // A file larger than the free storage is never retried and gets the storage-full
            // message.
            if (downloadInfo.fileLength > CMPhoneUtils.getRomAvailableSizeLong()) {
                downloadInfo.tryTime = 0;
                TransfersErrorCodeLogic.Model TransferErrorMessage = TransfersErrorCodeLogic.loadCodeErrorMessage(ExceptionCom.PHONE_STORAGE_FULL);
                downloadInfo.message = TransferErrorMessage.getErrorMsg();
            }

            // For share-link downloads the link token is checked again; a non-success code ends
            // the retries and uses the token's info as the message.
            if (!StringUtils.isEmptyOrNull(downloadInfo.getExLinkShareId())) {
                ExLinkTokenModel exLinkTokenModel = ExLinkInfoTransLogic.instance().checkExLinkTokenModelInDownLoadError(downloadInfo.getExLinkShareId(), downloadInfo.getExLinkShareCode());
                if (exLinkTokenModel != null && exLinkTokenModel.code != ExceptionCom.EXCEPTION_SUCCESS) {
                    downloadInfo.tryTime = 0;
                    downloadInfo.message = exLinkTokenModel.info;
                }
            }
            // Retries are used up: ERROR is saved and isError is cleared so a later restart can
            // report errors again.
            if (downloadInfo.tryTime <= 0) {
                LogUtils.d("[下载]TaskState.ERROR-downloadInfo.tryTime == 0：" + downloadInfo.filename);
                downloadInfo.state = TaskState.ERROR;
                isError = false;
                try {
                    downloadManager.updateDownloadInfo(downloadInfo);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // The manager is notified whether or not retries remain.
            downloadManager.performDownloading(this);
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        synchronized (DownloadCallback.class) {
            if (isFinish) {
                return;
            }
            // The first cancel goes through onError with isOnCallback false; taking the same lock
            // again works because Java's built-in locks are reentrant.
            if (!cancelled) {//避免重复启动
                cancelled = true;
                LogUtils.d("[下载]onCancelledonCancelledonCancelledonCancelledonCancelled：" + cex.getMessage());
                onError(cex, false);
            }
        }
    }

    @Override
    public void onFinished() {
        // Not synchronized; only the isFinish flag guards it.
        if (isFinish) {
            return;
        }
        LogUtils.d("[下载]-DownloadCallback", "onFinished..." + "isError.." + isError + " isWaitNetworkStrategy:" + isWaitNetworkStrategy() + " time--" + time);
        // Teardown waits 5000 ms after an error that was not a cancel, and 10 ms otherwise; e.g.
        // isError true with cancelled false gives 5000.
        x.task().postDelayed(new Runnable() {
            public void run() {
                cancelled = false;
                isFinish = true;
                speed = 0;//已取消下载
                cancelSpeedCheck();
                if (callback || lastState == TaskState.STARTED) {
                    downloadManager.performDownloading(mDownloadCallback);
                }
                //仍处于下载中的任务改为等待状态
                if (downloadInfo.state == TaskState.STARTED) {
                    downloadInfo.state = TaskState.WAITING;
                }
                // The next queued task starts only after this one is marked finished.
                downloadManager.downLoadNextTask();
                isError = false;
            }
        }, (isError && !cancelled ? 5000 : 10));
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void cancel() {
        cancelled = true;
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    /**
     * Tasks without a share link first tell DeviceManager the connected device is offline; every
     * task then gets the -10000 error and finishes.
     */
    public void cancleAutoNet() {
        if (StringUtils.isEmptyOrNull(downloadInfo.getExLinkShareId())) {
            DeviceManager.getInstance().isOnlineWithConnectDevice(false);
        }
        onError(new Throwable("-10000"), true);
        onFinished();
    }

    /**
     * Marks the task FINISHED like onSuccess but without the isFinish guard, runs a media scan on
     * the path, then stops the monitor and notifies the manager again outside the lock.
     */
    private void uploadSuccess(String path) {
        synchronized (DownloadCallback.class) {
            try {
                LogUtil.i("success...");
                downloadInfo.state = TaskState.FINISHED;
                downloadManager.updateDownloadInfo(downloadInfo);
                downloadManager.listenerTaskCount();
                speed = 0;
                downloadManager.performDownloading(this);
                MethodUtils.scanFile(WorkApp.workApp, path);
            } catch (Throwable e) {
                LogUtil.e(e.getMessage(), e);
            }
        }
        cancelled = false;
        speed = 0;//已取消下载
        cancelSpeedCheck();
        downloadManager.performDownloading(this);
    }


}
