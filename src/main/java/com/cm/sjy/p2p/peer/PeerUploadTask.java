/*
 * Uploads a file to a peer over the channel that NewChannelBaseTask provides. The constructor
 * encrypts a "createUploadTaskV2" request and connects, onRead sends it once the channel is ready,
 * and onMessage matches replies by request uuid, handing the create result to httpBaseInter. The
 * caller then calls start, which streams the file in 64 KiB chunks on a pooled thread, waits for
 * buffered data to drain and sends an encrypted "finishUploadTaskV2" request; its reply, matched
 * by finishReqUuid, completes the upload through v2UpCallback. A one-second timer reports progress
 * and fails a stalled upload, a delayed runnable fails it if no create reply arrives in time, and
 * every failure path goes through callbackError.
 */
package com.cm.sjy.p2p.peer;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.http.ExceptionCom;
import com.cm.sjy.http.HttpJsonData;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.UpfileProgressCallback;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.request.UploadTaskReq;
import com.cm.sjy.protocol.wxj.WXJBaseReqProtocol;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.gson.JsonHelpUtil;
import com.cm.weixiangji.R;
import com.google.gson.JsonObject;

import io.mitaren.model.SecretReq;
import io.mitaren.util.JsonUtils;
import io.mitaren.util.SecretUtils;
import io.mitaren.util.ThreadUtils;
import io.rtc.BaseTask;
import io.rtc.NewChannelBaseTask;
import io.rtc.model.BaseBody;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.xutils.x;

public class PeerUploadTask extends NewChannelBaseTask {
    /**
     * Passed to the base task and also used as the delay, in milliseconds, of the create-reply
     * watchdog.
     */
    private static final long TIME_OUT = 15000;
    private static final int UP_READ_DELEY = 49;
    private static final int UP_CANCEL = 50;
    private static final int UP_RECONNETED = 51;

    private UploadTaskReq req;
    private Timer timer;
    private boolean isFinish = false;
    private boolean isNotCancel = true;
    /**
     * Absolute file offset counted as sent, written by the upload thread and read by the progress
     * timer thread.
     */
    private long sendSizes = 0;
    private long startLength = 0;
    private boolean isPeerReconnectting = false;
    private RandomAccessFile rf;
    private volatile boolean hasStop = false;
    /**
     * Stall detection state for the progress timer: the last sendSizes seen and how many ticks it
     * has stayed unchanged.
     */
    long lastCur = 0;
    int checkTime = 0;
    /**
     * Offset where this start call began, subtracted so progress counts only bytes sent in this
     * session.
     */
    private long startSend = 0;
    private boolean isRelease;
    private int connectTime = 0;
    TimeOutRunable errorRunable = null;
    private boolean isFirstCallBack = false;
    private WXJHttpBaseInter httpBaseInter;
    private boolean autoUpload;
    private BaseBody requestBaseBody;
    /**
     * Stays null until sendFinish runs, so a finish reply can't be matched before the finish
     * request is sent.
     */
    private String finishReqUuid;
    private String firstReqUuid;
    private UpfileProgressCallback v2UpCallback;

    public PeerUploadTask(String commId, String msId, UploadTaskReq req, WXJHttpBaseInter httpBaseInter, boolean autoUpload) {
        super(WorkApp.getCommId(), msId, BaseTask.SendType.FILE, TIME_OUT);
        this.autoUpload = autoUpload;
        if (autoUpload){
            peerType = BaseTask.PeerType.AUTOUPLOAD;
        }else{
            peerType = BaseTask.PeerType.UPLOAD;
        }
        // The request is encrypted before wrapping, and its uuid is kept as firstReqUuid so
        // onMessage can recognize the create reply.
        WXJBaseReqProtocol protocol = HttpJsonData.getWXJBaseReqProtocol("createUploadTaskV2", req);
        String json = JsonHelpUtil.formatGson().create().toJson(protocol);
        SecretReq secretReq = SecretUtils.getEncodeReq(SecretReq.toSecretReq(json));
        requestBaseBody = new BaseBody(secretReq);


        this.httpBaseInter = httpBaseInter;
        this.req = req;
        firstReqUuid = requestBaseBody.getUuid();
        LogUtils.d("[上传]创建任务：" + json);
        connect();
        errorRunable = new TimeOutRunable();

        // Watchdog: if no create reply has arrived after TIME_OUT, TimeOutRunable fails the task.
        x.task().postDelayed(errorRunable, TIME_OUT);

    }

