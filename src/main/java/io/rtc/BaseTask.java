/*
 * Base for tasks that send and receive over one WebRTC data channel obtained through Dispatcher,
 * keeping per-task state, byte counters and timestamps used for speed figures. A task starts in
 * Create. connect() requests a channel and moves to Connetted: the active side asks by channel
 * type, the passive side by an existing label. The package-private onReceiveData takes the
 * handshake and incoming data and routes them to the abstract onRead, onMessage, onData and
 * onError hooks. sendData waits while the channel's buffer exceeds maxBuffer(). localRelease hands
 * the channel back to Dispatcher and moves to Close, after which connect and sending refuse to
 * act.
 */
package io.rtc;

import io.mitaren.common.ServerCode;
import io.mitaren.util.LogUtils;

import java.nio.ByteBuffer;

import org.webrtc.DataChannel;

public abstract class BaseTask {

    /**
     * Active tasks cap their send buffer at 65536 bytes and passive ones at 1048576, as chosen by
     * maxBuffer.
     */
    public static final int MAX_BUFFER_SIZE = 65536;        //最大缓冲区
    public static final int MAX_BUFFER_SIZE2 = 1048576;        //最大缓冲区
    public static final int SEND_SLEEP_TIME = 100;          //文本缓冲区满后的睡眠间隔
    /**
     * Default timeout of 30000 ms, used by the constructors that take no timeout argument.
     */
    public static final long TIME_OUT = 30000;              //任务默认超时时间
    public static final int TASK_MSG_CONNECT_TIME_OUT = 0X01;   //任务连接超时
    public static final int TASK_MSG_RECONNECT = 0X02;   //任务重连
    public static final int TASK_MSG_GET_CHANNEL_DELAY = 3;   //延迟去检测是否拿到datachannel。READY
    public static enum SendType{
        TEXT, FILE          //文本发送型 （连接后可直接发送） 文件型（connect后onReady，才可以发送）
    }
    public static enum State{
        Create, Connetted, Close    //任务创建 连接完成 连接关闭
    }
    public static enum PeerType{
        TEXT, IMAGE, DOWNLOAD, UPLOAD, AUTOUPLOAD     //peer的类型
    }


    protected String id, target;                    //Peer与Target标识
    protected ChannelInfo channelInfo;              //用户分配的channel信息
    /**
     * allLastSendTime is stamped on each non-binary send and reset to 0 whenever any data arrives
     * in onReceiveData.
     */
    protected long timeout, allLastSendTime;        //超时时间（自定义）
    protected State state;                          //当前状态，防止重复connect
    boolean isActivity;                             //当前是主动方还是被动方
    protected String label;                         //用户分配及被分配的DataChannel Id
    SendType sendType;                              //任务的发送类型  TEXT/FILE
    protected String passID;                        //所属数字人ID
    private long recvDataSize = 0;                  //接收的数据大小
    private long sendDataSize = 0;                  //发送的数据大小
    private long connectTime = 0;                   //开始连接时间 计算耗时
    protected long lastSendTime = 0;                //最后发送时间[不包括Text](用户最后看到的发送完成时间)
    protected long lastRecvTime = 0;                //最后接收受时间
    private long firstSendTime = 0;                 //第一次发送数据时间 计算速度
    private long firstRecvTime = 0;                 //第一次接收数据时间 计算速度
    protected long lastPrintTime = 0;               //最后打印时间
    protected PeerType peerType = PeerType.TEXT;    //任务类型


    /**
     * connectTime is recorded here, so getConnectTime measures from object creation, not from the
     * call to connect().
     */
    public BaseTask(String id, String target, boolean activity, SendType sendType, String label, long timeout){
        this.id = id;
        this.target = target;
        this.timeout = timeout;
        isActivity = activity;
        connectTime = System.currentTimeMillis();
        this.sendType = sendType;
        this.label = label;
        setState(State.Create);
    }

    public BaseTask(String id, String target, String label) {
        // Passive tasks take their send type from the label: Peer.DEFAULT_LABEL gives TEXT, any
        // other label gives FILE.
        this(id, target, false, Peer.DEFAULT_LABEL.equals(label) ? SendType.TEXT : SendType.FILE, label, TIME_OUT);
    }

    public BaseTask(String id, String target, SendType sendType){
        // Active constructors leave label null; connect() fills it with the label returned by
        // Dispatcher.
        this(id, target, true, sendType, null, TIME_OUT);
    }
    public BaseTask(String id, String target, SendType sendType, long timeout){
        this(id, target, true, sendType, null, timeout);
    }

    protected abstract void onMessage(String value);
    protected abstract void onData(byte[] value);
    protected abstract void onError(int errType, String error);
    protected abstract void onRead();



