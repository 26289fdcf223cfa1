/*
 * Streams a file fetched over a peer channel to Netty as a chunked body. The constructor builds an
 * inner P2PChunkTask that connects at once. When the channel is readable, the task sends a
 * download command. The first reply gives the file length and fires onStart, and each data packet
 * is queued through addLast. readChunk takes buffers from that queue, blocking when it is empty,
 * and counts them against fileLength minus fileStart. AF video has no known length, so only end of
 * input stops it. Errors move the task to Stop, release the channel and report through
 * OnSourceCallback on the xUtils task queue. releaseSource also queues an empty buffer so a
 * blocked reader wakes.
 */
package com.cm.sjy.p2p.httpserver;

import android.net.Uri;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.http.ExceptionCom;
import com.cm.sjy.http.HttpJsonData;
import com.cm.sjy.p2p.peer.DownloadTaskReq;
import com.cm.sjy.protocol.wxj.WXJBaseReqProtocol;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.gson.JsonHelpUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.mitaren.model.SecretReq;
import io.mitaren.util.JsonUtils;
import io.mitaren.util.SecretUtils;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.stream.ChunkedInput;
import io.rtc.BaseTask;
import io.rtc.NewChannelBaseTask;
import io.rtc.model.BaseBody;

import java.util.concurrent.LinkedBlockingDeque;

import org.xutils.x;

public class NettyDecryptChunk implements ChunkedInput<ByteBuf> {

    private boolean isEndOfInput = false;
    /**
     * Bounded to 50000 buffers; when it is full, add throws and addLast marks the input as ended.
     */
    private LinkedBlockingDeque<ByteBuf> datas = new LinkedBlockingDeque<>(50000);
    /**
     * Bytes handed to Netty so far, counted from fileStart rather than from the start of the file.
     */
    private long offset = 0;
    P2PChunkTask chunkTask;


    public NettyDecryptChunk(String url, long fileStart, OnSourceCallback onSourceCallback) {
        chunkTask = new P2PChunkTask(url, fileStart, onSourceCallback);
    }

    @Override
    public boolean isEndOfInput() {
        if (isEndOfInput) {
            return true;
        }
        if (chunkTask != null) {
            // Besides the task's own flag, a non-AF stream ends once the first reply has arrived
            // (Start or Finish) and offset has reached the sub-length. For example, with
            // fileLength 1000 and fileStart 400 it ends after 600 bytes. In Connect or Load the
            // length is still unknown, so a zero sub-length cannot end the stream early.
            return chunkTask.isEndOfInput() || (!chunkTask.isAFVideo()
                    && (chunkTask.state == ChunkTaskState.Start || chunkTask.state == ChunkTaskState.Finish)
                    && offset >= chunkTask.getSubLength());
        }
        // After close the task is null, which counts as ended.
        return true;
    }

    @Override
    public void close() throws Exception {
        if (chunkTask != null) {
            chunkTask.releaseSource();
            chunkTask = null;
        }
        datas.clear();
    }

    @Override
    @Deprecated
    public ByteBuf readChunk(ChannelHandlerContext ctx) throws Exception {
        // Delegates with the context's allocator; the allocator goes unused because buffers arrive
        // already built.
        return readChunk(ctx.alloc());
    }

    @Override
    public ByteBuf readChunk(ByteBufAllocator allocator) throws Exception {
        // Stops once the bytes handed out reach fileLength - fileStart; AF video has no known
        // length, so only end of input stops it.
        if ((chunkTask.isAFVideo() || offset < chunkTask.getSubLength()) && !isEndOfInput()) {
            // Blocks the calling thread until the channel delivers more data or the source is released.
            ByteBuf byteBuf = datas.take();
            // A wrapped buffer's capacity is the number of bytes wrapped, and the wake-up
            // EMPTY_BUFFER adds zero.
            offset += byteBuf.capacity();
            return byteBuf;
        }
        // Null tells Netty there is no chunk to write.
        return null;
    }

    @Override
    public long length() {
        if (chunkTask != null) {
            return chunkTask.getSubLength();
        }
        return -1;
    }

    @Override
    public long progress() {
        // -1 reports progress as unknown, matching the unknown length of AF video.
        if (chunkTask == null || chunkTask.isAFVideo()) {
            return -1;
        }
        return offset;
    }

