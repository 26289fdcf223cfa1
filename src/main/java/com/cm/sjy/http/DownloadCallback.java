/*
 * Adapter for xUtils file-download callbacks: waiting, start, loading progress, cancel and finish
 * are empty, so a subclass needs to implement only onSuccess, which receives the downloaded File,
 * and onError.
 */
package com.cm.sjy.http;

import java.io.File;

import org.xutils.common.Callback;

public abstract class DownloadCallback implements Callback.ProgressCallback<File> {
    @Override
    public void onWaiting() {

    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {

    }

    @Override
    public abstract void onSuccess(File result);

    @Override
    public abstract void onError(Throwable ex, boolean isOnCallback);

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }
}