    /**
     * Both arguments null signals a finished handshake: a null dataChannel then clears channelInfo
     * and reports CHANNEL_FULL, otherwise onRead fires. With data, text and bytes are each handled
     * when present, text first.
     */
    void onReceiveData(ChannelInfo channelInfo, byte[] bytes, String value) {
        this.channelInfo = channelInfo;
        if(bytes == null && value == null) {    //握手完成
            if(channelInfo.dataChannel == null) {
                this.channelInfo = null;
                log("onReceiveData datachannel创建失败,返回onError");
                onError(ServerCode.CHANNEL_FULL, "Channel队列已满！");
            }else {
                log("onReceiveData:onRead()");
                onRead();
            }
        }else {
            allLastSendTime = 0;
            if(value != null){      //文本数据
                log("onReceiveData:onMessage()");
                this.onMessage(value);
            }
            if(bytes != null){
                // Only byte payloads count toward receive statistics; the first arrival fixes
                // firstRecvTime, and three 1000-byte chunks leave recvDataSize at 3000.
                if(firstRecvTime == 0) firstRecvTime = System.currentTimeMillis();
                lastRecvTime = System.currentTimeMillis();
                recvDataSize += bytes.length;
                this.onData(bytes);
            }

        }
    }

    public long getAllLastSendTime(){
        return allLastSendTime;
    }


    void onPeerClosed() {
        // Releasing first means the task is already in Close when onError runs.
        localRelease();
       onError(ServerCode.PEER_CLOESED, "与服务器断开连接！");
    }

    public String getId() {
        return id;
    }


    protected void startTimer(){
        startTimer(connectTimeOut());
    }

    /**
     * Empty hook; a subclass can override it to act on the timeout that startTimer() passes from
     * connectTimeOut().
     */
    protected void startTimer(long timeout){
    }

    protected void setState(State state) {
        this.state = state;
    }

    public long connectTimeOut(){
        return timeout;
    }

    public BaseTask connect() {
        // A task that already holds channelInfo or is closed is returned unchanged; reTryCon
        // clears channelInfo and resets the state so connect can run again.
        if(channelInfo != null || state == State.Close ) {
            log("当前"+state+"不可再进行连接！");
            return this;
        }
        if(this.isActivity){                //主动链接任务 需分配conatinerid 并申请channel ， 否则直接创建
            if(this.sendType == SendType.FILE){
                // Active side: Dispatcher returns the new label, and channelInfo stays null until
                // onReceiveData sets it.
                label = Dispatcher.getInstance().createFileChannel(this);
            } else {
                label = Dispatcher.getInstance().createTextChannel(this);
            }
            startTimer();
        }else {
            // Passive side requests the channel by its existing label and tries a second time if
            // the first call returns null.
            if((channelInfo = Dispatcher.getInstance().createChannelByLabel(this, label)) == null){
                channelInfo = Dispatcher.getInstance().createChannelByLabel(this, label);
            }
        }
        // The state becomes Connetted even when both passive attempts returned null.
        setState(State.Connetted);
        return this;
    }

    public int maxBuffer(){
        return this.isActivity ? MAX_BUFFER_SIZE : MAX_BUFFER_SIZE2;
    }

    public long realSendDataSize() {
        long realSize = 0;
        try {
            if(state == State.Close) return 0;
            if(sendType == SendType.FILE) {
                if(this.channelInfo.state != ChannelInfo.State.Operate) return 0;
            }
            // Bytes handed to the channel minus bytes still queued, for example 500000 sent with
            // 100000 buffered gives 400000; any exception leaves the result at 0.
            realSize = sendDataSize - channelInfo.dataChannel.bufferedAmount();
        }catch (Throwable e){
            e.printStackTrace();
        }
        return realSize;
    }

    public boolean hasBufferedAmount(){
        boolean has = false;
        try {
            if(state == State.Close) return false;
            if(sendType == SendType.FILE) {
                if(this.channelInfo.state != ChannelInfo.State.Operate) return false;
            }
            has = this.channelInfo.dataChannel.bufferedAmount() > 0;
        }catch (Throwable e){
            e.printStackTrace();
        }
        return has;
    }




    public boolean sendTextData(byte[] data) {
        return sendData(data, false);
    }

