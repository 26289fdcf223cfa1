/*
 * Downloads a list of files one at a time while driving a shared progress popup. downLoad(list)
 * totals the sizes, shows ActionProgress with that total, copies the list into fileItems and
 * starts the head. Each item is either found through LocalShareUtils.checkHasDownload or fetched
 * by HttpBus, with progress added as deltas. When an item finishes, checkSuccess starts the next
 * one or, once the queue is empty, closes the popup and passes the last file to the listener.
 * Dismissal, cancel or error sets isCancel, which stops the batch without calling the listener.
 */
package com.cm.sjy.utils;

import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.http.HttpBus;
import com.cm.sjy.popupwindow.v3.ActionProgress;
import com.cm.sjy.ui.remote.browser.utils.LocalShareUtils;
import com.cm.weixiangji.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;

import razerdp.basepopup.BasePopupWindow;

public class CMDownLoadFileHelper {
    private static final String TAG = "com.cm.sjy.utils.CMDownLoadFileHelper";
    private CMDownLoadFileHelperListener listener;

    private BaseSupportActivity supportActivity;

    public CMDownLoadFileHelper(BaseSupportActivity activity, CMDownLoadFileHelperListener listener) {
        this.listener = listener;
        supportActivity = activity;
    }

    private BaseFileItem fileItem;
    /**
     * Handle of the request in flight; cancelled and cleared on dismiss and in checkSuccess.
     */
    private Callback.Cancelable mDownLoadFile;

    /**
     * Set by popup dismissal, onCancelled and onError, and cleared by downLoad(list); onFinished
     * passes it to checkSuccess.
     */
    private boolean isCancel = false;

    long allSize;
    /**
     * Queue of pending items; its head is the one in progress and is removed once that item is
     * found locally or downloaded.
     */
    List<BaseFileItem> fileItems = new ArrayList<>();

    /**
     * The argument is the cancel flag: true cancels the request and closes the popup, while false
     * either reports cacheFile once the queue is empty or starts the next head.
     */
    private void checkSuccess(boolean isSuccess) {
        if (!isSuccess) {
            if (listener != null && fileItems.isEmpty()) {
                ActionProgress.stopActionProgress();
                if (mDownLoadFile != null) {
                    mDownLoadFile.cancel();
                    mDownLoadFile = null;
                }

                listener.onSuccess(cacheFile);
            } else {
                downLoad(fileItems.get(0));
            }
        } else {
            if (mDownLoadFile != null) {
                mDownLoadFile.cancel();
                mDownLoadFile = null;
            }
            ActionProgress.stopActionProgress();
        }
    }

    /**
     * Most recently completed file; only this one reaches the listener.
     */
    private File cacheFile;


    public void downLoad(List<BaseFileItem> fileItem) {
        allSize = allDownSize(fileItem);
        ActionProgress.showActionProgress(supportActivity, allSize, 4);

        ActionProgress.addDismissListener(new BasePopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isCancel = true;
                if (mDownLoadFile != null) {
                    mDownLoadFile.cancel();
                }
                mDownLoadFile = null;
            }
        });
        fileItems.clear();
        fileItems.addAll(fileItem);
        // Cleared only after the queue is refilled, so a new batch starts uncancelled even if an
        // earlier one was stopped.
        isCancel = false;

        downLoad(fileItems.get(0));
    }

    private long allDownSize(List<BaseFileItem> fileItem) {
        long size = 0;
        for (BaseFileItem baseFileItem : fileItem) {
            size += baseFileItem.getFileLen();
        }
        return size;
    }

    private void downLoad(BaseFileItem fileItem) {
        // A local copy skips the network: its full length counts as progress and
        // checkSuccess(false) moves on at once, so a run of local items is handled by nested
        // calls.
        String file = LocalShareUtils.checkHasDownload(fileItem);
        if (file != null) {
            cacheFile = new File(file);
            if (fileItems.size() > 0) {
                fileItems.remove(0);
            }
            ActionProgress.addCompleteSize(fileItem.getFileLen());
            checkSuccess(false);
            return;
        }

        mDownLoadFile = HttpBus.getInstance().downLoadPreviewFile(fileItem, fileItem.name, new Callback.ProgressCallback<File>() {
            // Per request, so each file's progress starts from zero; reports at 300 and then 800
            // bytes add 300 and then 500.
            private long lastCurrent = 0;

            @Override
            public void onStarted() {
                try {
                    if (isCancel) {
                        LogUtils.i(TAG, "取消下载");
                        return;
                    }
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                try {
                    if (isCancel) {
                        LogUtils.i(TAG, "取消下载");
                        return;
                    }

                    LogUtils.i(TAG, "下载" + "total:" + total + "  " + "current：" + current + " lastCurrent：" + lastCurrent + " --" + current / (double) total + "allSize ==" + allSize);
                    ActionProgress.addCompleteSize((current - lastCurrent));
                    lastCurrent = current;
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                isCancel = true;
            }

            @Override
            public void onSuccess(File result) {
                // Only records the file and pops the queue; moving on happens in onFinished.
                LogUtils.i(TAG, result.getAbsolutePath() + "");
                // 本地文件缓存
                cacheFile = result;
                if (fileItems.size() > 0) {
                    fileItems.remove(0);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                try {
                    // Only HttpException shows a toast, but every error sets isCancel, which ends
                    // the whole batch in onFinished.
                    if (ex instanceof HttpException) {
                        int code = ((HttpException) ex).getCode();
                        LogUtils.e(TAG, code + "");
                        MethodUtils.showToast(supportActivity, R.string._download_error_tip);
                    }
                    isCancel = true;
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onFinished() {
                checkSuccess(isCancel);
            }
        }, true);
    }


    /**
     * 下载回调接口
     */
    public interface CMDownLoadFileHelperListener {
        void onSuccess(File file);
    }

}
