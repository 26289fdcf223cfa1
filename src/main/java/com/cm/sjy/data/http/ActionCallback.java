/*
 * Reduces the HTTP callbacks to one result, onFinish(isError, info): success only records info,
 * while onHttpBaseFinished and onFailure record info and set isError.
 */
package com.cm.sjy.data.http;

import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;

import org.json.JSONException;

public abstract class ActionCallback extends WXJHttpBaseInter {
    protected String info;
    protected boolean isError;

    public void onFinish() {
        this.onFinish(this.isError, this.info);
    }

    public void onHttpBaseSuccess(int code, String info, String data) throws JSONException {
        this.info = info;
    }

    public void onHttpBaseFinished(int code, String info, String data) {
        super.onHttpBaseFinished(code, info, data);
        // isError is never cleared, so once set it stays true for this instance.
        this.isError = true;
        this.info = info;
    }

    public void onFailure(StateException e, String info) {
        this.isError = true;
        this.info = info;
    }

    protected abstract void onFinish(boolean isError, String info);
}
