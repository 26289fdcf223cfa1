/*
 * Like the plain action callback, but it also carries the response data. Success stores info and
 * data, while a finished-with-code or failure call marks the request as an error before onFinish
 * reports isError, info and data.
 */
package com.cm.sjy.data.http;

import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;

import org.json.JSONException;

/**
 * 包含data的请求回调， 根据 isError 判断请求是否成功
 */
public abstract class ActionWithDataCallBack extends WXJHttpBaseInter {
    protected String data;
    protected String info;
    protected boolean isError;

    public void onFinish() {
        this.onFinish(this.isError, this.info, this.data);
    }

    public void onHttpBaseSuccess(int code, String info, String data) throws JSONException {
        this.info = info;
        this.data = data;
    }

    public void onHttpBaseFinished(int code, String info, String data) {
        super.onHttpBaseFinished(code, info, data);
        this.isError = true;
        this.info = info;
        this.data = data;
    }

    /**
     * Failure keeps whatever data was stored earlier.
     */
    public void onFailure(StateException e, String info) {
        this.isError = true;
        this.info = info;
    }

    protected abstract void onFinish(boolean isError, String info, String data);
}