    @Override
    protected void onRead() {
        isPeerReconnectting = false;
        String content = requestBaseBody.toString();
        LogUtils.d("[上传]文件传输已准备好,名称：" + req.fileName + " | " + content);
        // The create request goes out with flag false, while the file chunks in start use true.
        boolean isSuccess = sendData(content.getBytes(), false);
        if (!isSuccess) {
            LogUtils.e("[上传]发送文件出错");
            release();
            callbackError(-1, "失败");
        }
        // Posts the watchdog again from the moment the request is sent; any run that finds
        // isFirstCallBack set does nothing.
        x.task().postDelayed(errorRunable, TIME_OUT);
    }

    @Override
    protected void onData(byte[] bytes) {

    }

    @Override
    protected void onMessage(String message) {
        try {
            LogUtils.d("[上传]PeerUploadTask上传：", message);

            // The body's content is re-serialized and parsed into a JsonObject so its fields can
            // be read generically.
            BaseBody baseBody = JsonUtils.fromStrjson(message, BaseBody.class);
            JsonObject jsonObject = JsonUtils.toJsonObject(JsonUtils.toJson(baseBody.getContent()));
            // Replies are matched by uuid, and a message matching neither the create nor the
            // finish request is ignored.
            if (firstReqUuid.equals(baseBody.getUuid())) {  //创建上传任务回调
                isFirstCallBack = true;
                if (jsonObject.has("data")) {
                    // The data field arrives as an encrypted string; it is decoded and replaced
                    // with the parsed object so getAsJsonObject can read it further down.
                    String data = jsonObject.get("data").getAsString();
                    String decode = SecretUtils.decodeData(data);
                    jsonObject.add("data", JsonUtils.toJsonObject(decode));
                }
                if (jsonObject == null) {
                    LogUtils.e("[上传]响应体为空！");
                    callbackError(ExceptionCom.ServerResponseCode.CUSTOM_SERVER_EXCEPTION, WorkApp.workApp.getResources().getString(R.string.server_exception));
                    return;
                }
                if (jsonObject.has("code")) {
                    int code = jsonObject.get("code").getAsInt();
                    String info = "";
                    if (jsonObject.has("info")) {
                        info = jsonObject.get("info").getAsString();
                    }
                    if (code == ExceptionCom.EXCEPTION_SUCCESS) {  //创建成功
                        // Copied into finals so the lambda posted to the main handler can capture
                        // them.
                        final int state = code;
                        final String content;
                        final String successInfo = info;
                        String value = null;
                        if (jsonObject.has("data")) {
                            value = JsonUtils.toJson(jsonObject.get("data").getAsJsonObject());
                            content = value;
                        } else {
                            content = null;
                        }
                        if (httpBaseInter != null) {
                            // Callbacks run on the main handler, not on the channel's thread.
                            WorkApp.workApp.getHandler().post(() -> {
                                try {
                                    httpBaseInter.onHttpBaseSuccess(state, successInfo, content);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (httpBaseInter instanceof WXJHttpBaseInter) {
                                    httpBaseInter.onFinish();
                                }
                            });
                        } else {
                            callbackError(ExceptionCom.ServerResponseCode.CUSTOM_SERVER_EXCEPTION, WorkApp.workApp.getResources().getString(R.string.server_exception));
                        }
                    } else {
                        callbackError(code, info);
                    }

                } else {
                    callbackError(ExceptionCom.ServerResponseCode.CUSTOM_SERVER_EXCEPTION, WorkApp.workApp.getResources().getString(R.string.server_exception));
                }
            } else {
                if(finishReqUuid != null && finishReqUuid.equals(baseBody.getUuid())){
                    isFinish = true;
                    // Code and info are read without has checks, so a missing field throws and
                    // ends in the catch below as a parse failure.
                    int code = jsonObject.get("code").getAsInt();
                    String info = jsonObject.get("info").getAsString();
                    if (code == ExceptionCom.EXCEPTION_SUCCESS) {  //传送成功
                        // Release stops the progress timer and closes the file before success is
                        // reported.
                        release();
                        waitTime(50);

                        //回调方法
                        final int finalCode = code;
                        final String finalInfo = info;
                        if (v2UpCallback != null) {
                            WorkApp.workApp.getHandler().post(() -> {
                                v2UpCallback.onHttpBaseSuccess(finalCode, finalInfo, "");
                                // Dropping the references after success means any later
                                // callbackError finds no listener to notify.
                                clearReference();
                            });
                        }
                    } else {
                        callbackError(code, info);
                    }
                }

            }

        } catch (Exception e) {
            LogUtils.e("[上传]返回解析出错：" + e.getMessage());
            callbackError(-1, "解析失败");
        }
    }

    @Override
    protected void onError(int code, String message) {
        LogUtils.e("[上传]onError：" + message);
        callbackError(code, message);
    }

    public void start(final File file, final long startSendSize, UpfileProgressCallback callback) {
        // Ignored while isPeerReconnectting is set.
        if (isPeerReconnectting) {
            return;
        }
        // All counters start at the resume offset. For example, resuming at 1,000,000 of 3,000,000
        // bytes, the timer reports onLoading(3000000, sendSizes - 1000000), which is 0 at first.
        startSend = startSendSize;
        this.sendSizes = startSendSize;
        this.startLength = startSendSize;
        this.v2UpCallback = callback;

        // The timer starts before the file is opened; if opening fails, release cancels it.
        startProgressTimer();

        try {
            rf = new RandomAccessFile(file.getPath(), "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogUtils.e("[上传]读取文件失败");
            release();
            callbackError(-1, "文件无法读取");
            return;
        }
        ThreadUtils.getCachedPool().execute(() -> {
            try {
                long allLength = file.length();
                long sendLength = startSendSize;
                boolean isSuccess = true;
                // Stops on stop(), on release, on the first failed send or at end of file.
                while (!hasStop && !isRelease && isSuccess && sendLength < allLength) {
                    // Chunks are 64 KiB and the last one is clipped. With allLength 150,000 from
                    // offset 0, the reads are 0–65,536, 65,536–131,072 and 131,072–150,000 (18,928
                    // bytes).
                    long read_sendLength = sendLength + 64 * 1024;
                    byte[] bytes;
                    if (read_sendLength < allLength) {
                        bytes = getByte(file.getPath(), sendLength, read_sendLength);
                        sendLength = read_sendLength;
                    } else {
                        bytes = getByte(file.getPath(), sendLength, allLength);
                        sendLength = allLength;
                    }
                    isSuccess = sendData(bytes, true);
                    if (isSuccess) {
                        // sendSizes is recomputed from realSendDataSize() rather than from
                        // sendLength, so progress follows what the channel reports.
                        sendSizes = startSendSize + realSendDataSize();
                    }
                }
                // Polls every 10 ms until buffered data drains, keeping progress current
                // meanwhile.
                while (hasBufferedAmount() && !hasStop && !isRelease) {
                    sendSizes = startSendSize + realSendDataSize();
                    waitTime(10);
                }
                sendSizes = startSendSize + realSendDataSize();

                // Fails if the task was stopped or released, or if fewer bytes than the file
                // length were counted as sent.
                if (isRelease || hasStop || sendSizes < allLength) {
                    LogUtils.e("[上传]发送文件出错");
                    release();
                    callbackError(-1, "失败");
                } else {
                    waitTime(10);
                    // The finish request is only sent after all bytes are counted as sent.
                    sendFinish();
                    startTimer();
                    LogUtils.d("[上传]数据发送结束");
                }
            } catch (Exception e) {
                LogUtils.e("[上传]发送文件出错：" + e.getMessage());
                release();
                callbackError(-1, "失败");
            }

        });

    }

    /**
     * Reads through the shared rf; path is not used. The int cast holds because each span is at
     * most 64 KiB, and a read error is rethrown so start's catch reports it.
     */
    private byte[] getByte(String path, long from, long to) {
        byte[] data = new byte[(int) (to - from)];
        try {
            rf.seek(from);
            rf.read(data);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
        return data;
    }

    /**
     * 进度条
     */
    private void startProgressTimer() {
        // With no callback there is no timer, so neither progress reports nor stall detection
        // happen.
        if(v2UpCallback != null){
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            checkTime = 0;
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Ticks after finish, stop or release do nothing.
                    if (v2UpCallback == null || isFinish || hasStop || isRelease) {
                        return;
                    }
                    // Clamped so progress never exceeds the declared file size.
                    if (sendSizes > req.fileSize) {
                        sendSizes = req.fileSize;
                    }
                    // Sixty consecutive one-second ticks with no change, about a minute, fail the
                    // upload.
                    if (lastCur == sendSizes) {  //当前进度未发生变化，
                        checkTime++;
                        if (checkTime == 60) {
                            checkTime = 0;

                            LogUtils.e("[上传]发送文件出错：");
                            release();
                            callbackError(-1, "失败");
                            return;
                        }
                    } else {
                        lastCur = sendSizes;
                        checkTime = 0;
                    }

                    LogUtils.d("[上传]PeerUploadTask,名称：" + req.fileName + " | All:" + req.fileSize + " | Send:" + sendSizes);
                    // Reports only bytes sent since start's offset against the full file size.
                    v2UpCallback.onLoading(req.fileSize, sendSizes - startSend, true);
                }
            }, 1000, 1000);
        }
    }

