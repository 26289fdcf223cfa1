/*
 * Uploads a backup file to a peer over a channel task. The constructor encrypts a
 * "createBakUpload" request and connects, and onRead sends that request once the channel is ready.
 * A success reply, matched by its uuid, calls start(), which streams the file in 64 KB chunks on a
 * pooled thread and then sends "finishBakUpload". The finish reply reports success. A one-second
 * timer reports progress and fails the task after 60 ticks without progress. Errors either
 * reconnect after five seconds or release the task and report failure on the main handler.
 */
package com.cm.sjy.p2p.peer;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.http.ExceptionCom;
import com.cm.sjy.http.HttpJsonData;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.UpfileProgressCallback;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.protocol.wxj.WXJBaseReqProtocol;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.gson.JsonHelpUtil;
import com.cm.weixiangji.R;
import com.google.gson.JsonObject;

import io.mitaren.common.ServerCode;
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

import org.xutils.x;

/**
 * 描述：    备份数据文件上传
 */

public class PeerBakUpload extends NewChannelBaseTask {

    /**
     * Two minutes, passed to the base task in the constructor.
     */
    private static final long TIME_OUT = 120*1000L;
    private static final int UP_READ_DELEY = 49;
    private static final int UP_CANCEL = 50;
    private static final int UP_RECONNETED = 51;

    private final File file;
    private BakUploadReq req;   //构建的请求体
    private String firstReqUuid;
    private String finishReqUuid;


    /**
     * Set when the finish reply arrives. It stops the progress timer from reporting progress or
     * judging a stall.
     */
    private boolean isFinish = false;
    private boolean isNotCancel = true;
    private Timer timer;
    private UpfileProgressCallback httpBaseInter;
    private RandomAccessFile rf;
    /**
     * Written by the upload thread only after a chunk is sent, and read by the progress timer,
     * which clamps it to req.fileSize.
     */
    private long sendSizes = 0;         //实时传输的长度
    private long startLength = 0;
    private boolean isPeerReconnectting = false;
    private BaseBody requestBaseBody;
    /**
     * Volatile because stop() writes it on the caller's thread while the upload loop reads it on a
     * pooled thread.
     */
    private volatile boolean hasStop = false;
    private boolean isRelease;


    /**
     * Last sendSizes seen by the progress timer. checkTime counts the consecutive one-second ticks
     * in which it did not change.
     */
    long lastCur = 0;
    int checkTime = 0;

    //构建时自动进行连接
    public PeerBakUpload(String reqType, String target, File file, BakUploadReq req, UpfileProgressCallback json){
        super(WorkApp.getCommId(), target, BaseTask.SendType.FILE,TIME_OUT);

        //构建加密请求体
        WXJBaseReqProtocol requestData = HttpJsonData.getWXJBaseReqProtocol("createBakUpload",req);
        // The request JSON is encrypted via SecretUtils and wrapped in a BaseBody, whose uuid
        // identifies the reply in onMessage.
        SecretReq secretReq = SecretUtils.getEncodeReq(SecretReq.toSecretReq(JsonHelpUtil.formatGson().create().toJson(requestData)));
        requestBaseBody = new BaseBody(secretReq);

        this.httpBaseInter = json;    //使用方实现的回调
        this.req = req;
        this.file = file;

        //取出请求体的uuid
        firstReqUuid = requestBaseBody.getUuid();
        LogUtils.d("创建任务：" + file.getName());
        // Only the connection starts here. The create request is sent from onRead once the channel
        // reports ready.
        connect();

        startTimer();  // 未连接的任务需要超时时间
    }


    /**
     * Raw byte payloads are ignored, since replies arrive as text through onMessage.
     */
    @Override
    protected void onData(byte[] data) {

    }

    @Override
    protected void onRead() {
        // Clearing the flag here lets start() run when the create reply arrives after a reconnect.
        isPeerReconnectting = false;
        String createReq = requestBaseBody.toString();
        LogUtils.d("文件传输已准备好,名称：" +req.fileExtension+ " | "+ createReq);

        //开启超时监测
        startTimer();
        // The create request is sent with the flag false, while the file chunks in start() use
        // true.
        sendData(createReq.getBytes(), false);
    }


