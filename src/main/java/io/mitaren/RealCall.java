/*
 * Runs one Request on a WsClient using the client's sendTimeout. execute blocks through
 * client.execute, and the three enqueue methods give client.enqueue a TCall<Response> that
 * converts the result. Each path first compares the code with ServerCode.SUCCESS: failures carry
 * the code and message, while successes carry the response body, parsed as a ResultEntity with
 * Gson, turned into a Gson JsonObject, or passed on as a string. Instances come from newRealCall.
 */
package io.mitaren;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import io.mitaren.common.ServerCode;
import io.mitaren.util.JsonUtils;

public class RealCall<K> implements Call<K> {

    /**
     * Guards only execute(); the enqueue methods neither read nor set it, so a second execute() on
     * the same call throws IllegalStateException.
     */
    private boolean executed;

    private final WsClient client;
    private final Request request;

    private RealCall(WsClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    static RealCall newRealCall(WsClient client, Request request) {
        return new RealCall(client, request);
    }

    @Override
    public Request request() {
        return request;
    }

    @Override
    public Response execute() {
        // Check and set happen under one lock so two threads cannot both pass; the send itself
        // runs outside it.
        synchronized (this) {
            if (executed) {
                throw new IllegalStateException("Already Executed");
            }
            executed = true;
        }

        return client.execute(request, client.sendTimeout);
    }

    @Override
    public <T> ResultEntity<T> execute(final Class<T> cls) {
        // Goes through execute(), so it also uses up the single allowed execution.
        final Response response = execute();

        // The failure path builds the entity by hand with no data; Gson only runs on success.
        if (response.getCode() != ServerCode.SUCCESS) {
            final ResultEntity<T> resultEntity = new ResultEntity<>();
            resultEntity.setCode(response.getCode());
            resultEntity.setInfo(response.getMessage());
            return resultEntity;
        } else {
            // ParameterizedTypeImpl describes ResultEntity<cls>, so for cls Foo.class Gson fills
            // data as a Foo rather than a generic map.
            final Type type = new io.mitaren.ParameterizedTypeImpl(ResultEntity.class, new Class[]{cls});
            return new Gson().fromJson(response.getBody().getBody(), type);
        }
    }

    @Override
    public void enqueue(final Callback<K> responseCallback) {
        client.enqueue(request, client.sendTimeout, new TCall<Response>() {
            @Override
            public void callback(Response response) {
                // A null callback still lets the request be sent; the response is just dropped.
                if (responseCallback == null) {
                    return;
                }
                if (response.getCode() != ServerCode.SUCCESS) {
                    ResultEntity result = new ResultEntity<>();
                    result.setCode(response.getCode());
                    result.setInfo(response.getMessage());
                    responseCallback.onFailure(RealCall.this, result);
                } else {
                    // The type comes from the Callback subclass through getTClass, so an anonymous
                    // new Callback<Foo>(){...} parses data as Foo.
                    final Type type = new io.mitaren.ParameterizedTypeImpl(ResultEntity.class, new Class[]{responseCallback.getTClass()});

                    final ResultEntity<K> resultEntity = new Gson().fromJson(response.getBody().getBody(), type);
                    // Only data reaches onResponse; the code and info of a successful ResultEntity
                    // are not passed on.
                    responseCallback.onResponse(RealCall.this, resultEntity.getData());
                }
            }
        });
    }

    @Override
    public void enqueueServer(final TCall<JsonObject> responseCallback) {
        client.enqueue(request, client.sendTimeout, new TCall<Response>() {
            @Override
            public void callback(Response response) {
                if (responseCallback == null) {
                    return;
                }
                if (response.getCode() != ServerCode.SUCCESS) {
                    // Failures are reshaped into {"code": ..., "info": ...}, so callers must look
                    // for code themselves; successes pass the body through JsonUtils.toJsonObject.
                    JsonObject obj = new JsonObject();
                    obj.addProperty("code", response.getCode());
                    obj.addProperty("info", response.getMessage());
                    responseCallback.callback(obj);
                } else {
                    responseCallback.callback(JsonUtils.toJsonObject(response.getBody().getBody()));
                }
            }
        });
    }

    @Override
    public void enqueueServerString(final TCall<String> responseCallback) {
        client.enqueue(request, client.sendTimeout, new TCall<Response>() {
            @Override
            public void callback(Response response) {
                if (responseCallback == null) {
                    return;
                }
                // Same failure shape as enqueueServer but as text, so code -1 with message "x"
                // gives {"code":-1,"info":"x"}; success passes the body string unchanged.
                if (response.getCode() != ServerCode.SUCCESS) {
                    JsonObject obj = new JsonObject();
                    obj.addProperty("code", response.getCode());
                    obj.addProperty("info", response.getMessage());
                    responseCallback.callback(obj.toString());
                } else {
                    responseCallback.callback(response.getBody().getBody());
                }
            }
        });
    }
}
