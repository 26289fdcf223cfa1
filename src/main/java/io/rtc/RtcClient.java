/*
 * Sends encrypted requests for one commId over a TextTask and matches replies to callers by
 * request uuid. enqueue switches the text channel when the target changes and wraps each request
 * in an AsyncCall. That call waits for the channel, sends, waits for a reply and is registered in
 * asyncCallMap. The TextTask's onMessage decrypts the reply's data field and completes the
 * matching call or SyncFuture. A call can also end with a timeout or exception error, a switch
 * error from clearOld or a channel error from onError.
 */
package io.rtc;

import com.google.gson.JsonObject;

import io.WsPeerManager;
import io.mitaren.Mitaren;
import io.mitaren.SyncFuture;
import io.mitaren.TCall;
import io.mitaren.common.ServerCode;
import io.mitaren.model.SecretReq;
import io.mitaren.net.AsyncCall;
import io.mitaren.util.AssistCheck;
import io.mitaren.util.JsonUtils;
import io.mitaren.util.LogUtils;
import io.mitaren.util.SecretUtils;
import io.mitaren.util.StringUtils;
import io.rtc.model.BaseBody;
import io.rtc.model.ErrorResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RtcClient<T> {

    /**
     * Pending asynchronous calls by request uuid; an entry leaves on reply, timeout, exception,
     * target switch or channel error.
     */
    private ConcurrentHashMap<String, AsyncCall> asyncCallMap = new ConcurrentHashMap<String, AsyncCall>();
    private ConcurrentHashMap<String, SyncFuture> syncFutres = new ConcurrentHashMap<>();
    private TextTask textTask = createTextTask();//文本通道
    /**
     * Holds one entry, under commId, with the current target; it starts as an empty string, so any
     * non-empty first target counts as a switch.
     */
    private ConcurrentHashMap<String, String> lastTarget = new ConcurrentHashMap<>();
    /**
     * Budget in milliseconds for each call, covering both the wait for the channel and the wait
     * for the reply; the Builder default is 30 000.
     */
    long timeout;
    String commId;

    private RtcClient(Builder builder) {
        this.commId = builder.id;
        this.timeout = builder.timeout;
        lastTarget.put(commId,"");
    }

    /**
     * Synchronized on the client, so a target switch and the registration of one request cannot
     * interleave with another enqueue.
     */
    synchronized RtcClient enqueue(SecretReq content, String target, TCall<JsonObject> rspCall) {

        LogUtils.d("RtcClient enqueue target:" + target + " lastTarget:" + lastTarget.get(commId));
        boolean differentTarget = !target.equals(lastTarget.get(commId));
        // With the socket down, only a target switch fails at once; a same-target request still
        // queues and waits for the timeout. A failed switch keeps the old target, so the next
        // request to the new one switches (and initialises) again.
        if (!Mitaren.isWsClientConnected(commId) && differentTarget) {
            if (rspCall != null) {
                rspCall.callback((new ErrorResponse(400, "未连接服务器")).toJsonObject());
            }
            return this;
        }
        lastTarget.put(commId,target);
        // On a switch, every pending call is failed before the text channel is initialised for the
        // new target.
        if (differentTarget) {
            clearOld();
            textTask.initMain(commId, target);
        }

        // 加密
        SecretReq requests = SecretUtils.getEncodeReq(content);

        // The body carries the uuid that keys asyncCallMap and is matched against replies.
        BaseBody requestsObj = new BaseBody(requests);
        AsyncCall<BaseBody, JsonObject> call = new AsyncCall<BaseBody, JsonObject>(target) {

            // Counted down by setK, so a reply ends the wait early; isCallbackReturn separates a
            // reply from a timeout once the await returns.
            private CountDownLatch latch = new CountDownLatch(1);

            private JsonObject response;
            private boolean isCallbackReturn = false;

            @Override
            protected void execute() {
                try {
                    // 超时控制
                    long start = System.currentTimeMillis();
                    // Polls once a second until the channel is connected or the budget is spent;
                    // with a 30 000 ms timeout that is at most about 30 checks.
                    while (!RtcClient.this.textTask.isConnected(RtcClient.this.commId, name)) {
                        // 超时控制
                        if (System.currentTimeMillis() - start < RtcClient.this.timeout) {
                            Thread.sleep(1000);
                        } else {
                            break;
                        }
                    }
                    final String datas = t.toString();
                    // If the channel is still not connected, nothing is sent, but the call still
                    // waits out the remaining time, so the caller gets a timeout error rather than
                    // an immediate one.
                    if (RtcClient.this.textTask.isConnected(RtcClient.this.commId, name)) {
                        RtcClient.this.textTask.sendData(datas.getBytes(), RtcClient.this.commId, name);
                        LogUtils.d("异步发送: "+ datas);
                    } else {
                        LogUtils.e("异步未连接设备: "+ datas);
                    }
                    // The reply wait gets what is left of the budget: a channel that took 12 000
                    // ms of 30 000 leaves 18 000; a non-positive value makes await return at once.
                    long remaining = RtcClient.this.timeout - (System.currentTimeMillis() - start);
                    latch.await(remaining, TimeUnit.MILLISECONDS);

                    if (!isCallbackReturn) {
                        LogUtils.e("超时： " + remaining);
                        this.response = (new ErrorResponse(ServerCode.TIME_OUT, "获取资源超时")).toJsonObject();
                        setCallback();
                    }
                } catch (Exception e) {
                    // An interruption or any failure while sending reports GET_SOURCE_EXCETION
                    // through the same callback path.
                    LogUtils.e(e.getMessage());
                    this.response = (new ErrorResponse(ServerCode.GET_SOURCE_EXCETION, "获取资源异常")).toJsonObject();
                    setCallback();
                }
            }

            @Override
            public AsyncCall setK(JsonObject response) {
                // Marks the call answered before releasing the latch; a null response is turned
                // into a timeout error.
                isCallbackReturn = true;
                latch.countDown();
                if (response == null) {
                    this.response = (new ErrorResponse(ServerCode.TIME_OUT, "获取资源超时")).toJsonObject();
                    setCallback();
                } else {
                    this.response = response;
                    setCallback();
                }

                return this;
            }

            private void setCallback() {
                // rspCall may be null, in which case only the removal by uuid happens.
                if (rspCall != null) {
                    rspCall.callback(this.response);
                }
                RtcClient.this.asyncCallMap.remove(t.getUuid());
            }
        };

        call.setT(requestsObj);
        // Registered before execution, so a reply that arrives quickly can still find the call.
        asyncCallMap.put(requestsObj.getUuid(), call);

        //执行当前请求
        WsPeerManager.getInstance().nonBlockingThreadPool.execute(call);

        return this;
    }

    private void clearOld() {
        LogUtils.d("切换设备,清除旧数据");
        JsonObject json = (new ErrorResponse(-1, "切换设备，清除旧数据")).toJsonObject();
        // Each pending call is completed with code -1, which runs its callback, and is then
        // removed from the map.
        for (Map.Entry<String, AsyncCall> asyncCallEntry : asyncCallMap.entrySet()) {
            asyncCallEntry.getValue().setK(json);
            asyncCallMap.remove(asyncCallEntry.getKey());
        }
    }

    void release() {
        // Drops pending calls without running their callbacks.
        lastTarget = null;
        for (Map.Entry<String, AsyncCall> asyncCallEntry : asyncCallMap.entrySet()) {
            asyncCallMap.remove(asyncCallEntry.getKey());
        }
    }

    public static class Builder {
        String id;
        long timeout = 30 * 1000;// 默认超时时间

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder timeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public RtcClient build() {
            // id must be non-empty; timeout keeps its 30 000 ms default unless set.
            AssistCheck.notEmpty(this.id, "id must not be null or empty！");
            return new RtcClient(this);
        }
    }

    private TextTask createTextTask() {
        return new TextTask() {

            @Override
            void onMessage(String message, String target) {
                LogUtils.d("请求数据返回："+message);
                try {
                    BaseBody content = JsonUtils.fromStrjson(message, BaseBody.class);
                    // A reply without a uuid cannot be matched, so it is ignored.
                    if (content == null || StringUtils.isEmpty(content.getUuid())) {
                        return;
                    } else {
                        try {
                            JsonObject contentJsonObj = JsonUtils.toJsonObject(JsonUtils.toJson(content.getContent()));
                            // The data field arrives as an encrypted string and is replaced in
                            // place by its decrypted JSON object.
                            if (contentJsonObj.has("data")) {
                                String data = contentJsonObj.get("data").getAsString();
                                String decodeData = SecretUtils.decodeData(data);
                                contentJsonObj.add("data", JsonUtils.toJsonObject(decodeData));
                            }
                            // 如果async会被引用 就 不处理 sync
                            AsyncCall asyncCall = RtcClient.this.asyncCallMap.remove(content.getUuid());
                            if (asyncCall != null) {
                                asyncCall.setK(contentJsonObj);
                            } else {
                                SyncFuture syncFuture = RtcClient.this.syncFutres.remove(content.getUuid());
                                if (syncFuture != null) {
                                    syncFuture.setResponse(contentJsonObj);
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.e("返回解析出错："+e.getMessage());
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    LogUtils.e("返回解析出错："+e.getMessage());
                }

            }

            @Override
            void onError(int code, String msg, String target) {
                JsonObject json = (new ErrorResponse(code, msg)).toJsonObject();
                // Only calls whose name equals the key built from commId, the error's target and
                // the default label are failed; calls on other channels stay pending.
                String key = StringUtils.createBaseTaskKey(RtcClient.this.commId, target, Peer.DEFAULT_LABEL);
                for (Map.Entry<String, AsyncCall> asyncCallEntry : RtcClient.this.asyncCallMap.entrySet()) {
                    AsyncCall asyncCall = asyncCallEntry.getValue();
                    if (key.equals(asyncCall.getName())) {
                        asyncCall.setK(json);
                        RtcClient.this.asyncCallMap.remove(asyncCallEntry.getKey());
                    }
                }
            }
        };
    }

}
