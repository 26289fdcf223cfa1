/*
 * Shows at most one loading popup, kept in a static field, over the given activity or else the top
 * one. startProgress and stopProgress repost themselves to the main thread when called from
 * another thread, so the field changes only there. A call from a worker thread therefore returns
 * before the popup appears or goes. Each start first dismisses the popup already shown, so calls
 * to start and stop need not be paired one to one.
 */
package com.cm.sjy.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.popupwindow.v3.LoadingV3PopWin;

import org.xutils.x;

import razerdp.basepopup.BasePopupWindow;

/**
 * 全局加载框: one loading popup at a time over the activity that asked for it (or the top activity
 * when the context is not one); starting again replaces the one shown.
 */
public class PDialogUtil {

    private static LoadingV3PopWin progressDialog;

    public static void startProgress(Context context) {
        // The title defaults to empty and the popup is cancelable.
        startProgress(context, "", true, null);
    }

    public static void startProgress(Context context, String title) {
        startProgress(context, title, true, null);
    }

    public static void startProgress(Context context, String title, boolean cancelable) {
        startProgress(context, title, cancelable, null);
    }

    public static void startProgress(Context context, String title, BasePopupWindow.OnDismissListener dismissListener) {
        startProgress(context, title, true, dismissListener);
    }

    private static void startProgress(Context context, String title, boolean cancelable, BasePopupWindow.OnDismissListener dismissListener) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            x.task().post(() -> startProgress(context, title, cancelable, dismissListener));
            return;
        }
        Activity activity = context instanceof Activity ? (Activity) context : AllActivity.getTopActivity();
        // A missing or finishing activity shows nothing and leaves any popup already shown in
        // place.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        stopProgress();
        try {
            progressDialog = new LoadingV3PopWin(activity);
            progressDialog.setTitle(title);
            progressDialog.setCancelable(cancelable);
            progressDialog.setCanceledOnTouchOutside(false);
            if (dismissListener != null) {
                progressDialog.setOnDismissListener(dismissListener);
            }
            progressDialog.show();
        } catch (Throwable e) {
            LogUtils.e("PDialogUtil", e.toString());
            progressDialog = null;
        }
    }

    /**
     * Changes the title of the loading popup, or shows one with that title when none is shown.
     */
    public static void setTitle(Activity activity, String title) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setTitle(title);
        } else {
            // The new popup started from here is cancelable and has no dismiss listener.
            startProgress(activity, title);
        }
    }

    public static boolean isShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public static void stopProgress() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            x.task().post(PDialogUtil::stopProgress);
            return;
        }
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Throwable e) {
                LogUtils.e("PDialogUtil", e.toString());
            }
            // The field is cleared even when dismiss throws, so a failed popup is not kept.
            progressDialog = null;
        }
    }
}
