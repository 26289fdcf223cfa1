/*
 * Contract for one request over a WsClient: execute blocks for a Response or a typed ResultEntity,
 * while the enqueue variants deliver results asynchronously through callbacks.
 */
package io.mitaren;

import com.google.gson.JsonObject;

public interface Call<K>{

    Request request();

    /**
     * 同步发送请求并等待响应。
     *
     * @throws IllegalStateException 如果呼叫已被执行。
     */
    Response execute();

    <T> ResultEntity<T> execute(Class<T> cls);

    void enqueue(Callback<K> callback);

    void enqueueServer(TCall<JsonObject> callback);

    void enqueueServerString(TCall<String> callback);

    //根据Request创建一个Call
    interface Factory {
        Call newCall(Request request);
    }
}
