/*
 * Sends one encrypted request over a peer channel and passes the parsed JSON reply to a Back
 * callback. The constructor encodes the SecretReq into a BaseBody string once. onRead sends that
 * string and arms a delayed timeout on the xUtils task queue. onMessage unwraps an optional hex
 * and gzip envelope, parses the BaseBody and decrypts its "data" field before answering. onError
 * either retries on a static pool shared by every instance or answers with an ErrorResponse, and
 * the isError flag keeps a reply from being answered twice.
 */
package com.cm.sjy.p2p;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;
import com.google.gson.JsonObject;

import io.mitaren.common.ServerCode;
import io.mitaren.model.SecretReq;
import io.mitaren.util.JsonUtils;
import io.mitaren.util.SecretUtils;
import io.mitaren.util.StringUtils;
import io.rtc.BaseTask;
import io.rtc.NewChannelBaseTask;
import io.rtc.model.BaseBody;
import io.rtc.model.ErrorResponse;
import io.rtc.util.P2PGZipUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.xutils.x;

public class P2PHttpTask extends NewChannelBaseTask {

    /**
     * Shared by all instances and created lazily with ten threads; releasePool shuts it down and
     * nulls it so the next use builds a new one.
     */
    private static ExecutorService fixedThreadPool;

    private static final int TIME_OUT_TAG = 10002;
    String requestBaseBody;
    private boolean isError = true;//验证是否正常返回数据
    Back back;
    private int maxTryTime = 0;
    private int tryTime = 0;

    public P2PHttpTask(String label, SecretReq secretReq, long timeout, Back back) {
        super(label, secretReq.getDeviceId(), BaseTask.SendType.FILE, timeout);
        this.back = back;
        // The request is serialized here once, and onRead sends this same string.
        requestBaseBody = new BaseBody(SecretUtils.getEncodeReq(secretReq)).toString();
        LogUtils.d("P2PHttpTask: ", requestBaseBody);
    }

    /**
     * Posted in onRead with the task timeout as its delay and removed by onError; if it fires, it
     * reports -1 with the localized time-out text.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            onError(-1, WorkApp.workApp.getResources().getString(R.string.time_out));
        }
    };

    /**
     * Recreates the pool first, so it also works after releasePool.
     */
    public static void newRequest(Runnable forStart) {
        initThreadPool();
        fixedThreadPool.execute(forStart);
    }

    private static void initThreadPool() {
        if (fixedThreadPool == null) {
            fixedThreadPool = Executors.newFixedThreadPool(10);
        }
    }

    /**
     * shutdown lets tasks already submitted finish but accepts no new ones, which is why the field
     * is reset to null.
     */
    public static void releasePool() {
        if (fixedThreadPool != null) {
            fixedThreadPool.shutdown();
        }
        fixedThreadPool = null;
    }

    @Override
    protected void onRead() {
        sendData(requestBaseBody.getBytes(), false);
        // The timeout is armed only after the send, so it measures the wait for a reply.
        x.task().postDelayed(runnable, timeout);
    }

    @Override
    protected void onData(byte[] data) {

    }

    @Override
    protected void onMessage(String message) {
        // Only a reply that parses clears this flag, just before it is answered; from then on
        // onError neither retries nor answers, while a reply that fails here still reports through
        // onError.
        try {
            // toCheckIsGZIP returns the text unchanged unless it is an "encrypt" envelope.
            BaseBody baseBody = JsonUtils.fromStrjson(toCheckIsGZIP(message), BaseBody.class);
            if (baseBody != null && !StringUtils.isEmpty(baseBody.getUuid())) {
                try {
                    // The content is serialized and then reparsed, so content that is not a JSON
                    // object throws and is reported through onError.
                    JsonObject jsonObject = JsonUtils.toJsonObject(JsonUtils.toJson(baseBody.getContent()));
                    if (jsonObject.has("data")) {
                        // "data" arrives as an encrypted string and is replaced in place by its
                        // decoded JSON object.
                        jsonObject.add("data", JsonUtils.toJsonObject(SecretUtils.decodeData(jsonObject.get("data").getAsString())));
                    }
                    isError = false;
                    response(jsonObject);
                } catch (Throwable e) {
                    LogUtils.d("P2PHttpTask: ", "请求数据返回：" + message);
                    LogUtils.d("P2PHttpTask: ", "返回解析出错：" + e.getMessage());
                    onError(-1, "返回解析出错：" + e.getMessage());
                }
            } else {
                LogUtils.d("P2PHttpTask: ", "请求数据返回：" + message);
                LogUtils.d("P2PHttpTask: ", "返回解析出错：baseBody != null && !StringUtils.isEmpty(baseBody.getUuid())");
                onError(-1, "返回解析出错：baseBody != null && !StringUtils.isEmpty(baseBody.getUuid())");
            }
        } catch (Throwable e) {//json error
            e.printStackTrace();
            LogUtils.d("P2PHttpTask: ", "请求数据返回：" + message);
            LogUtils.d("P2PHttpTask: ", "返回解析出错：" + e.getMessage());
            onError(-1, "返回解析出错：" + e.getMessage());
        }
    }

    @Override
    protected void onError(int code, String info) {
        // Runs only while no reply has been answered, so a late timeout or channel error after a
        // reply is dropped instead of answering the caller twice.
        if (isError) {
            LogUtils.d("P2PHttpTask: ", "code:" + code + " info:" + info);
            x.task().removeCallbacks(runnable);
            // A retry releases the current channel and calls reTryCon after 500 ms on the pool.
            // The timeout runnable was removed just above, and onRead arms it again when the
            // channel is readable.
            if (tryTime < maxTryTime && InfoTransLogic.getInstance().isP2P()) {
                tryTime++;
                release();
                initThreadPool();
                fixedThreadPool.execute(() -> {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    reTryCon();
                });
            } else {
                // Both channel-full and channel-creation failures are reported with the localized
                // timeout text; other codes keep their own info.
                if (code == ServerCode.CHANNEL_FULL || code == ServerCode.CREATE_CHANNEL_FAIL) {
                    response(new ErrorResponse(code, MethodUtils.getString(R.string.timeout)).toJsonObject());
                } else {
                    response(new ErrorResponse(code, info).toJsonObject());
                }
                release();
            }
        }
    }

    /**
     * Hands the reply to Back on whichever thread delivered the message or error, then releases
     * the channel.
     */
    private void response(JsonObject jsonObject) {
        LogUtils.i("P2PHttpTask: ", "label：" + label + " Peer返回：\n" + jsonObject.toString());
        back.callback(jsonObject);
        release();
    }

    /**
     * Text that starts with {"encrypt" has its "encrypt" value hex-decoded and gunzipped into the
     * real JSON. On any failure the input is returned unchanged, so the later parse fails and
     * reaches onError.
     */
    public String toCheckIsGZIP(String str) {
        if (str != null && str.startsWith("{\"encrypt\"")) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                String encrypt = jsonObject.optString("encrypt");
                str = new String(P2PGZipUtils.unGZip(P2PGZipUtils.hexToByteArr(encrypt)));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * Returns null for null or empty input. Otherwise it inflates 256 bytes at a time until read
     * returns -1, and on a corrupt stream it returns whatever was inflated before the exception.
     */
    public static byte[] uncompress(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        try {
            GZIPInputStream ungzip = new GZIPInputStream(in);
            byte[] buffer = new byte[256];
            int n;
            while ((n = ungzip.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    /**
     * Receives either the server reply or an ErrorResponse turned into JSON.
     */
    public interface Back {
        void callback(JsonObject json);
    }


}