    /**
     * Wraps the first capacity bytes of data without copying them, so the array must not be reused
     * after the call.
     */
    public void addLast(byte[] data, int capacity) {
        try {
            datas.add(Unpooled.wrappedBuffer(data, 0, capacity));
        } catch (Throwable e) {
            isEndOfInput = true;
        }
    }

    /**
     * Connect is set in createTask, Load in onRead, Start after a successful first reply, Finish
     * when every byte has arrived, and Stop on error or release.
     */
    public enum ChunkTaskState {
        Connect,//连接
        Load,//加载
        Start,//开始     媒体播放器准备好
        Finish,//完成
        Stop
    }

    public interface OnSourceCallback {

        void onStart(String fileName, long length,boolean isAfVideo);

        void onError(int errorCode, String msg);
    }

    public class P2PChunkTask extends NewChannelBaseTask {

        public static final int ERROR_CHANNEL_FIRST_RESULT = -120;

        private boolean endOfInput;
        private String firstReqUuid;
        private long fileStart = 0;
        private long fileLength = 0;
        /**
         * Absolute file position: it starts at fileStart and grows with each packet until it
         * equals fileLength.
         */
        public long mCurrent = 0;
        private boolean isExlinkAction = false;

        public ParserUrlOnP2P parserUrl;
        OnSourceCallback onSourceCallback;
        ChunkTaskState state;
        boolean isAFVideo;

        /**
         * The base uses this app's comm id, the current device and a 30000 timeout. A URL that
         * carries a comm id switches the task to that id and device in external-link mode.
         */
        public P2PChunkTask(String url, long fileStart, OnSourceCallback onSourceCallback) {
            super(WorkApp.getCommId(), WorkApp.getDeviceModel().getDeviceId(), BaseTask.SendType.FILE, 30000);
            parserUrl = new ParserUrlOnP2P(url);
            String commId = parserUrl.getCommId();
            if (!StringUtils.isEmptyOrNull(commId)) {
                id = commId;
                target = parserUrl.getDeviceId();
                isExlinkAction = true;
            }
            this.fileStart = fileStart;
            isAFVideo = parserUrl.isAFVideo();
            this.onSourceCallback = onSourceCallback;
            // An external link whose id is "-1" reports the error and never creates a channel.
            if (isExlinkAction && id.equals("-1")) {
                handleErrorCallback(ERROR_CHANNEL_FIRST_RESULT, "外链分享获取用户失败");
                return;
            }
            createTask();
            connect();
        }

        private void log(String tag, String log) {
        }

        private void createTask() {
            // Image URLs take the IMAGE channel and are requested by requestLoadImage; everything
            // else takes DOWNLOAD and sendTaskReq.
            if (parserUrl.isPeerTypeImage()) {
                log("[P2pToHttpServer]", "正在连图片通道...");
                peerType = PeerType.IMAGE;
            } else {
                log("[P2pToHttpServer]", "正在连接流媒体通道...fileStart:" + fileStart);
                peerType = PeerType.DOWNLOAD;
            }
            state = ChunkTaskState.Connect;
            mCurrent = 0;
            // With fileStart 400, counting starts at 400, so onData's comparison with fileLength
            // works on absolute positions.
            mCurrent += fileStart;
        }

        /**
         * The command is createExtLinkDownTask for external links and createDownloadTaskV2
         * otherwise, then createUSBDownloadTask when storageType is 1, which sends the path and a
         * start of 0. Parameters are checked after the uuid is recorded, and a bad one goes
         * through onError.
         */
        private void requestLoadImage() {
            DownloadTaskReq downloadTaskReq = new DownloadTaskReq();
            String cmd = "createExtLinkDownTask";
            if (!isExlinkAction) {
                cmd = "createDownloadTaskV2";
            }
            downloadTaskReq.setFileId(parserUrl.getFileId());
            if (!StringUtils.isEmpty(parserUrl.getOwnerId())) {
                downloadTaskReq.setOwer(parserUrl.getOwnerId());
            }
            // Group fields are sent only for a groupId of at least 1.
            if (parserUrl.getGroupId() >= 1) {
                downloadTaskReq.setFileCatetory(parserUrl.getFileCatetory());
                downloadTaskReq.setGroupId(parserUrl.getGroupId());
            }
            downloadTaskReq.setSmall(parserUrl.getSmall());
            if (parserUrl.getStorageType() == 1) {//本地文件
                downloadTaskReq.setFilePath(parserUrl.getFilePath());
                downloadTaskReq.setFileStart(0);
                cmd = "createUSBDownloadTask";
            }
            SecretReq secretReq = SecretUtils.getEncodeReq(SecretReq.toSecretReq(JsonHelpUtil.formatGson().create().toJson(getWxjBaseReqProtocol(cmd, downloadTaskReq))));
            BaseBody baseBody = new BaseBody(secretReq);
            String strBaseBody = baseBody.toString();
            LogUtils.i("[P2pToHttpServer]", "流媒体通道已准备好,请求数据：" + strBaseBody);
            // Recorded before the send so onMessage can recognise the first reply by its uuid.
            firstReqUuid = baseBody.getUuid();
            if (parserUrl.getStorageType() == 1) {
                if (parserUrl.getFilePath() == null || parserUrl.getFilePath().equals("")) {
                    onError(-1, "参数有误");
                    return;
                }
            } else {
                if (parserUrl.getFileId() == -1) {
                    onError(-1, "参数有误");
                    return;
                }
            }
            sendData(strBaseBody.getBytes(), false);
        }