    @Override
    protected void onMessage(String info) {
        try {
            LogUtils.d("PeerBakUpload上传：" , info);

            // Replies are told apart only by uuid: the create request's or the finish request's. A
            // reply with any other uuid changes nothing.
            BaseBody baseBody = JsonUtils.fromStrjson(info, BaseBody.class);
            JsonObject contentObject = JsonUtils.toJsonObject(JsonUtils.toJson(baseBody.getContent()));

            if (firstReqUuid.equals(baseBody.getUuid())){    //第一次收到开始传输数据包的响应
                //解析加密data
                if (contentObject.has("data")) {
                    // The data field arrives as an encrypted string and is replaced in place by
                    // its decrypted JSON object.
                    JsonObject data = JsonUtils.toJsonObject(SecretUtils.decodeData(contentObject.get("data").getAsString()));
                    contentObject.add("data", data);
                }

                if (contentObject == null) {
                    LogUtils.e("响应体为空！");
                    return;
                }

                // A reply without a code is treated as a server exception and reported with the
                // localized message.
                if (!contentObject.has("code")) {
                    callbackError(ExceptionCom.ServerResponseCode.CUSTOM_SERVER_EXCEPTION, WorkApp.workApp.getResources().getString(R.string.server_exception));
                    return;
                }

                //获取响应提json数据
                int code = contentObject.get("code").getAsInt();
                String errorInfo = "";
                if (contentObject.has("info")) {
                    errorInfo = contentObject.get("info").getAsString();
                }

                //成功，则赶紧开始传输数据
                if (code == ExceptionCom.EXCEPTION_SUCCESS){
                    // Every successful create reply starts from offset 0, including after a
                    // reconnect, so an interrupted upload is sent again from the beginning.
                    start(file, 0);
                }else {
                    callbackError(code,errorInfo);
                }

            }else if (finishReqUuid != null && finishReqUuid.equals(baseBody.getUuid())){
                // Marking the task finished first silences the progress timer before the result is
                // reported.
                isFinish = true;

                int code = contentObject.get("code").getAsInt();
                String errorInfo = contentObject.get("info").getAsString();

                if (code == ExceptionCom.EXCEPTION_SUCCESS) {

                    // On success the task is released. After a short wait the callback runs on the
                    // main handler and is then cleared.
                    release();
                    waitTime(50);
                    if (httpBaseInter != null) {
                        WorkApp.workApp.getHandler().post(() -> {
                            httpBaseInter.onHttpBaseSuccess(code, errorInfo, "");
                            clearReference();
                        });
                    }
                }else {//直接callback返回
                    callbackError(code, errorInfo);
                }
            }

        }catch (Exception e){
            // Any parse failure is reported as code -1. This includes a finish reply without
            // "info", whose get returns null.
            LogUtils.e("返回解析出错："+e.getMessage());
            callbackError(-1, "解析失败");
        }
    }


    @Override
    protected void onError(int err, String errorinfo) {
        // Channel errors go through the same reconnect-or-fail decision as error replies.
        callbackError(err, errorinfo);
    }


    //发送文件：先用RandomAccessFile打开文件，再分块发送
    public void start(File file, long start) {
        // No upload starts while a reconnect is pending. onRead clears the flag once the channel
        // is back.
        if (isPeerReconnectting) {
            return;
        }
        // Both counters start at the given offset, so progress is reported from there.
        sendSizes = start;
        startLength = start;
        startProgressTimer();
        try {
            // If opening fails the task is failed at once and nothing is sent.
            rf = new RandomAccessFile(file.getPath(), "rw");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            callbackError(-1, "失败");
            return;
        }
        // Chunks are read and sent on a pooled thread, so the caller does not block for the whole
        // file.
        ThreadUtils.getCachedPool().execute(() -> {
            long localStart = start;
            try {
                long fileLong = file.length();
                long bufsize = 64*1024;

                boolean sendData = true;
                // A failed sendData ends the loop without sending the finish request; the stall
                // check then ends the task.
                while (!hasStop && !isRelease && sendData && localStart < fileLong) {
                    // Example: a 153600-byte file is sent as [0,65536), then [65536,131072), then
                    // a final 22528-byte chunk [131072,153600). An empty file sends no chunk and
                    // goes straight to the finish request.
                    long end = localStart + bufsize;
                    byte[] bytes;
                    if (end < fileLong) {
                        bytes = getByte(file.getPath(), localStart, end);
                        localStart = end;
                    } else {
                        bytes = getByte(file.getPath(), localStart, fileLong);
                        end = fileLong;
                        localStart = fileLong;
                    }
                    sendData = sendData(bytes, true);
                    if (sendData) {
                        // sendSizes moves to the chunk's end only when sendData reports success,
                        // so a failed send shows no progress to the stall check.
                        sendSizes = end;
                    }
                }
                //退出循环
                if (!isRelease && !hasStop && sendData) {
                    waitTime(10);
                    sendFinish();
                    startTimer();   // 响应监测超时
                    LogUtils.d("数据发送结束");
                }
            } catch (Exception e) {
                LogUtils.e("发送文件出错：" + e.getMessage());
                // Errors that occur after a stop or a release are only logged.
                if (!isRelease && !hasStop) {
                    release();
                    callbackError(-1, "失败");
                }
            }
        });
    }

