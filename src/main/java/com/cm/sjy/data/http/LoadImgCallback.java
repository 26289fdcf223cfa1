/*
 * Image-load callback that inherits page-bound cancellation and by default only logs each result.
 * onWaiting and onStarted do nothing, and subclasses override what they need.
 */
package com.cm.sjy.data.http;

import android.graphics.drawable.Drawable;

import com.cm.sjy.utils.LogUtils;

import org.xutils.common.Callback;

public abstract class LoadImgCallback extends BindPageCallback<Drawable> implements Callback.ProgressCallback<Drawable>, Callback.Cancelable {
    public LoadImgCallback(Object page) {
        super(page);
    }

    /**
     * Only logs; the drawable is not shown unless a subclass overrides this.
     */
    public void onSuccess(Drawable result) {
        LogUtils.i("onSuccess");
    }

    public void onError(Throwable ex, boolean isOnCallback) {
        LogUtils.i("onError");
    }

    public void onCancelled(Callback.CancelledException cex) {
        LogUtils.i("取消加载");
    }

    public void onFinished() {
        LogUtils.i("onFinished");
    }

    public void onWaiting() {
    }

    public void onStarted() {
    }
}