        /**
         * Later checks override earlier ones: V2 by default, then external link, USB, AF video,
         * and finally a command name taken from the URL. BakDownload replaces the request with one
         * that carries only the decoded path. An empty owner falls back to WorkApp.accessId.
         */
        private String sendTaskReq() {//请求流数据
            DownloadTaskReq downloadTaskReq = new DownloadTaskReq();
            String cmd = "createDownloadTaskV2";
            downloadTaskReq.setFileId(parserUrl.getFileId());
            downloadTaskReq.setFileStart(fileStart);
            downloadTaskReq.setSmall(parserUrl.getSmall());
            if (parserUrl.getGroupId() >= 1) {
                downloadTaskReq.setGroupId(parserUrl.getGroupId());
                downloadTaskReq.setFileCatetory(parserUrl.getFileCatetory());
            }
            String owerStr = parserUrl.getOwnerId();
            if ((owerStr == null) || owerStr.equals("")) {
                downloadTaskReq.setOwer(WorkApp.accessId);
            } else {
                downloadTaskReq.setOwer(owerStr);
            }
            if (isExlinkAction) {
                downloadTaskReq.setShareId(parserUrl.exLinkShareId());
                cmd = "createExtLinkDownTask";
            }
            if (parserUrl.getStorageType() == 1) {
                downloadTaskReq.setFilePath(parserUrl.getFilePath());
                cmd = "createUSBDownloadTask";
            }
            if (isAFVideo) {
                cmd = "createVideoDownloadTask";
            }
            String command = parserUrl.cmdName();
            if (!StringUtils.isEmptyOrNull(command)) {
                cmd = command;
                if (command.equals("BakDownload")) {
                    downloadTaskReq = new DownloadTaskReq();
                    downloadTaskReq.setFilePath(Uri.decode(parserUrl.getFilePath()));
                }
            }
            String json = JsonHelpUtil.formatGson().create().toJson(getWxjBaseReqProtocol(cmd, downloadTaskReq));
            SecretReq secretReq = SecretReq.toSecretReq(json);
            SecretReq encodeReq = SecretUtils.getEncodeReq(secretReq);
            BaseBody baseBody = new BaseBody(encodeReq);
            firstReqUuid = baseBody.getUuid();
            String strBaseBody = baseBody.toString();
            LogUtils.i("[P2pToHttpServer]", "流媒体通道已准备好,请求数据：" + strBaseBody);
            return strBaseBody;
        }

        /**
         * URLs that carry a comm id build the protocol with that URL's owner and device.
         */
        private WXJBaseReqProtocol<DownloadTaskReq> getWxjBaseReqProtocol(String cmd, DownloadTaskReq downloadTaskReq) {
            WXJBaseReqProtocol<DownloadTaskReq> wxjBaseReqProtocol;
            if (!StringUtils.isEmptyOrNull(parserUrl.getCommId())) {
                wxjBaseReqProtocol = HttpJsonData.getWXJBaseReqProtocol(parserUrl.getOwnerId(), cmd, parserUrl.getDeviceId(), downloadTaskReq);
            } else {
                wxjBaseReqProtocol = HttpJsonData.getWXJBaseReqProtocol(cmd, downloadTaskReq);
            }
            return wxjBaseReqProtocol;
        }

