/*
 * xUtils progress callback for uploads that maps each outcome to one of three abstract callbacks.
 * A JSON body whose code equals ExceptionCom.EXCEPTION_SUCCESS goes to onHttpBaseSuccess, and any
 * other code goes to onHttpBaseFinished. Transport errors, unparsable bodies and a null body go to
 * onFailure with a StateException and a localized message. Cancel, start and waiting are only
 * logged; progress and onFinished do nothing.
 */
package com.cm.sjy.http;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.utils.LogUtils;
import com.cm.weixiangji.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;

public abstract class UpfileProgressCallback implements Callback.ProgressCallback<String> {
    private static final String TAG = UpfileProgressCallback.class.getSimpleName();
    @Override
    public void onCancelled(Callback.CancelledException cex) {
        LogUtils.e(TAG,"取消上传文件"+cex.toString());
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        ex.printStackTrace();
        // HTTP errors carry their status code into the StateException, so a 500 response gives
        // code 500, and they are reported with the timeout text.
        if (ex instanceof HttpException) {
            HttpException he = (HttpException) ex;
            int code = he.getCode();
            String error = he.getMessage();
            String res = he.getResult();
            onFailure(new StateException(code,he), WorkApp.workApp.getResources().getString(R.string.timeout));
        } else {
            // Here "-1" is the message string, so the exception's code stays 0; the text used is
            // the unknown-exception string.
            onFailure(new StateException("-1",ex), WorkApp.workApp.getResources().getString(R.string._exception_unknown));
            if (ex != null) {
                LogUtils.i(ex.toString() + "");
            }
        }
    }

    @Override
    public void onFinished() {

    }
    
    @Override
    public void onSuccess(String result) {
        // The body must be a JSON object with an integer "code" and a string "info"; "data" is
        // optional and stays null when absent.
        if (result != null) {
            JSONObject obj;

            int code;
            try {
                String info = null;
                String data = null;
                obj = new JSONObject(result);
                code = obj.getInt("code");
                info = obj.getString("info");
                if (obj.has("data"))
                    data = obj.getString("data");
            if(code ==ExceptionCom.EXCEPTION_SUCCESS){
                onHttpBaseSuccess(code,info,data);
            }else{
                onHttpBaseFinished(code,info,data);
            }
            } catch (JSONException e) {
                // A missing "code" or "info", or a body that is not a JSON object, ends here with
                // code 1002.
                onFailure(new StateException(1002,e), WorkApp.workApp.getResources().getString(R.string.timeout));
            }
        } else {
            onFailure(new StateException(1005), WorkApp.workApp.getResources().getString(R.string.timeout));
        }

    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {

    }

    @Override
    public void onStarted() {
        LogUtils.d(TAG,"onStarted");
    }

    @Override
    public void onWaiting() {
        LogUtils.d(TAG,"onWaiting");
    }

    public abstract void onFailure(StateException e, String info);

    public abstract void onHttpBaseSuccess(int state, String info, String str);

    public abstract void onHttpBaseFinished(int state, String info, String str);

}
