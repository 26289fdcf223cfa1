/*
 * Receives progress and outcome events from an upload queue. Per-task calls carry the XPhoto
 * concerned, and onFinished also receives an UploadTasksInfo snapshot of the counts. Queue-level
 * calls cover the end, waiting, cancellation and dialog messages.
 */
package com.cm.sjy.data.source.remote.upload;

import com.cm.sjy.bean.XPhoto;

public interface UploadTasksCallback {
    void onEnd();

    void onWait();

    void onExecuteNext(XPhoto last, XPhoto current);

    void onFinished(XPhoto last, UploadTasksInfo info);

    void onError(XPhoto task, Throwable throwable);

    void onCancel();

    void onExceptCancelled(String message);

    void showDialog(String message);

    void successSize(int num);

    void reSetThisTaskToWait(XPhoto task);

    void onLoading(XPhoto task,int progress,long currentBytes,long speed,String log);

    void onSuccess(XPhoto xPhoto);

    void onNoFileEnd();
}