    private byte[] getByte(String path, long begin, long end) {
        // The cast to int stays in range because start() never asks for more than 64 KB at a time.
        byte[] buff = new byte[(int) (end - begin)];
        try {
            rf.seek(begin);
            // Read errors end the upload; a short read is not checked.
            rf.read(buff);
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are rethrown unchecked, so the upload thread's catch releases the task and
            // reports -1.
            throw new IllegalStateException(e);
        }
        return buff;
    }


    private void sendFinish() {
        // The finish request carries an empty object. Its uuid is stored before sending, so
        // onMessage can match the reply.
        WXJBaseReqProtocol requestInfo2 = HttpJsonData.getWXJBaseReqProtocol("finishBakUpload",new Object());
        SecretReq secretReq2 = SecretUtils.getEncodeReq(SecretReq.toSecretReq(JsonHelpUtil.formatGson().create().toJson(requestInfo2)));
        BaseBody requestBaseBody2 = new BaseBody(secretReq2);
        String createReq = requestBaseBody2.toString();
        finishReqUuid = requestBaseBody2.getUuid();

        sendData(createReq.getBytes(), false);
    }



    private void startProgressTimer() {
        // Without a callback no timer runs, so no stall check happens either.
        if (httpBaseInter != null) {
            // Cancelling the old timer keeps a repeated start from running two timers at once.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            checkTime = 0;
            timer = new Timer();
            // The first tick comes after one second and then one follows every second, on the
            // Timer's own thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (httpBaseInter != null && !isFinish && !hasStop && !isRelease) {
                        // The clamp keeps the reported progress from passing the declared file
                        // size.
                        if (sendSizes > req.fileSize) {
                            sendSizes = req.fileSize;
                        }

                        if (lastCur == sendSizes) {
                            checkTime++;
                            // Sixty consecutive ticks without progress, about one minute, release
                            // the task and report failure.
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
                        LogUtils.d("[上传]PeerBakUpload,名称：" + " | All:" + req.fileSize + " | Send:" + sendSizes);
                        httpBaseInter.onLoading(req.fileSize, sendSizes, true);
                    }
                }
            }, 1000, 1000);
        }
    }



    private void resumeTask() {
        // Undoes the release and resets the base state and channel, so the following connect()
        // opens a new channel.
        isRelease = false;
        setState(BaseTask.State.Create);
        channelInfo = null;
    }


    //外部主动停止
    public void stop() {
        // A released task sends nothing. Otherwise hasStop ends the upload loop and silences the
        // progress timer before the cancel request is sent.
        if (isRelease) {
            return;
        }
        hasStop = true;
        WXJBaseReqProtocol requestInfo2 = HttpJsonData.getWXJBaseReqProtocol("cancelBakUpload",new Object());
        SecretReq secretReq2 = SecretUtils.getEncodeReq(SecretReq.toSecretReq(JsonHelpUtil.formatGson().create().toJson(requestInfo2)));
        BaseBody requestBaseBody2 = new BaseBody(secretReq2);
        String createReq = requestBaseBody2.toString();
        sendData(createReq.getBytes(), false);
        waitTime(20);
        release();
    }

    @Override
    public void release() {
        super.release();
        // isRelease is set together with the timer cancel. It ends the upload loop and the
        // progress checks.
        if (timer != null) {
            timer.cancel();
            timer = null;
            isRelease = true;
        }
        if (rf != null) {
            rf = null;
        }
    }

    private void callbackError(int code, String info) {
        // A reconnect is chosen when one is already in progress, or when the peer closed and this
        // task's target is the current main target. The retry runs after 5000 ms, and onRead then
        // sends the create request again.
        if (isPeerReconnectting || (code == ServerCode.PEER_CLOESED && target.equals(InfoTransLogic.getInstance().getMainCurTarget()))) {
            x.task().postDelayed(() -> {
                isPeerReconnectting = true;
                resumeTask();
                connect();
            }, 5000);
        } else {
            // Otherwise the task is released, and the failure is posted to the main handler, after
            // which the callback is cleared.
            release();
            waitTime(20);
            WorkApp.workApp.getHandler().post(() -> {
                if (httpBaseInter != null) {
                    httpBaseInter.onFailure(new StateException(info), info);
                }
                clearReference();
            });
        }
    }

    private void clearReference() {
        // Later progress ticks and handler posts check the callback for null, so they do nothing
        // once it is cleared.
        httpBaseInter = null;
    }
}
