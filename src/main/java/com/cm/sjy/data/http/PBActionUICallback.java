/*
 * Shows a progress dialog from construction until a result arrives. After a 200 ms delay it closes
 * the dialog and either toasts the error info or calls onSuccess; coded errors go to the
 * onError(int) hook.
 */
package com.cm.sjy.data.http;

import android.app.Activity;

import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;

import org.xutils.x;

public class PBActionUICallback implements GroupActionUICallBack, ComplexActionCallback {
    private Activity context;
    private static final long DELAYED_TIME = 200;

    public PBActionUICallback(Activity context) {
        this.context = context;
        PDialogUtil.startProgress(this.context);
    }

    @Override
    public void onFinish(boolean isError, String info) {
        x.task().postDelayed(() -> {
            PDialogUtil.stopProgress();
            if (isError) {
                // Adding an empty string turns a null info into the text "null" rather than
                // passing null.
                MethodUtils.showToast(context, info + "");
            } else {
                onSuccess(info);
            }
        }, DELAYED_TIME);
    }

    @Override
    public final void onError(int code, String info) {
        LogUtils.i("code = " + code + " info = " + info);
        x.task().postDelayed(() -> {
            PDialogUtil.stopProgress();
            onError(code);
        }, DELAYED_TIME);
    }

    public void onError(int code) {
    }

    protected void onSuccess(String info) {
    }
}
