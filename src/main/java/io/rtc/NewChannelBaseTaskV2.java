/*
 * Adds an optional bridge (TCP) path to a BaseTask. checkTcpParams reads isUseTcp, sessionId and
 * TcpParams from an incoming message's content, and when TCP is requested it builds a bridge task.
 * sendData, realSendDataSize and hasBufferedAmount then route through that bridge task. The bridge
 * task's data and message callbacks feed back into this task's onData and onMessage. The TCP
 * handling in checkTcpParams, sendData and release is gated by thisTaskCheckTcp, which returns
 * false here, so a subclass must override it to enable that handling.
 */
package io.rtc;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.mitaren.util.JsonUtils;
import io.mitaren.util.StringUtils;
import io.rtc.model.BaseBody;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.dorvavex.bridge.BridgeChannel;
import org.dorvavex.bridge.BridgeStream;
import org.dorvavex.task.ChannelManager;

public abstract class NewChannelBaseTaskV2 extends BaseTask {

    /**
     * Bridge state written by checkTcpParams and cleared by release; checkCanUsedBridge needs all
     * of it before sends go over the bridge.
     */
    private boolean isUseTcp = false;
    private String sessionId = null;
    private BridgeChannel.CredentialURL[] mTcpParams;
    /**
     * Bridge task built by createTcpBaseTask; while it is non-null it answers realSendDataSize and
     * hasBufferedAmount instead of the superclass.
     */
    private org.dorvavex.task.BaseTask tcpTask;


    public NewChannelBaseTaskV2(String commId, String target, String passID) {
        super(commId, target, passID);
    }

    public NewChannelBaseTaskV2(String commId, String target, SendType sendType) {
        super(commId, target, sendType);
    }

    public NewChannelBaseTaskV2(String commId, String target, SendType sendType, long timeout) {
        super(commId, target, sendType, timeout);
    }

    public NewChannelBaseTaskV2(String commId, String target, boolean isServer, SendType sendType, String passID, long timeout) {
        super(commId, target, isServer, sendType, passID, timeout);
    }

    /**
     * True only when TCP was requested, at least one credential URL was received and the session
     * id is non-empty; a message with isUseTcp but no TcpParams leaves sends on the superclass
     * path.
     */
    private boolean checkCanUsedBridge() {
        return isUseTcp && mTcpParams != null && mTcpParams.length > 0 && !StringUtils.isEmpty(sessionId);
    }

