/*
 * Wraps one WebRTC PeerConnection between the local id and a target, keyed by passID, and drives
 * its offer/answer and ICE signalling and its data channels. The constructor starts a private
 * HandlerThread and then creates the connection. Local SDP and candidates leave through
 * sendPassMessage, which queues them on the Mitaren websocket client. Remote SDP and candidates
 * come in through toReceiveSdp and toReceiveCandidate, and candidates are held back until
 * onSetSuccess sees a remote description. Channels live in channelHelper, and their observers
 * report to the one static peerStateLisener. Delayed handler messages act as timeouts that close
 * the peer.
 */
package io.rtc;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import io.WsPeerManager;
import io.mitaren.Content;
import io.mitaren.Mitaren;
import io.mitaren.Request;
import io.mitaren.util.AssistCheck;
import io.mitaren.util.LogUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * RTC连接
 */
public final class Peer implements SdpObserver, PeerConnection.Observer {
    /**
     * Shared by every Peer and replaced by registerPeerStateLisener; each setState and channel
     * event is reported to it, and while it is null an opening channel releases its whole peer
     * instead of reporting.
     */
    static PeerStateLisener peerStateLisener;//唯一的状态监听

    private static final String TAG = "PEER";

    private static final long R_W_TIME_OUT = 2 * 60 * 1000;

    /**
     * Used as the message what of the 20 s connect watchdog that createChannel posts and
     * onIceConnectionChange removes; handleMessage treats every what other than 0 alike.
     */
    private static final int PEER_MSG_CREATE_PEERCONNECTION = 0x01;
    private static final int PEER_MSG_RECEIVE_CANDIDATE = 0x02;
    private static final int PEER_MSG_CREATE_ANSWER = 0x03;
    private static final int PEER_MSG_RECEIVE_SDP = 0x04;
    private static final int PEER_MSG_CONNECT = 0x05;
    private static final int PEER_MSG_RELESE_PEERCONNECTION = 0x06;
    private static final int FILE_FREE_CHANNEL_BACK = 0x07;
    private static final int PEER_R_W_TIME_OUT = 0x08;

    /**
     * Label of the text channel; sendPassMessage, the ICE ping and the free-channel notices all
     * look it up, so it must match on both peers.
     */
    public static final String DEFAULT_LABEL = "TEXT";//配置，默认label

    /**
     * Moves Begin, PcCreatting, PcCreatted in the constructor, PeerConnetting when toConnect opens
     * the TEXT channel, PeerConnected on ICE connect or on a channel opening, then Closing and
     * Closed on release.
     */
    State state = Peer.State.Begin;//连接状态，默认开始

    /**
     * Null until createPeerConnection returns and again after clear disposes it; checkConnection
     * guards the uses that need it.
     */
    PeerConnection connection;

    String id;
    String target;
    /**
     * Key of this peer in PeerHelper, prefix of every log line and the PassId field of each
     * signalling message.
     */
    String passID;

    private List<PeerConnection.IceServer> iceServers;
    /**
     * Holds every data channel of this peer by label, whether created here or by the remote side.
     */
    ChannelHelper channelHelper;
    MediaConstraints mediaConstraints;

    volatile ServiceHandler handler;
    volatile Looper looper;

    /**
     * Starts true and becomes false once the remote side opens a channel (onDataChannel); it
     * decides whether opened channels are marked Ready here and which free-channel command is
     * sent.
     */
    boolean isActivity = true;//是否是主动

    private boolean isFirstCreate = true;//是不是第一次创建

    private long lastRWTime = 0L;// 上一次读或写数据的时间

    /**
     * Set true with the first offer and not reset in this class, so at most one createOffer is
     * issued per Peer.
     */
    boolean isSendOffer = false;//避免重复发送offer

    /**
     * Guarded by its own monitor together with remoteSdpSet, so a candidate is either queued
     * before the flag flips or added directly after it.
     */
    private final List<IceCandidate> pendingCandidates = new ArrayList<>();//远程sdp设置前收到的candidate
    private boolean remoteSdpSet = false;

