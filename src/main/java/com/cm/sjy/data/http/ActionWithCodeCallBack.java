/*
 * Collects the server code, info and data from the HTTP layer and reports them together in
 * onFinish(code, info, data), where success means the code equals ExceptionCom.EXCEPTION_SUCCESS.
 * The optional progress dialog is opened by the constructor and closed in onFinish, which also
 * toasts info when error tips are on.
 */
package com.cm.sjy.data.http;

import android.content.Context;

import com.cm.sjy.http.ExceptionCom;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;

import org.json.JSONException;

/**
 * 根据code、info、判断网络请求的结果
 */
public abstract class ActionWithCodeCallBack extends WXJHttpBaseInter {
    public static final int REQUEST_BAK_CODE = -100;
    /**
     * Starts at REQUEST_BAK_CODE so isSuccess stays false until a code arrives; onFailure sets it
     * back to that value.
     */
    protected int code = REQUEST_BAK_CODE;
    protected String data;
    //错误信息
    protected String info;
    //是否显示进度条
    public boolean showPDialog = false;
    //是否显示错误提示
    public boolean showErrorTips = false;
    public Context dialogContext;

    public boolean isSuccess() {
        return this.code == ExceptionCom.EXCEPTION_SUCCESS;
    }

    /**
     * Create this right before the request starts, since the dialog appears during construction.
     */
    public ActionWithCodeCallBack(Context context, boolean showPDialog, boolean showErrorTips) {
        this.showPDialog = showPDialog;
        this.showErrorTips = showErrorTips;
        this.dialogContext = context;
        if (showPDialog) {
            PDialogUtil.startProgress(context);
        }
    }

    public ActionWithCodeCallBack() {
    }

    public void onFinish() {
        if (this.showPDialog) {
            PDialogUtil.stopProgress();
        }

        // The toast shows info whenever showErrorTips is set, after a success too.
        if (this.showErrorTips) {
            MethodUtils.showToast(this.dialogContext, this.info);
        }

        this.onFinish(this.code, this.info, this.data);
    }

    public void onHttpBaseSuccess(int code, String info, String data) throws JSONException {
        this.info = info;
        this.data = data;
        this.code = code;
    }

    @Override
    public void onHttpBaseFinished(int code, String info, String data) {
        super.onHttpBaseFinished(code, info, data);
        this.info = info;
        this.data = data;
        this.code = code;
    }

    public void onFailure(StateException e, String info) {
        this.info = info;
        this.code = REQUEST_BAK_CODE;
    }

    protected abstract void onFinish(int code, String info, String data);
}