    /**
     * Each key is applied only when present, so a later message can change one field and keep the
     * others from an earlier one. Returns false only when TCP was requested and no bridge task
     * could be built, after reporting -1 through onError. Any parse failure is printed and
     * swallowed, and the method still returns true.
     */
    @Override
    protected boolean checkTcpParams(String message) {
        //------------------------------处理是否打开TCP通道------------------------------
        if (thisTaskCheckTcp()) {
            try {
                Object content = JsonUtils.fromStrjson(message, BaseBody.class).getContent();
                String payloadString = JsonUtils.toJson(content);
                JsonObject payload = JsonUtils.toJsonObject(payloadString);
                if (payload.has("isUseTcp")) {
                    isUseTcp = payload.get("isUseTcp").getAsBoolean();
                }
                if (payload.has("sessionId")) {
                    sessionId = payload.get("sessionId").getAsString();
                }
                if (payload.has("TcpParams")) {
                    JsonArray params = payload.getAsJsonArray("TcpParams");
                    // Replaces the previous array wholesale; each element is itself a JSON string
                    // parsed into a CredentialURL, so an array of two strings yields two
                    // credentials.
                    mTcpParams = new BridgeChannel.CredentialURL[params.size()];
                    for (int i = 0; i < params.size(); i++) {
                        BridgeChannel.CredentialURL param = JsonUtils.fromStrjson(params.get(i).getAsString(), BridgeChannel.CredentialURL.class);
                        mTcpParams[i] = param;
                    }
                }
                //------------------------------初始化TCP通道------------------------------
                if (isUseTcp) {
                    // A bridge task is built once and then reused; after a failed build the field
                    // stays null, so the next TCP message tries again.
                    if (tcpTask == null) {
                        tcpTask = createTcpBaseTask();
                    }
                    if (tcpTask == null) {
                        onError(-1, "创建tcp通道任务失败");
                        log("ChannelManager-- 转移--" + "使用TCP通道" + "--" + "创建tcp通道任务失败:" + message);
                        return false;
                    } else {
                        log("ChannelManager-- 转移--" + "使用TCP通道" + "--" + message);
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public boolean sendData(byte[] data, boolean rc) {
        // On the bridge path, rc false stamps allLastSendTime and rc true stamps lastSendTime
        // before the bytes go to the bridge task; a missing bridge task logs the session and
        // returns false without falling back to the superclass.
        if (thisTaskCheckTcp() && checkCanUsedBridge()) {
            if (!rc) {
                allLastSendTime = System.currentTimeMillis();
            } else {
                lastSendTime = System.currentTimeMillis();
            }
            if (tcpTask == null) {
                log("ChannelManager-" + "sendData1-" + sessionId);
                log("ChannelManager-" + "sendData1-" + mTcpParams.length);
                return false;
            }
            return tcpTask.sendDatas(data, rc);
        } else {
            return super.sendData(data, rc);
        }

    }

    @Override
    public long realSendDataSize() {
        // Once a bridge task exists, its count replaces the superclass one, whichever path the
        // sends currently take.
        if (tcpTask != null) {
            return tcpTask.realSendDataSize();
        }
        return super.realSendDataSize();
    }

    @Override
    public boolean hasBufferedAmount() {
        if (tcpTask != null) {
            return tcpTask.hasBufferedAmount();
        }
        return super.hasBufferedAmount();
    }

    @Override
    public void release() {
        // The bridge session is released with ChannelManager under this task's id only when TCP
        // handling is on and a session id was received. The three timestamps are zeroed before the
        // superclass release runs.
        if (thisTaskCheckTcp()) {
            if (sessionId != null) {
                ChannelManager.getInstance().release(id, sessionId);
            }
            isUseTcp = false;
            sessionId = null;
            mTcpParams = null;
        }
        lastRecvTime = 0l;
        allLastSendTime = 0l;
        lastSendTime = 0l;
        super.release();
    }

    /*
     * 创建bridge
     * */
    public org.dorvavex.task.BaseTask createTcpBaseTask() {
        // 创建通道
        BridgeChannel channel = ChannelManager.getInstance().createBridgeChannel(id, sessionId, mTcpParams);
        // Returns null at once when the manager gives no channel or the channel is not Open;
        // sessionId and mTcpParams must already be set by checkTcpParams.
        if (channel == null || channel.state() != BridgeChannel.State.Open) {
            return null;
        }
        // Counted down by onTcpReady or onTcpError, so the wait ends on the first of success,
        // failure or timeout.
        CountDownLatch latch = new CountDownLatch(1);

        org.dorvavex.task.BaseTask mTask = new org.dorvavex.task.BaseTask(channel) {

            @Override
            protected void onTcpReady() {
                latch.countDown();
            }

            @Override
            protected void onTcpData(byte[] body) {
                // Bridge data refreshes this task's lastRecvTime, so receive timing also covers
                // bridge traffic.
                NewChannelBaseTaskV2.this.lastRecvTime = System.currentTimeMillis();
                System.out.println("ChannelManager---onTcpData：" + body.length);
                NewChannelBaseTaskV2.this.onData(body);
            }

            @Override
            protected void onTcpMessage(String message) {
                NewChannelBaseTaskV2.this.onMessage(message);
            }

            @Override
            protected void onTcpState(BridgeStream.State state) {
            }

            @Override
            protected void onTcpError(int code, String message) {
                latch.countDown();
            }

            @Override
            protected void onTcpClosing() {
            }
        };

        // connect runs before the wait so the callbacks can release the latch; the state is
        // checked afterwards because the wait also ends on error or timeout.
        mTask.connect();

        try {
            // Waits no longer than the task's own timeout for the bridge to report ready or error.
            latch.await(timeout, TimeUnit.MILLISECONDS);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // After an error, a timeout or an interrupted wait, the bridge is not open, so the task is
        // closed and null is returned; checkTcpParams then reports onError(-1).
        if (!mTask.isBridgeStringStateOpen()) {
            mTask.close();
            return null;
        }
        return mTask;
    }

    /**
     * Switch for all bridge handling; the base returns false, so checkTcpParams, sendData and
     * release skip the TCP path unless a subclass overrides it.
     */
    protected boolean thisTaskCheckTcp() {
        return false;
    }
}