    private void sendFinish() {
        // The finish request carries an empty payload and is encrypted the same way as the create
        // request.
        WXJBaseReqProtocol requestProtocol = HttpJsonData.getWXJBaseReqProtocol("finishUploadTaskV2", new Object());
        String isContext = JsonHelpUtil.formatGson().create().toJson(requestProtocol);
        SecretReq secretReq = SecretUtils.getEncodeReq(SecretReq.toSecretReq(isContext));
        BaseBody body = new BaseBody(secretReq);
        String content = body.toString();
        // Stored before sending so a fast reply can already be matched in onMessage.
        finishReqUuid = body.getUuid();
        LogUtils.d("[上传]PeerUploadTask,名称：" + req.fileName + " | 发送成功");
        sendData(content.getBytes(), false);
    }

    public void stop() {
        long time = System.currentTimeMillis();
        if (isRelease) {
            return;
        }
        // Flags are set at once so the send loop and timer stop promptly, while release runs 1 ms
        // later through x.task(). No callback is sent.
        isRelease = true;
        hasStop = true;

        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                release();
                LogUtils.i("[上传]stopUpload2:" + (System.currentTimeMillis() - time));
            }
        }, 1);
        LogUtils.i("[上传]stopUpload:" + (System.currentTimeMillis() - time));
    }

    @Override
    public void release() {
        // Timer and rf are nulled after closing, so a repeated call skips them; failure paths
        // commonly call release and then callbackError, which releases again.
        super.release();
        isRelease = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (rf != null) {
            try {
                rf.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            rf = null;
        }
    }

    /**
     * Callers may reach this more than once. Handler posts run in order and the first one clears
     * both references, so a later post notifies no one.
     */
    public void callbackError(int error, String msg) {
        release();
        waitTime(20);


        WorkApp.workApp.getHandler().post(() -> {
            if (v2UpCallback != null) {
                // When v2UpCallback is set, httpBaseInter is not notified of the failure.
                v2UpCallback.onFailure(new StateException(msg),msg);
            }else{
                if(httpBaseInter instanceof WXJHttpBaseInter){
                    httpBaseInter.onHttpBaseFinished(error,msg,"");
                    httpBaseInter.onFinish();
                }
            }
            clearReference();
        });

    }

    private void clearReference() {
        v2UpCallback = null;
        httpBaseInter = null;
    }


    /**
     * Acts only when no create reply has arrived and the task is not already stopped or released.
     */
    private class TimeOutRunable implements Runnable {
        @Override
        public void run() {
            if (!isFirstCallBack && !hasStop && !isRelease) {
                release();
                callbackError(-1, "失败");
            }
        }
    }


}
