/*
 * Declares the per-file lifecycle events an upload task reports: waiting, started, loading with
 * bytes and speed, success, error, cancellation and finish.
 */
package com.cm.sjy.data.source.remote.upload;

import com.cm.sjy.bean.XPhoto;

public interface BaseUploadTaskCallback {

    void onSuccess(XPhoto uploadPhoto, String errUuid);

    void onFinished(XPhoto uploadPhoto);

    void onWaiting(XPhoto uploadPhoto);

    void onStarted(XPhoto uploadPhoto);

    void onLoading(XPhoto uploadPhoto, int percentage, long currentByte, long speed, String extraMessage);

    void onError(XPhoto uploadPhoto, Throwable ex);

    void onCancelled(XPhoto uploadPhoto, String cancelledMessage);
}