    /**
     * Order matters: the handler must exist before toCreatePeerConnect, which posts its creation
     * timeout to it.
     */
    Peer(Builder builder) {
        this.id = builder.id;
        this.target = builder.target;
        this.iceServers = builder.iceServers;
        this.mediaConstraints = builder.mediaConstraints;
        //初始化 helper
        this.channelHelper = new ChannelHelper(this.id, this.target);
        this.passID = builder.passID;
        //handler
        createHanderThread();
        //创建 peer connect
        setState(Peer.State.PcCreatting);
        toCreatePeerConnect();
    }

    /**
     * getLooper blocks until the new thread has prepared its Looper, so the handler is usable as
     * soon as this returns.
     */
    private void createHanderThread() {
        HandlerThread thread = new HandlerThread("Peer");
        thread.start();
        this.looper = thread.getLooper();
        this.handler = new ServiceHandler(this.looper);
    }

    /**
     * Logs and returns false when the connection is not yet created or already cleared, letting
     * callers skip the call instead of failing.
     */
    private boolean checkConnection() {
        if (this.connection != null) {
            return true;
        }
        LogUtils.d(TAG, "PassID:" + this.passID, "PeerConnection 为空！");
        return false;
    }

    //-----------------------------------------以下是接口回调Listener-----------------------------------------
    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        // Called for both the local offer and the local answer; the canonical type, "offer" or
        // "answer", goes out as the message Type and the payload type.
        LogUtils.d(TAG, "PassID:" + this.passID, "onCreateSuccess channel:" + sessionDescription.type + " " + this);
        JSONObject payload = new JSONObject();
        try {
            payload.put("type", sessionDescription.type.canonicalForm());
            payload.put("sdp", sessionDescription.description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendPassMessage(sessionDescription.type.canonicalForm(), payload);
        if (checkConnection()) {
            // Passing this as observer means onSetSuccess also fires for the local description; it
            // returns early there unless a remote description is already set.
            this.connection.setLocalDescription(this, sessionDescription);
        }
    }

    @Override
    public void onSetSuccess() {//本地获取，远程sdp信息设置
        // Acts only once a remote description exists, then flips remoteSdpSet and drains the
        // queue. Example: three candidates arrive before the answer and are queued; after
        // setRemoteDescription succeeds all three are added here, and a fourth goes straight to
        // addIceCandidate.
        PeerConnection pc = this.connection;
        if (pc == null || pc.getRemoteDescription() == null) {
            return;
        }
        List<IceCandidate> queued;
        synchronized (this.pendingCandidates) {
            this.remoteSdpSet = true;
            // A copy is taken under the lock so the candidates are added outside it, without
            // blocking toReceiveCandidate.
            queued = new ArrayList<>(this.pendingCandidates);
            this.pendingCandidates.clear();
        }
        for (IceCandidate candidate : queued) {
            pc.addIceCandidate(candidate);
        }
    }

    @Override
    public void onCreateFailure(String s) {//无论本地还是远程sdp信息获取失败

    }

    @Override
    public void onSetFailure(String s) {//本地或远程sdp设置失败
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {//双方信令情况
        LogUtils.d(TAG, "PassID:" + passID, "PeerConnection onSignalingChange : " + signalingState.name());
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {//双方ICE连接情况
        //此状态才是连上了。
        LogUtils.d(TAG, "PassID:" + passID, "检测远端candidate的状态 : " + iceConnectionState);
        // Only CONNECTED or COMPLETED count as connected; DISCONNECTED changes nothing here.
        if (iceConnectionState == PeerConnection.IceConnectionState.COMPLETED
                || iceConnectionState == PeerConnection.IceConnectionState.CONNECTED) {
            setState(Peer.State.PeerConnected);
            // Reaching CONNECTED or COMPLETED cancels the 20 s watchdog queued in createChannel, so
            // a connected peer is never closed by that timer.
            this.handler.removeMessages(PEER_MSG_CREATE_PEERCONNECTION);
        } else {
            if (iceConnectionState == PeerConnection.IceConnectionState.FAILED ||
                    iceConnectionState == PeerConnection.IceConnectionState.CLOSED) {
                // Skipped when a release is already under way, so a CLOSED event caused by clear
                // does not start another close.
                if (this.state != State.Closing && this.state != Peer.State.Closed) {
                    closePeer();
                }
            }
        }
    }

    @Override
    public void onIceConnectionReceivingChange(boolean b) {
        LogUtils.d(TAG, "PassID:" + passID, "PeerConnection onIceConnectionReceivingChange : " + b);
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {//本地ICE收集情况
        LogUtils.d(TAG, "PassID:" + this.passID, "检测本地candidate的状态: " + iceGatheringState.name());
        // When local gathering finishes, a "ping" is sent on the TEXT channel if one exists; the
        // send is attempted whatever state the channel is in.
        if (iceGatheringState == PeerConnection.IceGatheringState.COMPLETE) {
            ChannelInfo channelInfo = channelHelper.get(Peer.DEFAULT_LABEL);
            if (channelInfo != null && channelInfo.getDataChannel() != null) {
                LogUtils.d(TAG, "PassID:" + this.passID, "此时channel状态: "  + channelInfo.getDataChannel().state());
                channelInfo.getDataChannel().send(new DataChannel.Buffer(ByteBuffer.wrap("ping".getBytes()), false));
            }
        }
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        //json-candidate
        JSONObject payload = new JSONObject();
        try {
            // The keys label, candidate and id are the ones toReceiveCandidate reads back, so both
            // ends must use this same mapping.
            payload.put("label", iceCandidate.sdpMLineIndex);
            payload.put("candidate", iceCandidate.sdp);
            payload.put("id", iceCandidate.sdpMid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendPassMessage("candidate", payload);
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {//移除ice
        LogUtils.d(TAG, "PassID:" + this.passID, "PeerConnection onIceCandidatesRemoved: " + iceCandidates.length);
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
    }

    @Override
    public void onDataChannel(final DataChannel dataChannel) {//对方建立的datachannel
        // A channel opened by the remote side marks this peer as the passive one; the channel then
        // gets the same observer as channels created locally.
        this.isActivity = false;
        LogUtils.d(TAG, "PassID:" + this.passID, "PeerConnection onDataChannel label:" + dataChannel.label() + ", " + id);
        ChannelInfo channelInfo = new ChannelInfo.Builder().label(dataChannel.label()).dataChannel(dataChannel).build();

        this.channelHelper.add(channelInfo);

        //DataChannel 添加观察者
        dataChannel.registerObserver(this.addObserverByLabel(channelInfo));
    }

    @Override
    public void onRenegotiationNeeded() {//当需要重新协商（negotiation）的时候被触发
        LogUtils.d(TAG, "PassID:" + this.passID, "PeerConnection onRenegotiationNeeded ！");
    }

    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
        //当一个新的track被添加到PeerConnection时被调用
    }

    /**
     * label 创建或给对方创建的 dataChannel registerObserver对象
     */
    public DataChannel.Observer addObserverByLabel(final ChannelInfo channelInfo) {
        // Each observer arms a 15 s idle timer on its first non-closing state change. hasCode is 0
        // before arming, positive while the timer is pending and -1 once a message or buffer
        // change cancels it; it is not re-armed after that, and if it fires handleMessage closes
        // the peer unless its task type is TEXT.
        return new DataChannel.Observer() {
            int hasCode = 0;

            @Override
            public void onBufferedAmountChange(long l) {//有数据活动，取消超时消息
                if (hasCode > 0) {
                    handler.removeMessages(hasCode);
                    hasCode = -1;
                }
            }

            @Override
            public void onStateChange() {//label 当前通道状态
                LogUtils.d(TAG, "PassID:" + passID, id + "->" + target + "->" + channelInfo.label
                        + " 数据通道 " + channelInfo.dataChannel.state() + " & peer.state " + state);
                // A closing or closed channel is dropped from channelHelper before the listener
                // hears of it, so the listener no longer finds it by label.
                if (channelInfo.dataChannel.state() == DataChannel.State.CLOSING || channelInfo.dataChannel.state() == DataChannel.State.CLOSED) {
                    closeDc(channelInfo.label);
                    if (peerStateLisener != null) {
                        peerStateLisener.onDataChannelRelease(Peer.this, channelInfo);
                    }
                } else {//不是关闭中，或者关闭的时候
                    // Any other channel state, CONNECTING included, sets PeerConnected directly,
                    // so setState and its listener call are bypassed here.
                    state = State.PeerConnected;//peer状态正确的
                    if (peerStateLisener == null) {
                        release();
                    } else {
                        if (hasCode == 0) {
                            // hashCode here is the observer's own, giving each channel a distinct
                            // message what on the shared handler.
                            hasCode = Math.abs(hashCode());
                            handler.sendEmptyMessageDelayed(hasCode, 15000L);
                        }
                        LogUtils.d(TAG, "PassID:" + passID, channelInfo.label + " 连接成功 hasCode:" + hasCode);
                        // Only the passive side marks a channel Ready on open; the active side
                        // marks it in toConnect or leaves it to its caller.
                        if (!Peer.this.isActivity) {
                            channelInfo.setState(ChannelInfo.State.Ready);
                        }
                        peerStateLisener.onPeerChange(Peer.this, channelInfo, null);
                    }
                }
            }

            @Override
            public void onMessage(DataChannel.Buffer buffer) {//label 对应收到的信息
                if (hasCode > 0) {
                    handler.removeMessages(hasCode);
                    hasCode = -1;
                }
                if (peerStateLisener != null) {
                    peerStateLisener.onPeerChange(Peer.this, channelInfo, buffer);
                }
            }
        };
    }

    @Override
    public boolean equals(Object obj) {
        // Two peers are equal when id and target match; passID is not compared.
        if (obj instanceof Peer) {
            Peer another = (Peer) obj;
            if (this.id.equals(another.id) && this.target.equals(another.target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 连接指定label——dataChannel 回调会持续发生
     *
     * @param label
     */
    Peer connect(String label) {
        // Refused until the PeerConnection exists and creation has finished; the Peer is returned
        // either way so calls can chain.
        if (this.connection == null || state == State.Begin || state == State.PcCreatting) {
            LogUtils.d(TAG, "PassID:" + passID, "PEER_MSG_CONNECT " + this.state.name() + "不可以进行连接！");
        } else {
            toConnect(label);
        }
        return this;
    }

    void setState(Peer.State state) {
        this.state = state;
        LogUtils.d(TAG, "PassID:" + passID, "Peer状态：" + this.state.name());
        // A null channel and null buffer tell the listener this is a peer-level state change, not
        // a channel event.
        if (peerStateLisener != null) {
            peerStateLisener.onPeerChange(this, null, null);
        } else {
            LogUtils.d(TAG, "PassID:" + passID, "peerStateLisener未注册！");
        }
    }

    /**
     * 接收服务器 sdk-peer-candidate
     * 远程sdp设置好之后才添加candidate
     */
    protected void toReceiveCandidate(final JSONObject jsonObject) {
        //子线程干活
        WsPeerManager.getInstance().blockingThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (connection != null) {
                        LogUtils.d(TAG, "PassID:" + passID, "toReceiveCandidate:" + (null != connection.getRemoteDescription()));
                        // Candidates that arrive before the remote description is set are queued
                        // and added in onSetSuccess, because addIceCandidate needs the remote description.
                        //json-IceCandidate
                        IceCandidate iceCandidate = new IceCandidate(jsonObject.optString("id"), jsonObject.optInt("label"), jsonObject.optString("candidate"));
                        synchronized (pendingCandidates) {
                            if (!remoteSdpSet) {
                                pendingCandidates.add(iceCandidate);
                                return;
                            }
                        }
                        // Reached only after remoteSdpSet is true, so the remote description is
                        // already in place.
                        connection.addIceCandidate(iceCandidate);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 创建对方的answer
     */
    protected void toCreateAnswer() {
        // The answer comes back through onCreateSuccess, which sends it and sets it as local; the
        // remote offer must have been set with toReceiveSdp first.
        LogUtils.d(TAG, "PassID:" + this.passID, "createAnswer:");
        if (checkConnection()) {
            this.connection.createAnswer(this, this.mediaConstraints);
        }
    }

    /**
     * 接收服务器 sdp-offer/answer
     */
    protected void toReceiveSdp(JSONObject jsonObject) {
        LogUtils.d(TAG, "PassID:" + this.passID, "toReceiveSdp:");
        if (checkConnection()) {
            try {
                //json->SessionDescription 对应接收到的 answer/offer 对方
                //json- sessionDescription.type.canonicalForm()
                SessionDescription.Type type = SessionDescription.Type.fromCanonicalForm(jsonObject.optString("type"));
                //json - sessionDescription.description
                String sdp = jsonObject.optString("sdp");
                // Success arrives in onSetSuccess, which then drains the candidates queued until
                // now.
                SessionDescription remote = new SessionDescription(type, sdp);
                //设置远程Sdp
                this.connection.setRemoteDescription(this, remote);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param data 该发送 sdp candidate
     */
    private void sendPassMessage(String type, JSONObject data) {
        LogUtils.d(TAG, "PassID:" + this.passID, "sendPassMessage type:" + type);
        // Envelope of Type, payload and PassId, matching what the remote side passes to
        // toReceiveSdp or toReceiveCandidate.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Type", type);
            jsonObject.put("payload", data);
            jsonObject.put("PassId", this.passID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ChannelInfo channelInfo = this.channelHelper.get(Peer.DEFAULT_LABEL);
        // 如果dc没有激活，或者当前peer没激活，系统接管
        if (this.state != State.PeerConnected || channelInfo == null || channelInfo.getDataChannel() == null || channelInfo.getDataChannel().state() != DataChannel.State.OPEN) {
            //责任：过服务器传去
            Mitaren.wsClientSendDataEnqueue(
                    new Request.Builder()
                            .from(this.id).to(this.target)
                            .reqrpc(
                                    new Content.Builder(Content.ReceiveType.Peer)
                                            .body(jsonObject)
                                            .build())
                            .build(),
                    null);
        }
    }

    /**
     * 连接指定label的dataChannel
     */
    private void toConnect(String label) {
        LogUtils.d(TAG, "PassID:" + this.passID, "toConnect:" + label);
        // A TEXT channel that already exists is reused and reported Ready at once instead of
        // opening a second one; other labels skip this check.
        if (DEFAULT_LABEL.equals(label)) {
            ChannelInfo localchannelInfo = this.channelHelper.get(Peer.DEFAULT_LABEL);
            if (localchannelInfo != null) {//如果数据通道已经建立，
                if (peerStateLisener != null) {
                    localchannelInfo.setState(ChannelInfo.State.Ready);
                    peerStateLisener.onPeerChange(this, localchannelInfo, null);//通知数据通道建立完成
                }
                return;
            }
            this.setState(State.PeerConnetting);
        }
        if (this.checkConnection()) {
            try {
                // When channelHelper is full the listener gets a ChannelInfo carrying only the
                // label and no data channel, which stands for the failed request.
                if (!this.channelHelper.canAddChannel()) {
                    LogUtils.d(TAG, "PassID:" + this.passID, "Channel队列已满,不允许继续添加");
                    if (peerStateLisener != null) {
                        //失败回显
                        ChannelInfo channelInfo = new ChannelInfo.Builder().label(label).build();
                        peerStateLisener.onPeerChange(this, channelInfo, null);
                    }
                    return;
                }
                createChannel(label);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * DataChannel 建立！
     */
    private void createChannel(String label) {
        LogUtils.d(TAG, "PassID:" + this.passID, "createChannel label:" + label);
        DataChannel.Init init = new DataChannel.Init();
        // Ordered delivery keeps messages on each channel in send order.
        init.ordered = true;
        //创建 dataChannel
        DataChannel dataChannel = this.connection.createDataChannel(label, init);
        if (dataChannel == null) {
            LogUtils.d(TAG, "PassID:" + this.passID, "createChannel-DataChannel 创建的时候出现空！");
            return;
        }
        ChannelInfo channelInfo = new ChannelInfo.Builder().dataChannel(dataChannel).label(label).build();
        DataChannel.Observer observer = this.addObserverByLabel(channelInfo);
        // The channel is added before the observer is registered, so callbacks from the start find
        // it in channelHelper.
        this.channelHelper.add(channelInfo);
        dataChannel.registerObserver(observer);
        LogUtils.d(TAG, "PassID:" + this.passID, "createChannel state == State.PeerConnected:" + (state == Peer.State.PeerConnected));
        //已连接时直接回调通道状态，否则只发送一次offer
        if (state == Peer.State.PeerConnected) {
            // A channel added after connection does not wait for a state callback; the listener
            // hears about it now, with whatever state it has.
            observer.onStateChange();
        } else {
            if (!this.isSendOffer) { //没发送过offer
                // Only the first channel created before the connection completes sends an offer;
                // later channels join the same negotiation. If ICE has not reached CONNECTED or
                // COMPLETED within 20 s, handleMessage closes the peer unless its task type is TEXT.
                this.handler.sendEmptyMessageDelayed(PEER_MSG_CREATE_PEERCONNECTION, 2 * 10000L);
                this.isSendOffer = true;
                LogUtils.d(TAG, "PassID:" + this.passID, "createChannel createOffer");
                this.connection.createOffer(this, this.mediaConstraints);
            }
        }
    }

    /**
     * PeerConnection 对象创建
     */
    private void toCreatePeerConnect() {
        LogUtils.d(TAG, "PassID:" + this.passID, "toCreatePeerConnect:");
        try {
            //创建超时则关闭peer
            this.handler.sendEmptyMessageDelayed(0, 2 * 1000L);
            PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
            // Needs Rtc's factory already set up; this Peer receives every connection callback.
            this.connection = Rtc.getInstance().getFactory().createPeerConnection(rtcConfig, this);
            this.setState(State.PcCreatted);
            this.handler.removeMessages(0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
        // Only logs; closing on failure is driven by onIceConnectionChange instead.
        switch (newState) {
            case NEW:
                LogUtils.d(TAG, "PassID:" + this.passID, "onConnectionChange:NEW");
                break;
            case CONNECTING:
                LogUtils.d(TAG, "PassID:" + this.passID, "onConnectionChange:CONNECTING");
                break;
            case CONNECTED:
                LogUtils.d(TAG, "PassID:" + this.passID, "onConnectionChange:CONNECTED");
                break;
            case DISCONNECTED:
                LogUtils.d(TAG, "PassID:" + this.passID, "onConnectionChange:DISCONNECTED");
                break;
            case FAILED:
                LogUtils.d(TAG, "PassID:" + this.passID, "onConnectionChange:FAILED");
                break;
            case CLOSED:
                LogUtils.d(TAG, "PassID:" + this.passID, "onConnectionChange:CLOSED");
                break;
        }
    }

    /**
     * 关闭 peerHelper 对应到关闭peerConnect
     */
    void closePeer() {
        LogUtils.d(TAG, "PassID:" + this.passID, "closePeer");
        // Closing is handed to PeerHelper by passID, not done here.
        PeerHelper.closePeer(this.passID);
    }

    /**
     * 释放 peerConnect
     */
    void release() {
        LogUtils.d(TAG, "PassID:" + this.passID, "release");
        this.localRelease();
    }

    /**
     * 打洞用的释放：直接置为关闭并清理
     */
    void makeHoleRelease() {
        LogUtils.d(TAG, "PassID:" + this.passID, "makeHoleRelease");
        // Sets Closed without setState, so the listener is not told, and unlike localRelease it
        // does not remove the peer from PeerHelper.
        this.state = State.Closed;
        this.clear();
    }

    /**
     * 关闭释放，从 peerHelper 移除并清理连接
     */
    private void localRelease() {
        LogUtils.d(TAG, "PassID:" + this.passID, this.id + "_" + "localRelease()_" + target + " state:" + state.name() + " connection ==null:" + (connection == null));
        // Closing is set first so a second call, or a CLOSED ICE event caused by this release,
        // does nothing. With no connection it returns still in Closing and without removing the
        // peer from PeerHelper.
        if (state != State.Closing && state != State.Closed) {
            state = State.Closing;
            if (connection == null) {
                return;
            }
            synchronized (this) {
                setState(State.Closed);
                PeerHelper.removePeer(this.passID);
                this.clear();
                LogUtils.d(TAG, "PassID:" + this.passID, this.id + "_" + this.target + " 释放完毕，当前Peer连接数量：" + PeerHelper.peerSize());
            }
        }
    }

    /**
     * 释放所有 dataChannel 并关闭 connection
     */
    void clear() {
        // Runs on a new thread so close and dispose do not block the caller; channels are released
        // before the connection closes, and connection is nulled so checkConnection fails
        // afterwards.
        new Thread(new Runnable() {//在子线程里执行释放
            @Override
            public void run() {
                try {
                    channelHelper.releaseAll();
                    if (connection != null) {
                        connection.close();
                        connection.dispose();
                        connection = null;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Drops one channel by label, leaving the connection and the other channels open.
     */
    void closeDc(String label) {
        if (this.channelHelper != null) {
            this.channelHelper.release(label);
        }
    }

    /**
     * 传输队列的获取
     */
    String getFreeFileChannel() {
        // Without a free channel a new UUID label is returned at once while its channel is still
        // being opened; the listener learns of it later from its observer. A free channel is
        // reported to the listener at once.
        ChannelInfo channelInfo = this.channelHelper.getFreeChannel();
        String result;
        if (channelInfo == null) {
            result = UUID.randomUUID().toString();
            connect(result);
        } else {
            result = channelInfo.label;
            channelInfo = this.channelHelper.get(result);
            if (Peer.peerStateLisener != null && channelInfo != null) {
                LogUtils.d(TAG, "PassID:" + this.passID, "FILE_FREE_CHANNEL_BACK " + channelInfo.state + " " + channelInfo.label);
                Peer.peerStateLisener.onPeerChange(this, channelInfo, null);
            }
        }
        return result;
    }

    //获取文字label
    String getTextChannel() {
        // Always returns TEXT; when the channel is missing it only starts connecting, so the
        // channel may not exist yet.
        ChannelInfo channelInfo = this.channelHelper.get(Peer.DEFAULT_LABEL);
        if (channelInfo == null) {
            connect(Peer.DEFAULT_LABEL);
        }
        return Peer.DEFAULT_LABEL;
    }

    /**
     * Marks the found channel Operate, which is how a caller claims it;
     * notifyRemotePeerFreeChannel later acts only on channels in that state.
     */
    ChannelInfo getChannelByLabel(String label) {
        ChannelInfo channelInfo = this.channelHelper.get(label);
        if (channelInfo != null) {
            LogUtils.d(TAG, "PassID:" + this.passID, label + " 获取之前状态为" + channelInfo.state.name() + ", isActivity：" + this.isActivity);
            channelInfo.setState(ChannelInfo.State.Operate);
        }
        return channelInfo;
    }

    /**
     * 通知远程释放，设置自身释放状态
     */
    void notifyRemotePeerFreeChannel(String label) {
        // The active side marks the channel WaitFree and asks the remote to free it; the passive
        // side frees it at once and answers, so the two commands form a request and reply.
        ChannelInfo channelInfo = this.channelHelper.get(label);
        if (channelInfo != null && channelInfo.state == ChannelInfo.State.Operate) {
            if (this.isActivity) {
                channelInfo.setState(ChannelInfo.State.WaitFree);
                this.notifyRemoteFreeWithText(label);//发给对方
            } else {
                this.channelHelper.setChannelInfoReady(label);
                this.notifyRemoteFreeAnswerWithText(label);//发给对方
            }
        }
    }

    private void notifyRemoteFreeAnswerWithText(String label) {
        toNotifyRemoteFree(label, SdkRequest.Cmd.FreeFileChannelAnswer);
    }

    private void notifyRemoteFreeWithText(String label) {
        toNotifyRemoteFree(label, SdkRequest.Cmd.FreeFileChannel);
    }

    private void toNotifyRemoteFree(String label, SdkRequest.Cmd askNeedFreeChannel) {
        ChannelInfo channelInfo = this.channelHelper.get(Peer.DEFAULT_LABEL);
        // Sent over the TEXT channel, not the server; with no TEXT channel the notice is dropped
        // silently.
        if (channelInfo == null || channelInfo.dataChannel == null) {
            return;
        }
        SdkRequest sdkRequest = new SdkRequest.Builder().from(this.id).to(this.target).cmd(askNeedFreeChannel).data(label).build();
        String sdkJson = sdkRequest.toString();//自定义字段
        channelInfo.dataChannel.send(new DataChannel.Buffer(ByteBuffer.wrap(sdkJson.getBytes()), false));
        LogUtils.d(TAG, "PassID:" + this.passID, "通知远程" + label + "进行释放，isActivity：" + this.isActivity + ", cmd: " + askNeedFreeChannel);
    }

    /**
     * 自定义 peer 切换监听
     */
    static void registerPeerStateLisener(PeerStateLisener peerStateLisener_) {
        Peer.peerStateLisener = peerStateLisener_;
    }

    public String checkState() {
        return this.state.name();
    }

    //是否能干活儿
    boolean canUse() {
        if (this.state == State.PeerConnected) {
            if (this.channelHelper != null && this.channelHelper.canAddChannel()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logs target, connection state, peer state and channel capacity; any error is caught so
     * calling it cannot break the caller.
     */
    public void checkPeerState() {
        try {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("target:" + target + "\n");
            if (connection != null) {
                stringBuffer.append("connection==connectionState：" + connection.connectionState().name() + "\n");
            } else {
                stringBuffer.append("connection = null\n");
            }
            if (state != null) {
                stringBuffer.append("state==" + state.name() + "\n");
            } else {
                stringBuffer.append("state = null\n");
            }
            if (channelHelper != null) {
                stringBuffer.append("channelHelper==canAddChannel：" + channelHelper.canAddChannel() + "\n");
            } else {
                stringBuffer.append("channelHelper = null\n");
            }
            LogUtils.d(TAG, "PassID:" + this.passID, stringBuffer.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The UUID label is returned even if connect or toConnect refuses to open the channel.
     */
    String createNewChannel() {
        String result = UUID.randomUUID().toString();
        this.connect(result);
        return result;
    }

    public String getTarget() {
        return target;
    }

    public String getPassID() {
        return passID;
    }

    public String getCommId() {
        return id;
    }

    /**
     * 连接 enum对象
     */
    public enum State {
        /**
         * dec holds a readable description of each state and is not read in this class.
         */
        Begin("开始创建"), PcCreatting("PeerConnection 开始创建"), PcCreatted("PeerConnection 创建完成"), PeerConnetting("Peer连接中"), PeerConnected("Peer连接上"), Closing("正在关闭中"), Closed("已关闭");
        private String dec;

        State(String dec) {
            this.dec = dec;
        }
    }

    /**
     * 创建 Peer
     */
    public static class Builder {
        String id;
        String target;
        String passID;

        List<PeerConnection.IceServer> iceServers;
        MediaConstraints mediaConstraints;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder target(String target) {
            this.target = target;
            return this;
        }

        public Builder passID(String passID) {
            this.passID = passID;
            return this;
        }

        public Builder mediaConstraints(MediaConstraints mediaConstraints) {
            this.mediaConstraints = mediaConstraints;
            return this;
        }

        public Builder iceServers(List<PeerConnection.IceServer> iceServers) {
            this.iceServers = iceServers;
            return this;
        }


        /**
         * 创建 Peer
         */
        public Peer build() {
            // id and target are checked; passID is not.
            AssistCheck.notEmpty(id, "id must not be empty or null! ");
            AssistCheck.notEmpty(target, "target must not be empty or null! ");
            // Missing ICE servers are taken from PeerHelper for this id, and a missing constraint
            // set becomes an empty MediaConstraints.
            if (iceServers == null) {
                this.iceServers = new ArrayList<>();
                this.iceServers = PeerHelper.getIceServers(this.id);
            }
            if (mediaConstraints == null) {
                this.mediaConstraints = new MediaConstraints();
            }
            return new Peer(this);
        }
    }

    private final class ServiceHandler extends Handler {
        private ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // What 0, the creation timeout, closes the peer whatever its task type.
            if (msg.what == 0) {
                closePeer();
                LogUtils.d(TAG, "PassID:" + passID, id + "_" + target + " 释放完毕，当前Peer连接数量：" + PeerHelper.peerSize());
                return;
            }
            // Every other what (the connect watchdog or a channel idle timer) closes the peer only
            // when its task type is known, is not TEXT and the connection still exists.
            BaseTask.PeerType peerType = MainTaskManager.getInstance().peerTypeByPassId(id, target, passID);
            if (peerType != null) {
                try {
                    if (peerType != BaseTask.PeerType.TEXT) {
                        if (Peer.this.connection != null) {
                            closePeer();
                            LogUtils.d(TAG, "PassID:" + passID, id + "|" + target + "|" + peerType.name() + " 释放完毕，当前Peer连接数量：" + PeerHelper.peerSize());
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
