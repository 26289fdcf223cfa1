/*
 * Base for paged HTTP requests whose JSON reply is parsed into the subclass's ResponseData type.
 * On success the body is deserialised with a Gson from GsonUtils, its page size is kept in
 * respSize, and the result goes to convertResponse2ListPathEntity; any exception in that chain is
 * only logged. onFailure and onHttpBaseFinished both end in onError, and onFinish calls onEnd.
 */
package com.cm.sjy.http;

import com.cm.sjy.protocol.request.v3.V3BasePageResp;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.gson.GsonUtils;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONException;

public abstract class BrowserLoadMoreHttpBaseInter<ResponseData extends V3BasePageResp>
        extends WXJHttpBaseInter {
    private int respSize;

    @Override
    public void onFinish() {
        onEnd();
    }

    @Override
    public void onHttpBaseSuccess(int errorCode, String msg, String json) throws JSONException {
        try {
            ResponseData response = parseJsonOnHttpSuccess(json);
            respSize = response.getRespSize();
            convertResponse2ListPathEntity(response);
        } catch (Exception e) {
            LogUtils.i(e.getMessage());
        }
    }

    @Override
    public void onFailure(StateException error, String message) {
        onError();
    }

    @Override
    public void onHttpBaseFinished(int errorCode, String msg, String json) {
        super.onHttpBaseFinished(errorCode, msg, json);
        onError();
    }

    private ResponseData parseJsonOnHttpSuccess(String json) {
        Class<ResponseData> clazz = getTypeArgument(0);
        Gson gson = GsonUtils.createGson();
        return gson.fromJson(json, clazz);
    }

    @SuppressWarnings("unchecked")
    protected <T> Class<T> getTypeArgument(int index) {
        return (Class<T>) getTypeArguments()[index];
    }

    /**
     * Reads the type arguments of the direct superclass, so a subclass must extend this class
     * itself with a concrete ResponseData; a type variable there fails the cast to Class.
     */
    protected Type[] getTypeArguments() {
        Type[] t = ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments();
        return t;
    }

    protected abstract void convertResponse2ListPathEntity(ResponseData response);

    protected abstract void onEnd();

    protected abstract void onError();
}