        @Override
        protected void onRead() {
            state = ChunkTaskState.Load;
            // Posted so the request is built and sent on the xUtils task queue instead of in the
            // channel callback.
            x.task().post(() -> {
                if (peerType == PeerType.IMAGE) {
                    requestLoadImage();
                } else {
                    sendData(sendTaskReq().getBytes(), false);
                }
            });
        }

        @Override
        protected void onData(byte[] data) {
            // After Stop, packets are dropped so nothing is queued after release.
            if (state == ChunkTaskState.Stop) return;
            try {
                addLast(data, data.length);
                mCurrent += data.length;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            //AF视频长度未知，不判断是否接收完毕
            if (!isAFVideo) {
                // Exact equality on absolute positions: with fileStart 400 and fileLength 1000,
                // the state becomes Finish after 600 received bytes.
                if (mCurrent == fileLength) {
                    log("[P2pToHttpServer]", "接受数据完毕，等待播放器加载数据完成。。。mCurrent:" + mCurrent + "  fileLength:" + fileLength);
                    state = ChunkTaskState.Finish;
                }
            }
        }

        @Override
        protected void onMessage(String message) {
            try {
                log("[P2pToHttpServer]", "下载：" + message);
                BaseBody baseBody = JsonUtils.fromStrjson(message, BaseBody.class);
                JsonObject jsonObject = JsonUtils.toJsonObject(JsonUtils.toJson(baseBody.getContent()));
                if (!jsonObject.has("code")) {
                    handleErrorCallback(ERROR_CHANNEL_FIRST_RESULT, "服务器返回异常");
                    return;
                }
                int code = jsonObject.get("code").getAsInt();
                // The first reply is matched by uuid. fileLength is read from the top level and is
                // then overridden by data.fileLength when that is present.
                if (firstReqUuid.equals(baseBody.getUuid())) {//首次请求的返回
                    if (code == ExceptionCom.EXCEPTION_SUCCESS) {
                        log("[P2pToHttpServer]", "准备接收流数据……");
                        JsonElement fileLengthJson = jsonObject.get("fileLength");
                        if (fileLengthJson != null) {
                            fileLength = fileLengthJson.getAsLong();
                        }
                        if (jsonObject.has("data")) {
                            JsonElement fileLengthJsonElement = jsonObject.getAsJsonObject("data").get("fileLength");
                            if (fileLengthJsonElement != null) {
                                fileLength = fileLengthJsonElement.getAsLong();
                            }
                        }
                        // Only the first switch to Start fires onStart, posted to the task queue.
                        if (state != ChunkTaskState.Start) {
                            state = ChunkTaskState.Start;
                            x.task().post(() -> onSourceCallback.onStart(parserUrl.getFileName(), fileLength,isAFVideo));
                        }
                    } else {
                        handleErrorCallback(ERROR_CHANNEL_FIRST_RESULT, "文件读写异常");
                    }
                } else {
                    // Later replies are checked only for failure.
                    if (code != ExceptionCom.EXCEPTION_SUCCESS) {
                        handleErrorCallback(ERROR_CHANNEL_FIRST_RESULT, "文件读写异常");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                handleErrorCallback(ERROR_CHANNEL_FIRST_RESULT, "下载异常");
            }
        }

        @Override
        protected void onError(int code, String info) {
            // After Finish, channel errors are ignored so the data already queued can still be
            // read.
            if (state == ChunkTaskState.Finish) {
                return;
            }
            handleErrorCallback(code, info);
        }

        /**
         * Stop is set at once so onData drops further packets; the release and the error callback
         * are posted in that order.
         */
        private void handleErrorCallback(int code, String info) {
            state = ChunkTaskState.Stop;
            x.task().post(() -> releaseSource());
            x.task().post(() -> onSourceCallback.onError(code, info));
        }

        public void releaseSource() {
            log("[P2pToHttpServer]", "releaseSource>release");
            endOfInput = true;
            state = ChunkTaskState.Stop;
            // Wakes a reader waiting on an empty queue.
            datas.offer(Unpooled.EMPTY_BUFFER);
            release();
        }

        public long getSubLength() {
            if (isAFVideo) {
                return -1;
            }
            // For example, 1000 - 400 = 600 bytes to stream.
            return fileLength - fileStart;
        }

        public boolean isAFVideo() {
            return isAFVideo;
        }

        public boolean isEndOfInput() {
            return endOfInput;
        }

        public long getFileStart() {
            return fileStart;
        }
    }
}