    public boolean sendData(byte[] data, boolean binary) {
        try {
            // Text-mode sends stamp allLastSendTime before any check, so the stamp is set even
            // when the send is refused.
            if(!binary) allLastSendTime = System.currentTimeMillis();
            if(!canSend()) return false;
            // Waits in 100 ms steps while the task is open, the channel is in Operate and more
            // than maxBuffer() bytes are queued; closing or leaving Operate ends the wait and the
            // checks below decide.
            while (state != State.Close && channelInfo.state == ChannelInfo.State.Operate && channelInfo.dataChannel.bufferedAmount() > maxBuffer()){
                try {
                    long timeNow = System.currentTimeMillis();
                    // Logs the buffer size at most once per 8000 ms during a long wait.
                    if(timeNow - lastPrintTime > 8000) {
                        lastPrintTime = timeNow;
                        log("缓冲区过大："+channelInfo.dataChannel.bufferedAmount());
                    }
                    Thread.sleep(SEND_SLEEP_TIME);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(state == State.Close) {
                log("任务已结束！");
                return false;
            }
            // TEXT tasks may send on a channel that is not in Operate; every other send type needs
            // Operate.
            if(sendType != SendType.TEXT && channelInfo.state != ChannelInfo.State.Operate) {
                log(" dataChannel已释放！请检查！");
                return false;
            }
            this.channelInfo.dataChannel.send(new DataChannel.Buffer(ByteBuffer.wrap(data), binary));
            // Only non-TEXT sends update the counters behind realSendDataSize and getSendKps.
            if(sendType != SendType.TEXT){
                sendDataSize += data.length;
                if(firstSendTime == 0) firstSendTime = System.currentTimeMillis();
                lastSendTime = System.currentTimeMillis();
            }
        }catch (Exception e){
            loge("发送异常："+e.getMessage());
            // Any exception, including one raised by a null channelInfo, is reported through
            // onError with code -1.
            onError(-1, "发送数据异常");
            return false;
        }
        return true;
    }


    public boolean canSend() {
        if(state == State.Close) {
            log(label+"任务已结束，不需再发送！");
            return false;
        }
        // Only FILE tasks require the channel to be in Operate before sending.
        if(sendType == SendType.FILE && channelInfo.state != ChannelInfo.State.Operate) {
            loge(label+"的dataChannel为"+channelInfo.state+"状态，并不是准备状态！");
            return false;
        }
        return true;
    }

    public void waitTime(long time){
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        // Only FILE tasks release their channel here; TEXT tasks keep it until localRelease runs,
        // for example from onPeerClosed.
        if(this.sendType == SendType.FILE){
            this.localRelease();
        }
    }

    void localRelease(){
        // The Close check means Dispatcher is told about this task's channel only once, however
        // often release is called.
        if(state != State.Close){
            Dispatcher.getInstance().onChannelRelease(this);
            channelInfo = null;
            setState(State.Close);
        }
    }

    public void reTryCon() {
        // A task in Connetted is left alone; from Create or Close it hands back its channel,
        // resets to Create and connects again.
        if(state == State.Connetted){
            LogUtils.d("正在重新连接,不再次触发重试");
            return;
        }
        LogUtils.d("正在触发重试");
        Dispatcher.getInstance().onChannelRelease(this);
        channelInfo = null;
        setState(State.Create);
        this.connect();
    }

    public State getState() {
        return state;
    }

    public long getConnectTime(){
        return connectTime;
    }

    public long getSendDataSize(){
        return sendDataSize;
    }

    public long getRecvDataSize() {
        return recvDataSize;
    }

    public long getLastSendTime() {
        return lastSendTime;
    }

    public long getLastRecvTime() {
        return lastRecvTime;
    }


    public long getFirstSendTime() {
        return firstSendTime;
    }

    public long getFirstRecvTime() {
        return firstRecvTime;
    }

    public long getSendKps() {
        long time = 0, sendkps = 0;
        try {
            time = getLastSendTime() - getFirstSendTime();
            // Integer math goes bytes per millisecond, then per second, then divided by 1024:
            // 2048000 bytes over 2000 ms gives 1024*1000/1024 = 1000, and under one byte per
            // millisecond truncates to 0.
            if(time > 0) sendkps = getSendDataSize()/time*1000/1024;
        }catch (Exception e){
            e.printStackTrace();
        }
        return sendkps;
    }

    public long getRecvKps() {
        long time = 0, recvkps = 0;
        try {
            time = getLastRecvTime() - getFirstRecvTime();
            if(time > 0) recvkps = getRecvDataSize()/time*1000/1024;
        }catch (Exception e){
            e.printStackTrace();
        }
        return recvkps;
    }

    protected void log(String msg) {
        String baseTask = "toBaseTask";
        LogUtils.d( baseTask, "PassID:" + passID + " channelLabel:"+ label + " " + msg);
    }
    protected void loge(String msg) {
        String baseTask = "toBaseTask";
        LogUtils.e( baseTask, "PassID:" + passID + " channelLabel:"+ label + " " + msg);
    }

    protected boolean checkTcpParams(String mesage){
        return true;
    }

}
