/*
 * Base for xUtils request callbacks tied to a page. The page is held weakly, and the request
 * counts as cancelled after cancel() or once the page is gone, finishing or detached.
 */
package com.cm.sjy.data.http;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

import org.xutils.common.Callback;

public abstract class BindPageCallback<T> implements Callback.CommonCallback<T>, Callback.Cancelable {
    private final WeakReference<Object> pageRef;
    private boolean cancelled = false;

    public void cancel() {
        this.cancelled = true;
    }

    public boolean isCancelled() {
        if (this.cancelled) {
            return true;
        } else {
            //确保回调对象没有被销毁
            Object page = this.pageRef.get();
            if (page == null) {
                return true;
            } else if (page instanceof Activity) {
                return ((Activity) page).isFinishing();
            } else return page instanceof Fragment ? ((Fragment) page).isDetached() : false;
        }
    }

    public BindPageCallback(Object page) {
        this.pageRef = new WeakReference(page);
    }
}
